/*
 * Named choice whose isChoose flag is var, so selection toggles in place.
 */
package com.drasadex.group.mall.ui.mvp.bean

data class RedDlybean(var isChoose:Boolean,val name:String)
