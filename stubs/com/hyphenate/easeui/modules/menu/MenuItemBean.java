// Stand-in for the UI kit's MenuItemBean: one entry of the message long-press menu.
package com.hyphenate.easeui.modules.menu;

public class MenuItemBean {
    private final int itemId;
    private final int order;
    private final String title;
    private int resourceId;
    private boolean visible = true;

    /** Entries show sorted by order; groupId is not used. */
    public MenuItemBean(int groupId, int itemId, int order, String title) {
        this.itemId = itemId;
        this.order = order;
        this.title = title;
    }

    public int getItemId() {
        return itemId;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    /** The icon shown above the title; 0 for none. */
    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
