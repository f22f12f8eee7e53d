/*
 * Plain holder for one notice: yyid, yyNum, childNo, content, type and date, all strings passed
 * through getters and setters unchanged.
 */
package com.garlator.bacteria.bean;

public class WarmNoticeBean {
	private String yyid;
	private String yyNum;
	private String childNo;
	private String content;
	private String type;
	/**
	 * date stays unparsed text, so ordering or comparing notices needs parsing first.
	 */
	private String date;

	public String getYyid() {
		return yyid;
	}

	public void setYyid(String yyid) {
		this.yyid = yyid;
	}

	public String getYyNum() {
		return yyNum;
	}

	public void setYyNum(String yyNum) {
		this.yyNum = yyNum;
	}

	public String getChildNo() {
		return childNo;
	}

	public void setChildNo(String childNo) {
		this.childNo = childNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
