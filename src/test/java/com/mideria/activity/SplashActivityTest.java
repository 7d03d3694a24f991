/*
 * Tests where the splash screen leads. A live session reaches the main screen only after the
 * splash time, carrying the course names and teacher ids. A retired session goes straight to login
 * as a new task with a toast. An unknown session shows the server's error and reaches login after
 * the splash time. prefs reaches the test application's preference store, so a session can be set
 * up before the activity starts.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mideria.util.SharePreferenceHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

	private static SharePreferenceHelp prefs() {
		return SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void liveSessionReachesTheMainScreenAfterTheSplashTime() throws Exception {
		logIn();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// The short real sleep gives work done off the main thread time to post back before looper
		// time is advanced.
		Thread.sleep(300);
		// 2900 ms of looper time starts nothing, while 200 ms more (3100 ms in all) starts the
		// main screen, so the splash delay falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent main = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getStringArrayListExtra("courses").contains("少儿素描基础班"));
		// The teacher ids arrive as a String[] extra with ten entries.
		assertEquals(10, main.getStringArrayExtra("teacherid").length);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void sessionRetiredByAnotherLoginSaysSoAndOpensLoginAsANewTask() {
		retiredSession();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Intent login = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownSessionGoesToLoginAfterTheSplashTime() {
		prefs().setStringValue("username", "wangli");
		prefs().setStringValue("sid", "0123456789abcdef");
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
		// 3100 ms is past the splash delay seen in the live-session test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
