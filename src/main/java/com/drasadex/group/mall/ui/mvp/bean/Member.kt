/*
 * Four strings; Serializable lets instances pass through Java object serialization.
 */
package com.drasadex.group.mall.ui.mvp.bean

import java.io.Serializable

data class Member(val icon:String,
                  val id:String,
                  val phone:String,
                  val nickname:String):Serializable
