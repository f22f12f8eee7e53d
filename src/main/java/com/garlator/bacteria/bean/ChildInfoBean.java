/*
 * Holder for an area string, parallel key and value lists, and a list of string rows. The list
 * fields are public as well as reachable through accessors, and the setters store the given list
 * reference, so changes by either route are shared.
 */
package com.garlator.bacteria.bean;

import java.util.List;

public class ChildInfoBean {
	String area;
	public List<String> infoKeyList;
	public List<String> infoValueList;
	public List<List<String>> getJzjlList() {
		return jzjlList;
	}
	public void setJzjlList(List<List<String>> jzjlList) {
		this.jzjlList = jzjlList;
	}
	public List<String> getInfoKeyList() {
		return infoKeyList;
	}
	/**
	 * Nothing here ties the lengths of the key and value lists together.
	 */
	public void setInfoKeyList(List<String> infoKeyList) {
		this.infoKeyList = infoKeyList;
	}
	public List<String> getInfoValueList() {
		return infoValueList;
	}
	public void setInfoValueList(List<String> infoValueList) {
		this.infoValueList = infoValueList;
	}
	public List<List<String>> jzjlList;
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
}
