package com.mideria.info;

import android.graphics.Bitmap;

/**
 * 会话中的一条消息
 */
public class MessageDetail {
	private String id;
	private String sender;
	private String content;
	private String status;
	private String sendtime;
	private String subject;
	private Bitmap logo;

	public MessageDetail(String id, String sender, String content,
			String status, String sendtime, String subject, Bitmap logo) {
		this.id = id;
		this.sender = sender;
		this.content = content;
		this.status = status;
		this.sendtime = sendtime;
		this.subject = subject;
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
