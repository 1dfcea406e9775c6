/*
 * Neither QuestionBean nor its nested DataBean declares any members.
 */
package com.drasadex.group.mall.ui.mvp.bean

/**
 * A help category's entries; only its nested item type is named.
 */
class QuestionBean {
    class DataBean
}
