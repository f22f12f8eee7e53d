/*
 * Holds one chat log row; the constructor sets each of the seven fields from its arguments as
 * given, and the type has no getters or setters.
 */
package com.garlator.bacteria.message;

/**
 * 聊天记录的一条消息（chatlog 表的一行）
 */
public class ChatMsgEntity {
	private String name;
	private String sendTime;
	private String message;
	private int img;
	private boolean isComMeg;
	private String id;
	private String openFlag;

	public ChatMsgEntity(String name, String sendTime, String message, int img,
			boolean isComMeg, String id, String openFlag) {
		this.name = name;
		this.sendTime = sendTime;
		this.message = message;
		this.img = img;
		this.isComMeg = isComMeg;
		this.id = id;
		this.openFlag = openFlag;
	}
}
