/*
 * A thin wrapper over the private SharedPreferences file teacher_config, for string, boolean and
 * int settings. getInstance builds a new wrapper on each call, but every wrapper reaches the same
 * file through the application context. Writes use commit, which blocks until the value is stored.
 * A missing string reads as "" and a missing int as 0.
 */
package com.mideria.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的读写，所有值存放在同一个文件中
 */
public class SharePreferenceHelp {

	private static final String FILE_NAME = "teacher_config";

	private SharedPreferences preferences;

	private SharePreferenceHelp(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
	}

	public static SharePreferenceHelp getInstance(Context context) {
		return new SharePreferenceHelp(context);
	}

	public String getStringValue(String key) {
		return preferences.getString(key, "");
	}

	public void setStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getIntValue(String key) {
		return preferences.getInt(key, 0);
	}

	public void setIntValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}
