package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import com.mideria.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The verification code button's countdown: its last tick gives the button back.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {

	@Test
	public void lastTickRestoresTheButtonOnForgetPw() {
		ForgetPwActivity activity = Robolectric.setupActivity(ForgetPwActivity.class);
		lastTick(activity, activity.new TimerTasker());
	}

	@Test
	public void lastTickRestoresTheButtonOnModifyPw() {
		ModifyPwActivity activity = Robolectric.setupActivity(ModifyPwActivity.class);
		lastTick(activity, activity.new TimerTasker());
	}

	private static void lastTick(Activity activity, Thread timer) {
		// the UI thread runs each posted label update at once, before the worker goes on
		ReflectionHelpers.setStaticField(activity.getClass(), "mHandler",
				new Handler(Looper.getMainLooper()) {
					@Override
					public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
						msg.getCallback().run();
						return true;
					}
				});
		Button button = (Button) activity.findViewById(R.id.bt_get_verif_code);
		button.setEnabled(false);
		ReflectionHelpers.setField(activity, "mTime", 1);
		ReflectionHelpers.setField(activity, "isRunning", true);
		timer.run();
		assertTrue(button.isEnabled());
		assertEquals(activity.getString(R.string.get_verif_code), button.getText().toString());
	}
}
