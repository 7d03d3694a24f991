/*
 * Tests the login screen against the local school server. A right password saves the session and
 * user details and starts the main screen. Every course id of an account reaches the main screen's
 * intent, both from login and from the splash screen. Empty fields or a wrong password are refused
 * without saving a session.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mideria.util.SharePreferenceHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	@Test
	public void rightPasswordSavesTheSessionAndOpensTheMainScreen() {
		LoginActivity login = submitLogin("wangli", "123456");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(login);
		// Only the length of the session id is checked, because a new one is issued on each login.
		assertEquals(32, prefs.getStringValue("sid").length());
		assertEquals("wangli", prefs.getStringValue("username"));
		// the keys that the splash screen saves and the feedback and attendance screens read
		assertEquals("王丽", prefs.getStringValue("id"));
		assertEquals("启明星教育", prefs.getStringValue("name"));

		// the intent carries what the main screen's pages read (the course table: TableFragmentTest)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertFalse(main.isFinishing());
	}

	@Test
	public void courseIdsOfEveryAgencyAreHandedOnWhateverTheirNumber() {
		// The account below is expected to hand on twelve ids, 401 to 412, in this order.
		List<String> ids = new ArrayList<String>();
		for (int id = 401; id <= 412; id++) {
			ids.add(String.valueOf(id));
		}
		Intent next = shadowOf(submitLogin("zhaomin", "123456")).getNextStartedActivity();
		assertEquals(ids, Arrays.asList(next.getStringArrayExtra("courseid")));

		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Advances the main looper's clock by 3.1 seconds so any delayed start the splash screen
		// has posted can run; nextStarted then waits for worker threads as well.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ids, Arrays.asList(next.getStringArrayExtra("courseid")));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		LoginActivity login = submitLogin("wangli", "");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		login = submitLogin("wangli", "654321");
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
		// No screen was started and sid is still blank, so neither refused login saved a session.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", SharePreferenceHelp.getInstance(login).getStringValue("sid"));
	}
}
