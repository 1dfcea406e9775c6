/*
 * Shows the Alipay account screen from its layout under a title; initView sets up nothing more.
 */
package com.drasadex.group.mall.ui

import com.common.library.base.BaseActivity
import com.drasadex.group.mall.R

/**
 * Description:绑定支付宝账户
 */
class BindAliBillActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_bind_ali_bill

    override fun title() = "支付宝账号"

    override fun initView() {

    }



}
