/*
 * Draws a vertical timeline of CrashOrderDetailLog entries, one row each: a status message, an
 * oval dot, the creation time and an optional note. The status string picks both the message and
 * the dot's fill. The row's adapter position decides which connector lines above and below the dot
 * show, so adjacent rows join into one track from the first entry to the last.
 */
package com.drasadex.group.mall.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.forjrking.drawable.Shape
import com.github.forjrking.drawable.ShapeBuilder
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.bean.CrashOrderDetailLog

class CrashItemAdapter :
    BaseQuickAdapter<CrashOrderDetailLog, BaseViewHolder>(R.layout.item_crash_z) {
    override fun convert(holder: BaseViewHolder, item: CrashOrderDetailLog) {

        val time = holder.getView<TextView>(R.id.tvTimeDesc)
        val des = holder.getView<TextView>(R.id.tvDes)
        val tvMsg = holder.getView<TextView>(R.id.tvMsg)
        val ovalRed = holder.getView<View>(R.id.ovalRed)
        // des shows the note, and is hidden when there is none.
        if (TextUtils.isEmpty(item.note)) {
            des.visibility = View.GONE
        } else {
            des.text = item.note
            des.visibility = View.VISIBLE
        }


        // A status string outside 0, 1, 2, -1 and -2 matches no branch, so tvMsg and the dot
        // background keep whatever the holder was last bound with.
        when (item.status) {
            "0" -> {
                tvMsg.text = "提现申请已提交，请等待审核"
                // Each branch builds a fresh oval drawable with an 8f corner and a solid fill.
                // Statuses 0, 1 and 2 share one fill, while -1 and -2 share the other.
                val builder = ShapeBuilder()
                builder.shape(Shape.OVAL)
                builder.solid("#27AE60")
                builder.corner(8f, true)
                ovalRed.background = builder.build()
            }
            "1" -> {
                tvMsg.text = "待打款"
                val builder = ShapeBuilder()
                builder.shape(Shape.OVAL)
                builder.solid("#27AE60")
                builder.corner(8f, true)
                ovalRed.background = builder.build()
            }
            "2" -> {
                tvMsg.text = "到账成功"
                val builder = ShapeBuilder()
                builder.shape(Shape.OVAL)
                builder.solid("#27AE60")
                builder.corner(8f, true)
                ovalRed.background = builder.build()

            }
            "-1" -> {
                tvMsg.text = "审核失败"
                val builder = ShapeBuilder()
                builder.shape(Shape.OVAL)
                builder.solid("#FF5977")
                builder.corner(8f, true)
                ovalRed.background = builder.build()
            }
            "-2" -> {
                tvMsg.text = "到账失败"
                val builder = ShapeBuilder()
                builder.shape(Shape.OVAL)
                builder.solid("#FF5977")
                builder.corner(8f, true)
                ovalRed.background = builder.build()
            }
        }
        time.text = item.created_at

        // The top line is hidden on the first row and the bottom line on the last. For example,
        // with 3 items, row 0 shows only the bottom line, row 1 shows both and row 2 shows only
        // the top. A single item shows neither: its bottom line is made invisible, whereas the
        // last row of a longer list collapses it with setGone.
        val pos = holder.adapterPosition
        if (pos == 0) {
            holder.setVisible(R.id.tvTopLine, false)
            if (itemCount == 1) {
                holder.setVisible(R.id.tvBottomLine, false)
            } else {
                holder.setVisible(R.id.tvBottomLine, true)
            }
        } else if (pos == itemCount - 1) {
            holder.setVisible(R.id.tvTopLine, true)
            holder.setGone(R.id.tvBottomLine, true)
        } else  {
            holder.setVisible(R.id.tvTopLine, true)
            holder.setVisible(R.id.tvBottomLine, true)
        }


    }

    /**
     * Gives the bottom line tv's own ConstraintLayout params with bottomToBottom set to tv, so the
     * line ends at tv's bottom. Both views then hold the same params object.
     */
    private fun setUiState(holder: BaseViewHolder, tv: TextView) {
        val line = holder.getView<View>(R.id.tvBottomLine)
        val lp = tv.layoutParams as ConstraintLayout.LayoutParams
        lp.bottomToBottom = tv.id
        line.layoutParams = lp
    }


}
