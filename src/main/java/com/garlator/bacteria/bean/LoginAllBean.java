/*
 * Keeps login state in one process-wide object: user and channel identifiers, three string
 * switches, a logged-in flag and the login data. getInstance builds the object on first use and
 * returns that same object afterwards, so every caller reads and writes one shared set of values.
 */
package com.garlator.bacteria.bean;

/**
 * 存储登录相关信息的单例bean类
 *
 */
public class LoginAllBean {
    public String user_id;
    public String channel_id;
    public String isChat;
    public String isMobpre;
    public String isPrememo;
    /**
     * A boolean field defaults to false, so the object reports not logged in until
     * setIfLogin(true) is called.
     */
    boolean ifLogin;
    LoginJsonBean loginJsonBean;

    /**
     * Stays null until the first getInstance call and then keeps the single instance for the life
     * of the process.
     */
    private static LoginAllBean loginAllBean;

    /**
     * The private constructor stops other classes from creating instances, so getInstance is the
     * only way to get one.
     */
    private LoginAllBean() {

    }

    public static LoginAllBean getInstance() {
        if (loginAllBean == null) {
            loginAllBean = new LoginAllBean();
        }
        return loginAllBean;
    }

    public LoginJsonBean getLoginJsonBean() {
        return loginJsonBean;
    }

    public void setLoginJsonBean(LoginJsonBean loginJsonBean) {
        this.loginJsonBean = loginJsonBean;
    }

    public boolean isIfLogin() {
        return ifLogin;
    }

    public void setIfLogin(boolean ifLogin) {
        this.ifLogin = ifLogin;
    }

    /**
     * Returns the same field as isIfLogin, so the two getters always agree.
     */
    public boolean getIfLogin() {
        return ifLogin;
    }

    public String getIsChat() {
        return isChat;
    }

    public void setIsChat(String isChat) {
        this.isChat = isChat;
    }

    public String getIsMobpre() {
        return isMobpre;
    }

    public void setIsMobpre(String isMobpre) {
        this.isMobpre = isMobpre;
    }

    public String getIsPrememo() {
        return isPrememo;
    }

    public void setIsPrememo(String isPrememo) {
        this.isPrememo = isPrememo;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

}
