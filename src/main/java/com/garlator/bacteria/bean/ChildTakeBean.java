/*
 * Holds one child's record for vaccine pickup: identity, birth, appointment date and times, area,
 * station, check-in details and flags, plus the vaccine entries linked to it. Every accessor
 * stores or returns its field unchanged, so any formatting, parsing or validation of these values
 * must be done by the caller.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 放苗领苗实体bean类
 *
 */
public class ChildTakeBean implements Serializable {

    /**
     * Java serialization compares this fixed value with the one in stored data. Changing it makes
     * objects serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every scalar field is a String, dates, times and flags included, and each stays null until
     * set. The fields have package access, so other classes in this package can assign them
     * without the setters.
     */
    String id;
    String childname;
    String childno;
    String number;
    String birth;
    String yydate;
    String yytime;
    String area;
    String stationid;
    String checkInTime;
    String yyEndTime;
    String userName;
    String checkFlag;
    String flag;

    /**
     * The setter stores the given list reference itself, so later changes the caller makes to that
     * list show through the getter, and the getter hands back that same list.
     */
    List<YuyueYimaoBean> yuyueYimaoBeanList;

    /**
     * Stored as a String like the other date and time fields. No code here compares it with yydate
     * or yyEndTime.
     */
    String yyOutOfDate;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<YuyueYimaoBean> getYuyueYimaoBeanList() {
        return yuyueYimaoBeanList;
    }

    public void setYuyueYimaoBeanList(List<YuyueYimaoBean> yuyueYimaoBeanList) {
        this.yuyueYimaoBeanList = yuyueYimaoBeanList;
    }

    public String getYyOutOfDate() {
        return yyOutOfDate;
    }

    public void setYyOutOfDate(String yyOutOfDate) {
        this.yyOutOfDate = yyOutOfDate;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(String checkFlag) {
        this.checkFlag = checkFlag;
    }

    public String getYyEndTime() {
        return yyEndTime;
    }

    public void setYyEndTime(String yyEndTime) {
        this.yyEndTime = yyEndTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChildname() {
        return childname;
    }

    public void setChildname(String childname) {
        this.childname = childname;
    }

    public String getChildno() {
        return childno;
    }

    public void setChildno(String childno) {
        this.childno = childno;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getYydate() {
        return yydate;
    }

    public void setYydate(String yydate) {
        this.yydate = yydate;
    }

    public String getYytime() {
        return yytime;
    }

    public void setYytime(String yytime) {
        this.yytime = yytime;
    }

    public String getStationid() {
        return stationid;
    }

    public void setStationid(String stationid) {
        this.stationid = stationid;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
