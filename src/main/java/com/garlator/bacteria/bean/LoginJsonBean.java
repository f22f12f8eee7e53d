/*
 * Holds the login data as a list of child entries plus one separate child entry. Both are private
 * and only reachable through the accessors.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录时json数据封装bean类
 *
 */
public class LoginJsonBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<LoginChildBean> childList;
    /**
     * Kept apart from childList. Nothing here requires this entry to be one of the list's members.
     */
    private LoginChildBean loginChildBean;

    public List<LoginChildBean> getChildList() {
        return childList;
    }

    public void setChildList(List<LoginChildBean> childList) {
        this.childList = childList;
    }

    public LoginChildBean getLoginChildBean() {
        return loginChildBean;
    }

    public void setLoginChildBean(LoginChildBean loginChildBean) {
        this.loginChildBean = loginChildBean;
    }

}
