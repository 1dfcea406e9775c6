package com.drasadex.group.mall.ui.mvp.bean

/**
 * 全部群组
 */
data class ManageGroupBean(
    val avatars: List<String>,//头像列表
    val groupid: String,//群组id
    val groupname: String//群名称
)
