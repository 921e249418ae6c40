package com.prilalio.android.dao;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * Directions to a well site, written by a user.
 */
public class DrivingDirections implements Serializable {

	@SerializedName("text")
	private String text;

	/**
	 * An int, so a reply without user_id reads as 0.
	 */
	@SerializedName("user_id")
	private int userId;

	@SerializedName("created_at")
	private String createdAt;

	/**
	 * Directions can be written only while the well has none.
	 */
	public boolean isEditable() {
		// Blank covers null, empty and whitespace-only text, so a reply without text also counts
		// as having none.
		return StringUtils.isBlank(text);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
}
