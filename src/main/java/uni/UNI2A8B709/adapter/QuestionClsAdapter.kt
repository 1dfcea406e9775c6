/*
 * Binds each OftenQuestionList to an expandable row. isOpen picks the arrow icon and whether the
 * content area shows, and name fills the title. The row's help_list feeds a nested vertical list
 * built with QuestionAdapter. Item clicks in that nested list are passed to the listener given to
 * setOnItemChildListener.
 */
package uni.UNI2A8B709.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.adapter.QuestionAdapter
import com.drasadex.group.mall.ui.mvp.bean.OftenQuestionList
import com.drasadex.group.mall.ui.mvp.question.OnItemChildItemListener

class QuestionClsAdapter() : BaseQuickAdapter<OftenQuestionList, BaseViewHolder>(R.layout.item_expand) {

    private var l: OnItemChildItemListener? = null

    fun setOnItemChildListener(l: OnItemChildItemListener?) {
        this.l = l
    }

    override fun convert(holder: BaseViewHolder, item: OftenQuestionList) {
        // Both branches set the icon and the visibility, so a recycled holder never keeps the
        // state of the row it showed before.
        if (item.isOpen) {
            holder.setImageResource(R.id.ivQuestionS, R.drawable.ic_arroc_db)
            holder.setVisible(R.id.rlContent, true)
        } else {
            holder.setImageResource(R.id.ivQuestionS, R.drawable.ic_arroc_ry)
            holder.setGone(R.id.rlContent, true)
        }

        holder.setText(R.id.tvQuestionS, item.name)

        // A null help_list counts as empty, and then the nested list is cleared.
        if ((item.help_list?.size ?: 0) > 0) {
            //初始化子recy
            val recyclerView = holder.getView<RecyclerView>(R.id.rcContent)
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            recyclerView.layoutManager = layoutManager
            val adapter = QuestionAdapter()
            adapter.setNewInstance(item.help_list)
            recyclerView.adapter = adapter

            // The listener is read when the click happens, so one set later still applies. It gets
            // the nested adapter and the position inside help_list, not the index of the outer
            // row.
            adapter.setOnItemClickListener { adapter, view, position ->
                l?.onItemClick(adapter, view, position)
            }

        } else {
            holder.getView<RecyclerView>(R.id.rcContent).adapter = null
        }
    }
}
