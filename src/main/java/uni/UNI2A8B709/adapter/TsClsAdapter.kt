/*
 * Applies the same expandable-row pattern to TsListInfo. isOpen picks the arrow and the content
 * visibility, and title fills the header in a fixed colour. The children list feeds a nested
 * vertical list built with TsClsItemAdapter. Clicks on nested items go to the listener registered
 * through setOnItemChildListener.
 */
package uni.UNI2A8B709.adapter

import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.adapter.TsClsItemAdapter
import com.drasadex.group.mall.ui.mvp.bean.TsListInfo
import com.drasadex.group.mall.ui.mvp.question.OnItemChildItemListener

class TsClsAdapter() : BaseQuickAdapter<TsListInfo, BaseViewHolder>(R.layout.item_expand) {

    private var l: OnItemChildItemListener? = null

    fun setOnItemChildListener(l: OnItemChildItemListener?) {
        this.l = l
    }

    override fun convert(holder: BaseViewHolder, item: TsListInfo) {
        if (item.isOpen) {
            holder.setImageResource(R.id.ivQuestionS, R.drawable.ic_arroc_db)
            holder.setVisible(R.id.rlContent, true)
        } else {
            holder.setImageResource(R.id.ivQuestionS, R.drawable.ic_arroc_ry)
            holder.setGone(R.id.rlContent, true)
        }
        holder.setText(R.id.tvQuestionS, item.title)
        // The colour string is parsed on every bind, and the "#RRGGBB" form gives a fully opaque
        // colour.
        holder.setTextColor(R.id.tvQuestionS, Color.parseColor("#5E81FF"))
        // A null children list counts as empty and clears the nested list.
        if ((item.children?.size ?: 0) > 0) {
            //初始化子recy
            val recyclerView = holder.getView<RecyclerView>(R.id.rcContent)
            // Each bind builds a new layout manager and adapter for the nested list, so it shows
            // only this row's children even when the holder is reused.
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = layoutManager
            val adapter = TsClsItemAdapter()
            adapter.setNewInstance(item.children)
            recyclerView.adapter = adapter

            // l is read at click time, and the position passed on indexes children, not the outer
            // list.
            adapter.setOnItemClickListener { adapter, view, position ->
                l?.onItemClick(adapter, view, position)
            }

        } else {
            holder.getView<RecyclerView>(R.id.rcContent).adapter = null
        }
    }
}
