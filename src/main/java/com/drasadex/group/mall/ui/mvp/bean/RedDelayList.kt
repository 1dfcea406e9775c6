/*
 * Picker row pairing two Ints; its picker text shows only delay, never id.
 */
package com.drasadex.group.mall.ui.mvp.bean

import com.contrarywind.interfaces.IPickerViewData

data class RedDelayList(val delay:Int,val id:Int):IPickerViewData{
    override fun getPickerViewText(): String {
        return delay.toString()
    }
}
