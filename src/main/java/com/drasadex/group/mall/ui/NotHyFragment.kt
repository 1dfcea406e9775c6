/*
 * Shows one page of a group's inactive list, and index chooses the filter: 0 sends an empty
 * filter, while 1, 2 and 3 send "3", "7" and "30". The group id comes from the host activity's
 * "groupId" extra. Refresh and load-more both call inactiveList with that id and the current page
 * as text. The fragment registers with EventBus in initView and unregisters in onDestroy. A
 * NotHyEvent with type 1 whose pos equals index reloads the list.
 */
package com.drasadex.group.mall.ui

import android.os.Bundle
import android.util.Log
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.drasadex.group.mall.R
import com.drasadex.group.mall.section.base.BaseFragmentList
import com.drasadex.group.mall.ui.adapter.ContactNotHyAdapter
import com.drasadex.group.mall.ui.mvp.NotHyPresenter
import com.drasadex.group.mall.ui.mvp.NotHyView
import com.drasadex.group.mall.ui.mvp.bean.NotHyBean
import com.drasadex.group.mall.ui.mvp.event.NotHyEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotHyFragment : BaseFragmentList<NotHyView, NotHyPresenter>(), NotHyView {
    override fun initAdapter(): BaseQuickAdapter<*, *> {
        return ContactNotHyAdapter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Registration lasts until onDestroy, which outlives the view. The guard stops a second
        // initView on the same instance from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The host activity must supply "groupId"; the !! in the refresh calls throws if it is
        // null.
        groupId = requireActivity().intent.getStringExtra("groupId")
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onInitRefresh() {
        super.onInitRefresh()
        // For example, index 2 requests the "7" filter. An index outside 0 to 3 sends no request
        // at all.
        when (index) {
            0 -> mPresenter.inactiveList(groupId!!, page.toString(), "")
            1 -> mPresenter.inactiveList(groupId!!, page.toString(), "3")
            2 -> mPresenter.inactiveList(groupId!!, page.toString(), "7")
            3 -> mPresenter.inactiveList(groupId!!, page.toString(), "30")
        }
    }

    override fun onInitLoadMore() {
        super.onInitLoadMore()
        when (index) {
            0 -> mPresenter.inactiveList(groupId!!, page.toString(), "")
            1 -> mPresenter.inactiveList(groupId!!, page.toString(), "3")
            2 -> mPresenter.inactiveList(groupId!!, page.toString(), "7")
            3 -> mPresenter.inactiveList(groupId!!, page.toString(), "30")
        }
    }

    /**
     * Public and mutable; it picks the filter and is compared with the event's pos.
     */
    var index: Int = 0
    private var groupId: String? = null

    override fun createPresenter(): NotHyPresenter {
        return NotHyPresenter()
    }

    /**
     * The total is passed to setTotal before the page data is handed to setData.
     */
    override fun onSuccess(total: Int, data: List<NotHyBean>?) {
        setTotal(total)
        setData(data)
    }

    override fun onError(code: Int, errorMsg: String) {
        showEmptyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onYgDdqEvent(event: NotHyEvent) {
        Log.e("shit", "onYgDdqEvent: ")
        // Only type-1 events addressed to this fragment's own index trigger a reload; the others
        // are ignored, and so is one that comes while the view is destroyed (initView reloads it).
        if (event.type == 1 && event.pos == index) {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
