/*
 * Mutable holder whose accessors only store and return strings; rowid can be set but is never read
 * back by this type.
 */
package com.garlator.bacteria.bean;

/**
 * 本地消息表（hospitalMsg、cdcMsg、personalMsg）的一条消息
 */
public class CommonMsgBean {
	private String content;
	private String receiveTime;
	private String receiveUser;
	/**
	 * openFlag is kept as text rather than a boolean, and no particular values are checked here.
	 */
	private String openFlag;
	private String rowid;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {
		this.receiveTime = receiveTime;
	}

	public String getReceiveUser() {
		return receiveUser;
	}

	public void setReceiveUser(String receiveUser) {
		this.receiveUser = receiveUser;
	}

	public String getOpenFlag() {
		return openFlag;
	}

	public void setOpenFlag(String openFlag) {
		this.openFlag = openFlag;
	}

	public void setRowid(String rowid) {
		this.rowid = rowid;
	}
}
