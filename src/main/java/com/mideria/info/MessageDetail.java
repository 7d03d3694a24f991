/*
 * One message in a conversation, holding its content, send time and sender logo; the fields are
 * set once in the constructor and only read after that.
 */
package com.mideria.info;

import android.graphics.Bitmap;

/**
 * 会话中的一条消息
 */
public class MessageDetail {
	private String content;
	private String sendtime;
	private Bitmap logo;

	public MessageDetail(String id, String sender, String content,
			String status, String sendtime, String subject, Bitmap logo) {
		this.content = content;
		this.sendtime = sendtime;
		this.logo = logo;
	}

	public String getContent() {
		return content;
	}

	public String getSendtime() {
		return sendtime;
	}

	public Bitmap getLogo() {
		return logo;
	}
}
