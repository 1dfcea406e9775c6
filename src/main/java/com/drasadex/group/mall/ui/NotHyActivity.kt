/*
 * The tab bar is built at runtime, and all four NotHyFragment instances stay attached. Switching
 * tabs shows one and hides the rest rather than replacing fragments, so each keeps its list
 * between tabs. A tab tap runs select with reload, which posts NotHyEvent(1, pos); the first
 * selection in initView posts nothing.
 */
package com.drasadex.group.mall.ui

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.common.library.base.BaseActivity
import com.drasadex.group.mall.R
import com.drasadex.group.mall.ui.mvp.event.NotHyEvent
import org.greenrobot.eventbus.EventBus

/**
 * The group's inactive members (不活跃成员) in four tabs: all, and silent for 3, 7 and 30 days. Each
 * tab is a NotHyFragment with its index; the group comes as the extra "groupId", which the
 * fragments read from here. Choosing a tab shows its list again from the server.
 */
class NotHyActivity : BaseActivity() {
    private val tabs = listOf("全部", "3天", "7天", "30天")
    /**
     * Created once, with index 0 to 3 matching the order of tabs, so one position names both a tab
     * and its fragment.
     */
    private val fragments = tabs.indices.map { NotHyFragment().apply { index = it } }

    override fun getLayoutResId() = R.layout.activity_not_hy

    override fun title() = "不活跃成员"

    override fun initView() {
        val bar = findViewById<LinearLayout>(R.id.llNotHyTabs)
        tabs.forEachIndexed { i, name ->
            val tab = TextView(this)
            tab.text = name
            tab.gravity = Gravity.CENTER
            tab.setOnClickListener { select(i, true) }
            // A width of 0 with weight 1 gives the four tabs equal shares of the bar.
            bar.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
        val ft = supportFragmentManager.beginTransaction()
        fragments.forEach { ft.add(R.id.flNotHy, it) }
        // commitNow adds the fragments at once, so select right below can show and hide fragments
        // that are already added.
        ft.commitNow()
        select(0, false)
    }

    private fun select(pos: Int, reload: Boolean) {
        val ft = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { i, f -> if (i == pos) ft.show(f) else ft.hide(f) }
        ft.commitNow()
        val bar = findViewById<LinearLayout>(R.id.llNotHyTabs)
        // Relies on the bar's i-th child being the i-th tab added in initView.
        for (i in tabs.indices) {
            (bar.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(this,
                if (i == pos) R.color.app_blue else R.color.text_main))
        }
        if (reload) EventBus.getDefault().post(NotHyEvent(1, pos))
    }

    companion object {
        fun actionStart(context: Context, groupId: String) {
            context.startActivity(Intent(context, NotHyActivity::class.java).putExtra("groupId", groupId))
        }
    }
}
