package com.garlator.bacteria.bean;

/**
 * 消息设置bean类
 *
 */
public class MessageSettingBean {
    /**
     * Not Serializable, unlike the neighbouring beans; all three values start null until their
     * setters are called.
     */
    String sxxxUri, yytzUri, jktzUri;

    public String getJktzUri() {
        return jktzUri;
    }

    public void setJktzUri(String jktzUri) {
        this.jktzUri = jktzUri;
    }

    public String getSxxxUri() {
        return sxxxUri;
    }

    public void setSxxxUri(String sxxxUri) {
        this.sxxxUri = sxxxUri;
    }

    public String getYytzUri() {
        return yytzUri;
    }

    public void setYytzUri(String yytzUri) {
        this.yytzUri = yytzUri;
    }


}
