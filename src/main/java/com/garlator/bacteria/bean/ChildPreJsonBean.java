/*
 * Groups one reservation record, a list of such records, a grid of strings and two paging counters
 * into one Serializable object. Each value is plain mutable state, stored and returned by its
 * paired accessor without checks.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 儿童预约json数据封装bean类
 *
 */
public class ChildPreJsonBean implements Serializable {

    private static final long serialVersionUID = 4022459410557425860L;
    /**
     * These fields are public, so callers can read or write them directly as well as through the
     * accessors below, and both routes reach the same value.
     */
    public ChildPreBean childPreBean;
    /**
     * Only this field has package access. Each inner list is one row of strings, and nothing here
     * requires the rows to be the same length.
     */
    List<List<String>> bList;
    public List<ChildPreBean> childPreList;
    /**
     * Both counters stay 0 until they are set.
     */
    public int count;
    public int numPage;

    public List<ChildPreBean> getChildPreList() {
        return childPreList;
    }

    public void setChildPreList(List<ChildPreBean> childPreList) {
        this.childPreList = childPreList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNumPage() {
        return numPage;
    }

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }

    public ChildPreBean getChildPreBean() {
        return childPreBean;
    }

    public void setChildPreBean(ChildPreBean childPreBean) {
        this.childPreBean = childPreBean;
    }

    public List<List<String>> getbList() {
        return bList;
    }

    public void setbList(List<List<String>> bList) {
        this.bList = bList;
    }

}
