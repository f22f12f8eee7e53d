/*
 * Plain holder for one check-in entry: child name, station, the yyDate, yyStartTime, yyEndTime and
 * yyNo values, bactInfo, and a status with its description, each stored and returned as a string
 * without parsing or checks.
 */
package com.garlator.bacteria.bean;

public class ChildCheckInBean {
	private String id;
	private String childName;
	/**
	 * Dates and times stay as strings, so any comparison must parse them first.
	 */
	private String yyDate;
	private String yyStartTime;
	private String yyEndTime;
	private String yyNo;
	private String bactInfo;
	/**
	 * status keeps the raw value and status_desc its display text; nothing here keeps the two
	 * consistent.
	 */
	private String status;
	private String status_desc;
	private String station_name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getYyDate() {
		return yyDate;
	}

	public void setYyDate(String yyDate) {
		this.yyDate = yyDate;
	}

	public String getYyStartTime() {
		return yyStartTime;
	}

	public void setYyStartTime(String yyStartTime) {
		this.yyStartTime = yyStartTime;
	}

	public String getYyEndTime() {
		return yyEndTime;
	}

	public void setYyEndTime(String yyEndTime) {
		this.yyEndTime = yyEndTime;
	}

	public String getYyNo() {
		return yyNo;
	}

	public void setYyNo(String yyNo) {
		this.yyNo = yyNo;
	}

	public String getBactInfo() {
		return bactInfo;
	}

	public void setBactInfo(String bactInfo) {
		this.bactInfo = bactInfo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}
}
