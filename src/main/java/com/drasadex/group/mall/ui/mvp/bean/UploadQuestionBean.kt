package com.drasadex.group.mall.ui.mvp.bean

/**
 * A picture of a feedback or complaint: its type and its uploaded url.
 */
data class UploadQuestionBean(val type: Int, val url: String)
