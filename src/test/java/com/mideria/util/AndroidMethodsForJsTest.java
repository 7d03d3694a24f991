/*
 * Checks that the JavaScript bridge gives pages, through getSeckey, the session id stored under
 * "sid" in shared preferences.
 */
package com.mideria.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidMethodsForJsTest {

	@Test
	public void pagesGetTheSavedSessionAsTheirKey() {
		Context context = RuntimeEnvironment.getApplication();
		SharePreferenceHelp.getInstance(context).setStringValue("sid", "0123456789abcdef");
		assertEquals("0123456789abcdef", new AndroidMethodsForJs(context).getSeckey());
	}
}
