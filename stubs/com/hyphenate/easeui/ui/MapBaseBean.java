// Stand-in for the UI kit fork's MapBaseBean: a place in a location picker list.
package com.hyphenate.easeui.ui;

public class MapBaseBean {
    private final String name;
    private final String detail;
    private boolean select;

    public MapBaseBean(String name, String detail) {
        this.name = name;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
