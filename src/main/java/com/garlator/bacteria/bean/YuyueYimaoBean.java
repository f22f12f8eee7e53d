/*
 * Holds one vaccine booking entry: vaccine id and name, child number, a date string and a further
 * string field. Each private field is stored and returned unchanged by its accessor.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;

/**
 * 疫苗预约信息实体bean类
 */
public class YuyueYimaoBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The vaccine id and name are independent fields. Nothing here keeps them matching, and all
     * values stay null until set.
     */
    private String fbactid;
    private String fchildno;
    private String yyrq;
    private String zc;
    private String fbactname;

    public String getFbactid() {
        return fbactid;
    }

    public void setFbactid(String fbactid) {
        this.fbactid = fbactid;
    }

    public String getFchildno() {
        return fchildno;
    }

    public void setFchildno(String fchildno) {
        this.fchildno = fchildno;
    }

    public String getYyrq() {
        return yyrq;
    }

    public void setYyrq(String yyrq) {
        this.yyrq = yyrq;
    }

    public String getZc() {
        return zc;
    }

    public void setZc(String zc) {
        this.zc = zc;
    }

    public String getFbactname() {
        return fbactname;
    }

    public void setFbactname(String fbactname) {
        this.fbactname = fbactname;
    }

}
