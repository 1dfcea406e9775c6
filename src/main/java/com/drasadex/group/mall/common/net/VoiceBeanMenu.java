/*
 * Holds one entry of a menu list.
 */
package com.drasadex.group.mall.common.net;

/**
 * One row of a list dialog: an icon (drawable id, 0 for none) and a name.
 */
public class VoiceBeanMenu {
    /**
     * Zero means the entry has no icon.
     */
    public int menu;
    public String name;
}
