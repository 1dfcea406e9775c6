/*
 * A plain holder: four values set once in the constructor and read through getters, plus two flags
 * a screen can set.
 */
package com.drasadex.group.mall.ui.mvp.bean;

/**
 * A saved account on the account-switch list (SP "ad_task_type_time").
 */
public class ChooseUserBean {
    private String userName;
    private String pwd;
    private String headUrl;
    private String nicName;
    /**
     * Transient, like del, so serialization that honours the modifier stores only the four account
     * fields.
     */
    private transient boolean curt;
    private transient boolean del;

    public ChooseUserBean(String userName, String pwd, String headUrl, String nicName) {
        this.userName = userName;
        this.pwd = pwd;
        this.headUrl = headUrl;
        this.nicName = nicName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getNicName() {
        return nicName;
    }

    /**
     * Returns the same value as isCurt under a second name.
     */
    public boolean getCurt() {
        return curt;
    }

    public boolean isCurt() {
        return curt;
    }

    public void setCurt(boolean curt) {
        this.curt = curt;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}
