/*
 * Parses a review comment from JSON without throwing. Every key has a fallback, so parse always
 * returns an object, even for an empty JSON object.
 */
package com.valrato.types;

import org.json.JSONObject;

public class Comment {
	/**
	 * Values for source that tell where the comment came from, and the default when comment_source
	 * is absent.
	 */
	public static final int SOURSE_DA = 0;
	public static final int SOURSE_FS = 1;
	public static final int SOURSE_GP = 2;
	public static final int SOURSE_ZAGAT = 3;
	
	public int id = 0;
	public String text;
	public String photo;
	public int rate = 0;
	public int user_id = 0;
	public String user_name;
	public String user_picture;
	public int time = 0;
	public String text_lang;
	public boolean translated = false;
	public String translate_id;
	public int source = SOURSE_DA;
	public String source_id;
	
	public Comment(){};
	
	public static Comment parse(JSONObject o){
		Comment comment = new Comment();
		
		comment.id = o.optInt("id",0);
		// The isNull check maps both a missing key and an explicit JSON null to an empty string,
		// because optString on a JSON null would return the text "null".
		comment.text = o.isNull("text") ? "" : o.optString("text", "");
		comment.photo = o.isNull("photo") ? "" : o.optString("photo", ""); 
		comment.rate = o.optInt("rate", 0);
		comment.user_id = o.optInt("user_id", 0);
		comment.user_name = o.isNull("user") ? "" : o.optString("user", ""); 
		comment.user_picture = o.isNull("userAvatar") ? "" : o.optString("userAvatar", "");
		comment.time = o.optInt("timeInMinutes", 0);
		comment.text_lang = o.isNull("text_lang") ? "" : o.optString("text_lang", "");
		comment.source = o.optInt("comment_source", SOURSE_DA);
		// source_id and translate_id stay null when absent, unlike the text fields above, which
		// become empty strings.
		comment.source_id = o.optString("foursquare_id", null);
		comment.translate_id = o.optString("translate_id", null);
		return comment;
	}
}
