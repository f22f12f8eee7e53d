/*
 * Describes vaccination scheduling for a child: identity, birth, details, a week number, the
 * chosen, next and past dates, two time strings, area, station, start date and a flag. It also
 * carries a list of beans of its own type and a list of vaccine entries, so one instance can act
 * as the container for a whole schedule. Accessors store and return values unchanged, with no
 * parsing of the date or time strings.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 放苗时间实体bean类
 *
 */
public class YuyueTimeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Every scalar field is a String with package access, null until set. Other classes in this
     * package can assign the fields without the setters.
     */
    String childno;
    String childname;
    String birth;
    String detail;
    /**
     * The week number is stored as text, so a caller needing arithmetic must parse it first.
     */
    String weeknum;
    String yydate;
    /**
     * The next and past dates are held next to yydate as plain strings. Nothing here checks their
     * order or format.
     */
    String nextdate;
    String pastdate;
    /**
     * Two separate time strings. This class attaches no meaning to either and does not relate
     * them.
     */
    String time1;
    String time2;
    String area;
    String stationid;
    String yystartdate;
    String flag;

    /**
     * The list has this same type, so entries can nest further lists. Code walking the tree must
     * stop where a list is null.
     */
    List<YuyueTimeBean> yuyueTimeBeanList;
    /**
     * The setter keeps the caller's list reference, so changes made to that list later show
     * through the getter.
     */
    List<YuyueYimaoBean> yuyueYimaoBeanList;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNextdate() {
        return nextdate;
    }

    public void setNextdate(String nextdate) {
        this.nextdate = nextdate;
    }

    public String getPastdate() {
        return pastdate;
    }

    public void setPastdate(String pastdate) {
        this.pastdate = pastdate;
    }

    public String getWeeknum() {
        return weeknum;
    }

    public void setWeeknum(String weeknum) {
        this.weeknum = weeknum;
    }

    public String getYydate() {
        return yydate;
    }

    public void setYydate(String yydate) {
        this.yydate = yydate;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStationid() {
        return stationid;
    }

    public void setStationid(String stationid) {
        this.stationid = stationid;
    }

    public String getYystartdate() {
        return yystartdate;
    }

    public void setYystartdate(String yystartdate) {
        this.yystartdate = yystartdate;
    }

    public List<YuyueTimeBean> getYuyueTimeBeanList() {
        return yuyueTimeBeanList;
    }

    public void setYuyueTimeBeanList(List<YuyueTimeBean> yuyueTimeBeanList) {
        this.yuyueTimeBeanList = yuyueTimeBeanList;
    }

    public List<YuyueYimaoBean> getYuyueYimaoBeanList() {
        return yuyueYimaoBeanList;
    }

    public void setYuyueYimaoBeanList(List<YuyueYimaoBean> yuyueYimaoBeanList) {
        this.yuyueYimaoBeanList = yuyueYimaoBeanList;
    }

}
