package com.mideria.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import school.SchoolServer;

/**
 * Starts the school server stand-in for each test and points the app at it.
 */
public abstract class AppTestBase {

	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start();
		System.setProperty("mideria.server", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("mideria.server");
	}

	/** Points the app at a local port where nothing listens, as when the network is down. */
	protected static void offline() throws IOException {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("mideria.server", "http://127.0.0.1:" + closed.getLocalPort());
	}

	protected void online() {
		System.setProperty("mideria.server", server.url());
	}

	/** Fills in the login screen and taps the button; returns once it has answered with a toast. */
	protected static LoginActivity submitLogin(String username, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.username_edit)).setText(username);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.signin_button).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Logs in with the seeded account; returns the intent that opens the main screen. */
	protected static Intent logIn() {
		return shadowOf(submitLogin("wangli", "123456")).getNextStartedActivity();
	}

	/**
	 * Logs in, then logs in again as if on another device, which retires the saved session;
	 * returns the first login's intent for the main screen.
	 */
	protected static Intent retiredSession() {
		Intent intent = logIn();
		SharePreferenceHelp prefs = SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication());
		String retired = prefs.getStringValue("sid");
		logIn();
		prefs.setStringValue("sid", retired);
		return intent;
	}

	/** Logs in and opens the main screen as the login screen does. */
	protected static MainActivity openMain() {
		return Robolectric.buildActivity(MainActivity.class, logIn()).setup().get();
	}

	/** Drags a pull-to-refresh container down, as a finger does, and lets it refresh. */
	protected static void pull(View swipe) {
		long now = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 460, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Robolectric runs the spinner's animation but does not tell the view it ended, which is
		// when the layout calls its listener: do the host's part
		ViewGroup group = (ViewGroup) swipe;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				ReflectionHelpers.callInstanceMethod(group.getChildAt(i), "onAnimationEnd");
			}
		}
	}

	/** Runs the main looper until the condition holds, while worker threads talk to the server. */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The texts of the visible TextViews under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
