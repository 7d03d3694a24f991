/*
 * Reports whether the device has an active, connected network, asking ConnectivityManager through
 * the application instance. It needs MyApplication.onCreate to have run, and it returns false when
 * no network is active.
 */
package com.mideria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mideria.app.MyApplication;

public class NetworkUtil {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
