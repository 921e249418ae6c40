package com.prilalio.android.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Links to a user's profile pictures.
 */
public class ProfileUrls implements Serializable {

	@SerializedName("thumb")
	private String thumb;

	/**
	 * Null when the reply has no thumb link.
	 */
	public String getThumb() {
		return thumb;
	}
}
