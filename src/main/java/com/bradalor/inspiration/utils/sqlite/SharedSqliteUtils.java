/*
 * Wraps a key-value store reached through SharedSqlite.getInstance() with typed getters and
 * setters. It covers the user id, push and upload tokens, the encrypted token, the contact string
 * and per-id activity models. The setters for the user id and the encrypted token also copy the
 * value into MyApplication, so it can be read without a store lookup.
 */
package com.bradalor.inspiration.utils.sqlite;

import com.bradalor.inspiration.api.help.GsonHelper;
import com.bradalor.inspiration.app.MyApplication;
import com.bradalor.inspiration.model.V1.UserActivityModel;
import com.bradalor.inspiration.utils.LogUtils;
import com.bradalor.inspiration.utils.StringUtil;
import com.google.gson.JsonSyntaxException;

public class SharedSqliteUtils {

	/**
	 * Key names used in the store; each getter and setter pair must use the same key.
	 */
	public static String cyj_user_id = "cyj_user_id";
	public static String umeng_device_token = "umeng_device_token";
	public static String lat_lng = "lat_lng";
	public static String encrypted_token = "encrypted_token";
	public static String photo_upload_token = "photo_upload_token";
	public static String user_contact_info = "user_contact_info";
	public static void addUmengToken(String device_token) {
		SharedSqlite.getInstance().addValue(umeng_device_token, device_token);
	}
	
	public static String getUmengToken() {
		return SharedSqlite.getInstance().getStringValue(umeng_device_token,
				"");
	}
	
	public static void addUserActivityModel(UserActivityModel model){
		if(model!=null){
			try {
				String json = GsonHelper.getGsonInstance().toJson(model);
				// Each model is stored as Gson JSON under "UserActivityModel+" plus its id, so id
				// 42 gives the key "UserActivityModel+42". If serialisation fails, the error is
				// dropped and nothing is written.
				SharedSqlite.getInstance().addValue("UserActivityModel+"+model.id, json);
			} catch (Exception e) {
			}
		}
	}
	
	public static UserActivityModel getUserActivityModel(long id){
		// Returns null when the key is absent or empty, or when it holds JSON that Gson cannot
		// parse.
		String json =  SharedSqlite.getInstance().getStringValue("UserActivityModel+"+id, null);
		if (!StringUtil.emptyOrNull(json)) {
			try {
				return GsonHelper.getGsonInstance().fromJson(json, UserActivityModel.class);
			} catch (JsonSyntaxException e) {
			}
		}
		return null;
	}
	
	/**
	 * Both upload-token accessors lock on the SharedSqliteUtils class, so they do not interleave
	 * with each other.
	 */
	public synchronized static String getUploadToken() {
		return SharedSqlite.getInstance().getStringValue(photo_upload_token,
				null);
	}
	public synchronized static void addUploadToken(String upload_token) {
		SharedSqlite.getInstance().addValue(photo_upload_token, upload_token);
	}
	
	public static String getUserContact() {
		return SharedSqlite.getInstance().getStringValue(user_contact_info,
				null);
	}
	public static void addUserContact(String personMemberInfoModel) {
		SharedSqlite.getInstance().addValue(user_contact_info, personMemberInfoModel);
	}
	
	public static void addEncryptedToken(String token) {
		MyApplication.getInstance().setEncryptedToken(token);
		SharedSqlite.getInstance().addValue(encrypted_token, token);
	}

	public static String getEncryptedToken() {
		// The literal matches the encrypted_token key used by addEncryptedToken.
		return SharedSqlite.getInstance().getStringValue("encrypted_token", null);
	}
	public static void addCYUserId(long cyj_user_id) {
		LogUtils.d("addCYUserId");
		MyApplication.getInstance().setUserId(cyj_user_id);
		SharedSqlite.getInstance().addValue(SharedSqliteUtils.cyj_user_id,
				cyj_user_id);
	}

	public static long getCYUserId() {
		// Yields 0 when no id has been stored.
		return SharedSqlite.getInstance().getLongValue(cyj_user_id, 0L);
	}
}
