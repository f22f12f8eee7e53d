/*
 * Holds one reservation record: ids, child and organization names, the booked date, start and end
 * times, a queue number, vaccine info and a status with its description. All fields are private
 * Strings, reached only through plain accessors that neither convert nor check their values.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;

/**
 * 预约记录信息实体bean类
 *
 */
public class YuyueRecordBean implements Serializable {

    /**
     * Java serialization checks this value against serialized data, so changing it makes stored
     * instances unreadable by this class.
     */
    private static final long serialVersionUID = -5471958482360597426L;

    /**
     * Each field stays null until its setter is called. Numbers such as yynum are stored as text.
     */
    private String id;
    private String fchildno;
    private String name;
    private String organ_name;
    private String yydate;
    private String yystarttime;
    private String yyendtime;
    private String yynum;
    private String bactinfo;
    private String status;
    /**
     * The description is set separately from status. Nothing here derives one from the other, so
     * callers must update both together.
     */
    private String statusDesc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFchildno() {
        return fchildno;
    }

    public void setFchildno(String fchildno) {
        this.fchildno = fchildno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrgan_name() {
        return organ_name;
    }

    public void setOrgan_name(String organ_name) {
        this.organ_name = organ_name;
    }

    public String getYydate() {
        return yydate;
    }

    public void setYydate(String yydate) {
        this.yydate = yydate;
    }

    public String getYystarttime() {
        return yystarttime;
    }

    public void setYystarttime(String yystarttime) {
        this.yystarttime = yystarttime;
    }

    public String getYyendtime() {
        return yyendtime;
    }

    public void setYyendtime(String yyendtime) {
        this.yyendtime = yyendtime;
    }

    public String getYynum() {
        return yynum;
    }

    public void setYynum(String yynum) {
        this.yynum = yynum;
    }

    public String getBactinfo() {
        return bactinfo;
    }

    public void setBactinfo(String bactinfo) {
        this.bactinfo = bactinfo;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The parameter is named flag, but its value is stored in status and read back by getStatus.
     */
    public void setStatus(String flag) {
        this.status = flag;
    }

    /**
     * A static accessor for the serialization constant. It needs no instance and always returns
     * the same value.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

}
