/*
 * Hosts one child conversation-list fragment in a container and wires the search box and the
 * add-menu button. initView calls switchToHome, which creates the ConversationListFragment on
 * first use and passes it to replace. replace hides whatever child is showing and adds or shows
 * the target in one transaction. mCurrentFragment records the visible child, so repeated switches
 * to the same fragment do nothing.
 */
package com.drasadex.group.mall.ui

import android.os.Bundle
import android.widget.ImageView
import com.hyphenate.easeui.ui.base.EaseBaseFragment
import com.hyphenate.easeui.widget.EaseSearchTextView
import com.drasadex.group.mall.R
import com.drasadex.group.mall.common.widget.PupupMenu
import com.drasadex.group.mall.section.base.BaseInitFragment
import com.drasadex.group.mall.section.conversation.ConversationListFragment
import com.drasadex.group.mall.section.search.SearchConversationActivity

class FragmentMain : BaseInitFragment() {

    /**
     * Created on the first switchToHome and reused afterwards, so later switches show the same
     * instance instead of building a new one.
     */
    private var mConversationListFragment: EaseBaseFragment? = null
    private var mFriendsFragment: EaseBaseFragment? = null
    /**
     * The child currently visible in the container; replace compares against it to skip a
     * redundant transaction.
     */
    private var mCurrentFragment: EaseBaseFragment? = null
    /**
     * Keeps the last created popup so a tap while it is still showing does not stack a second one.
     */
    private var pupupMenu: PupupMenu? = null

    override fun initView(savedInstanceState: Bundle?) {
        switchToHome()
    }

    override fun initListener() {
        super.initListener()
        // view!! throws if this runs before the fragment's view has been created.
        view!!.apply {
            findViewById<EaseSearchTextView>(R.id.tv_search)
                .setOnClickListener {
                    SearchConversationActivity.actionStart(mContext)
                }

            findViewById<ImageView>(R.id.ivAddMenu)
                .setOnClickListener {
                    // Only open a new menu when none is currently shown
                    if (pupupMenu==null || pupupMenu?.isShowing == false){
                        pupupMenu = PupupMenu(requireActivity());
                        pupupMenu?.showAsDropDown(findViewById(R.id.ivAddMenu),0,0)
                    }

                }
        }

    }


    private fun switchToHome() {
        if (mConversationListFragment == null) {
            mConversationListFragment = ConversationListFragment()
        }
        replace(mConversationListFragment!!, "conversation")
    }


    /**
     * When target is already current, nothing is committed; otherwise the old child is hidden and
     * target is added under tag the first time, or only shown later.
     */
    private fun replace(target: EaseBaseFragment, tag: String) {
        if (mCurrentFragment != target) {
            val ft = childFragmentManager.beginTransaction()
            mCurrentFragment?.let { ft.hide(it) }
            mCurrentFragment = target
            // Adding a fragment that is already added throws IllegalStateException, so a fragment
            // seen before is only shown.
            if (!target.isAdded) {
                ft.add(R.id.fl_tab_fragment, target, tag).show(target).commit()
            } else {
                ft.show(target).commit()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

}
