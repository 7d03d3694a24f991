/*
 * Returns the string stored under the "sid" preference key, reading it through SharePreferenceHelp
 * with the Context given at construction.
 */
package com.mideria.util;

import android.content.Context;

public class AndroidMethodsForJs {
	private Context mContext;
	public static final String JS_INJECTED_OBJECT_NAME = "";
	
	public AndroidMethodsForJs(Context context){
		mContext = context;
	}
	
	public String getSeckey() {
		
		return SharePreferenceHelp.getInstance(mContext).getStringValue("sid");
	}
}
