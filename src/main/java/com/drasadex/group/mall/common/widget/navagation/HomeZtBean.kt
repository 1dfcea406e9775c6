/*
 * Pairs an id and a subject_id with one nested SubjectList object.
 */
package com.drasadex.group.mall.common.widget.navagation

data class HomeZtBean(
    val id: Int,
    val subject_id: Int,
    val subject_list: SubjectList
)
