/*
 * Carries one integer type code in a public field.
 */
package com.hyphenate.easeui.utils;

public class BannedSettingEvent {


    public BannedSettingEvent(int type){
        this.type = type;

    }

    public int type;
}
