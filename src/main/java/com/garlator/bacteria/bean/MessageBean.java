/*
 * Holds one message-box entry: its ids, text, several time values as strings, a numeric time and
 * an open flag. Accessors store and return the values unchanged, and the public fields can also be
 * set directly.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;

/**
 * 消息盒子信息实体bean类
 *
 */
public class MessageBean implements Serializable {
    private static final long serialVersionUID = -1857590742132026917L;

    /**
     * The int ids default to 0 until assigned.
     */
    public int preInfoId;

    public String contentText;

    public String receiveTime;

    public String startTime;

    public String sendTime;

    public int send_id;

    /**
     * The open state is kept as a String, so the caller decides which values mean opened.
     */
    public String openFlag;

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public int getSend_id() {
        return send_id;
    }

    public void setSend_id(int send_id) {
        this.send_id = send_id;
    }

    public String getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(String openFlag) {
        this.openFlag = openFlag;
    }

    /**
     * This numeric time is separate from the String time fields above. No code here converts
     * between them or keeps them in step, so each must be set on its own.
     */
    public long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPreInfoId() {
        return preInfoId;
    }

    public void setPreInfoId(int preInfoId) {
        this.preInfoId = preInfoId;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
