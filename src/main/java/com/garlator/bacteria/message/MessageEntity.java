/*
 * Mutable holder for id, title, content, time and isread, all strings with plain accessors.
 */
package com.garlator.bacteria.message;

/**
 * 消息列表的一条消息（服务器 Message/GetMessageList 的一行）
 */
public class MessageEntity {
	private String id;
	private String title;
	private String content;
	private String time;
	/**
	 * isread stays a string, so no read or unread value is enforced; time is likewise left
	 * unparsed.
	 */
	private String isread;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}
}
