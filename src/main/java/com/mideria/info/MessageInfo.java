/*
 * One conversation row of the message list, fixed at construction and Serializable.
 */
package com.mideria.info;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 消息列表中的一个会话
 */
public class MessageInfo implements Serializable {
	private String id;
	private String sender;
	private String lastMsg;
	private String sendtime;
	/**
	 * Bitmap is not Serializable, so the logo is transient; a deserialized copy has a null logo,
	 * and the list adapter shows its default drawable in its place.
	 */
	private transient Bitmap logo;

	public MessageInfo(String id, String sender, int unread, String lastMsg,
			String sendtime, String logoUrl, Bitmap logo) {
		this.id = id;
		this.sender = sender;
		this.lastMsg = lastMsg;
		this.sendtime = sendtime;
		this.logo = logo;
	}

	public String getId() {
		return id;
	}

	public String getSender() {
		return sender;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public String getSendtime() {
		return sendtime;
	}

	public Bitmap getLogo() {
		return logo;
	}
}
