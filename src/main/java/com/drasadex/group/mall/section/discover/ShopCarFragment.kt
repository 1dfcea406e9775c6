/*
 * Fragment that only supplies its layout resource to BaseInitFragment; initView adds nothing
 * beyond the base class behaviour.
 */
package com.drasadex.group.mall.section.discover

import android.os.Bundle

import com.drasadex.group.mall.R
import com.drasadex.group.mall.section.base.BaseInitFragment

class ShopCarFragment : BaseInitFragment() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.demo_fragment_discover
}
