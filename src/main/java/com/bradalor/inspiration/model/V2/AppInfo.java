/*
 * Gson mapping for an app release record: id, url, version, md5 string, description, timestamps
 * and title. It has no Parcel support.
 */
package com.bradalor.inspiration.model.V2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppInfo {
	@Expose
	@SerializedName("id")
	public long id;
	/**
	 * The JSON key "url" lands in app_url, and further down "description" lands in detail.
	 */
	@Expose
	@SerializedName("url")
	public String app_url;
	@Expose
	@SerializedName("version")
	public String version;

	@Expose
	@SerializedName("md5")
	public String md5;
	@Expose
	@SerializedName("description")
	public String detail;

	/**
	 * Both timestamps stay as raw strings; no date parsing happens here.
	 */
	@Expose
	@SerializedName("created_at")
	public String created_at;
	@Expose
	@SerializedName("updated_at")
	public String updated_at;
	@Expose
	@SerializedName("title")
	public String title;
}
