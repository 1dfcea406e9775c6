/*
 * Shows the main screen and swaps its tab fragments. initView opens the conversation tab,
 * initListener routes every tab click to switchTo, and initData refreshes the contact cache.
 * switchTo finds a tab's fragment by a tag made from the tab id, and creates and adds it only the
 * first time. It then hides the shown fragment, shows the target and updates the tab selection.
 */
package com.drasadex.group.mall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drasadex.group.mall.section.base.BaseInitActivity;
import com.drasadex.group.mall.section.contact.fragment.ContactSubListFragment;
import com.drasadex.group.mall.section.discover.ShopCarFragment;
import com.drasadex.group.mall.section.me.MineFragment;
import com.drasadex.group.mall.ui.FragmentMain;
import com.drasadex.group.mall.ui.MallGoodsFragment;

/**
 * The main screen: a bottom bar of tabs, each a fragment that is kept once made and hidden when
 * another tab shows.
 */
public class MainActivity extends BaseInitActivity {
    /**
     * The fragment now shown; null until the first switchTo.
     */
    private Fragment mCurrentFragment;

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The conversation tab is the first one shown.
        switchTo(R.id.tab_conversation);
    }

    @Override
    protected void initData() {
        // the conversation list names friends from the local contact cache
        DemoHelper.getInstance().updateContactList();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tab_conversation).setOnClickListener(v -> switchTo(v.getId()));
        findViewById(R.id.tab_contact).setOnClickListener(v -> switchTo(v.getId()));
        findViewById(R.id.tab_mall).setOnClickListener(v -> switchTo(v.getId()));
        findViewById(R.id.tab_discover).setOnClickListener(v -> switchTo(v.getId()));
        findViewById(R.id.tab_me).setOnClickListener(v -> switchTo(v.getId()));
    }

    private void switchTo(int tabId) {
        // Example: a tab id of 2131 gives the tag "2131", which finds the same fragment on later
        // taps.
        String tag = String.valueOf(tabId);
        Fragment target = getSupportFragmentManager().findFragmentByTag(tag);
        // A tap on the tab already shown changes nothing.
        if (target != null && target == mCurrentFragment) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) ft.hide(mCurrentFragment);
        if (target == null) {
            target = newTab(tabId);
            // Added under its tag, so the next lookup finds it and shows it instead of making a
            // new one.
            ft.add(R.id.fl_main_fragment, target, tag);
        } else {
            ft.show(target);
        }
        ft.commit();
        mCurrentFragment = target;
        // Exactly one tab, the one switched to, is marked selected.
        for (int id : new int[]{R.id.tab_conversation, R.id.tab_contact, R.id.tab_mall, R.id.tab_discover, R.id.tab_me}) {
            findViewById(id).setSelected(id == tabId);
        }
    }

    private Fragment newTab(int tabId) {
        if (tabId == R.id.tab_contact) return new ContactSubListFragment();
        if (tabId == R.id.tab_mall) return new MallGoodsFragment();
        if (tabId == R.id.tab_discover) return new ShopCarFragment();
        // Any id not matched above, including tab_conversation, gives FragmentMain.
        return tabId == R.id.tab_me ? new MineFragment() : new FragmentMain();
    }
}
