/*
 * Toast helpers. One shows a toast in the middle of the screen. The other says the account has
 * signed in on another device and opens the login screen as the root of a fresh task.
 */
package com.mideria.util;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.mideria.activity.LoginActivity;

public class ToastUtil {

	public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

	/**
	 * 屏幕中间显示的提示
	 */
	public static void textToastCenter(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 账号已在其他设备登录，当前会话失效：提示后重新打开登录页
	 */
	public static void showOtherDevLoginToast(Context context) {
		Toast.makeText(context, "您的账号已在其他设备登录，请重新登录", Toast.LENGTH_LONG).show();
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK also lets the start work from a non-activity context; CLEAR_TASK removes the
		// screens behind login.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
