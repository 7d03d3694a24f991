/*
 * Covers the forgotten-password path (login, then code request, then new password) and the
 * changed-password screen reached from the personal screen. commit taps the shared commit button
 * and reads the error on one field, so each call shows which validation fired first.
 * checkNewPassword walks through the new-password errors and leaves the fields ready for the
 * network step. toastAfter clears the toast record before tapping, so the text it returns comes
 * from that tap. Sent codes are read back from the test server for the user, and lastTick runs a
 * timer thread's final pass after setting the activity's fields by reflection.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.WebServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * Forgotten password (code, then new password) and changed password.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AppTestBase {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the commit button; returns the error that the given field then shows, or null. */
	private static String commit(Activity activity, int field) {
		activity.findViewById(R.id.bt_commit_new_pw).performClick();
		CharSequence error = ((EditText) activity.findViewById(field)).getError();
		// getError gives null when the field shows no error. Converting to String makes
		// assertEquals compare text, not CharSequence types.
		return error == null ? null : error.toString();
	}

	/** The new-password checks both screens make, in their order; leaves the two fields matching. */
	private static void checkNewPassword(Activity activity, String password) {
		assertEquals(activity.getString(R.string.new_pw_empty), commit(activity, R.id.et_input_new_pw));
		type(activity, R.id.et_input_new_pw, password);
		assertEquals(activity.getString(R.string.conf_pw_empty), commit(activity, R.id.et_confirm_new_pw));
		// Appending "0" makes the confirmation differ by one character (abc123 against abc1230),
		// which triggers the mismatch message.
		type(activity, R.id.et_confirm_new_pw, password + "0");
		assertEquals(activity.getString(R.string.twice_diff), commit(activity, R.id.et_confirm_new_pw));
		type(activity, R.id.et_confirm_new_pw, password);
	}

	private static String toastAfter(Activity activity) {
		ShadowToast.reset();
		activity.findViewById(R.id.bt_commit_new_pw).performClick();
		// The wait accepts any toast, so the caller can assert on whichever message the request
		// produced.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void forgottenPasswordSendsACodeAndTakesItToTheNextStep() {
		// Storing the username first gives the forget screen the account that it later passes on
		// as the mobile extra.
		SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication())
				.setStringValue("username", "wangli");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.tv_forget_pw).performClick();
		ActivityController<ForgetPwActivity> controller = Robolectric.buildActivity(
				ForgetPwActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		ForgetPwActivity forget = controller.get();
		Button code = (Button) forget.findViewById(R.id.bt_get_verif_code);
		code.performClick();
		// Straight after the tap, the button is disabled and shows the 60-second countdown label.
		assertFalse(code.isEnabled());
		assertEquals("60s后重发", code.getText().toString());
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String sent = server.codeFor("wangli");
		assertTrue(sent.matches("\\d{6}"));

		// With the code field empty, the commit fails with verif_code_error and starts no
		// activity.
		assertEquals(forget.getString(R.string.verif_code_error), commit(forget, R.id.et_input_verif_code));
		assertNull(shadowOf(forget).getNextStartedActivity());
		type(forget, R.id.et_input_verif_code, sent);
		forget.findViewById(R.id.bt_commit_new_pw).performClick();
		Intent next = shadowOf(forget).getNextStartedActivity();
		assertEquals(SetNewPwActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("wangli", next.getStringExtra("mobile"));
		assertEquals(sent, next.getStringExtra("verify_code"));
		// The forget screen is destroyed at the end because the code request started its
		// countdown.
		controller.destroy();
	}

	@Test
	public void newPasswordIsCheckedThenSetWithTheSentCode() throws Exception {
		// Requests a code for the user directly through WebServiceUtil, so the server holds one
		// before either screen is built.
		WebServiceUtil.submitDataByDoPost(Collections.singletonMap("mobile", "wangli"),
				"http://school.example/interfaces.php/common/retakepwd.html");
		// The same intent is reused below, with only its verify_code extra replaced for the second
		// screen.
		Intent intent = new Intent().putExtra("mobile", "wangli").putExtra("verify_code", "wrong");
		SetNewPwActivity wrong = Robolectric.buildActivity(SetNewPwActivity.class, intent).setup().get();
		checkNewPassword(wrong, "abc123");
		assertEquals("验证码错误", toastAfter(wrong));

		intent.putExtra("verify_code", server.codeFor("wangli"));
		SetNewPwActivity right = Robolectric.buildActivity(SetNewPwActivity.class, intent).setup().get();
		type(right, R.id.et_input_new_pw, "abc123");
		type(right, R.id.et_confirm_new_pw, "abc123");
		assertEquals("恭喜，设置新密码成功！", toastAfter(right));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(right).getNextStartedActivity().getComponent().getClassName());
		// Logging in with the new password shows that the server stored the change.
		submitLogin("wangli", "abc123");
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedPasswordIsCheckedInOrderThenNeedsTheRightOldOneAndTheSentCode() {
		logIn();
		PeopleActivity people = Robolectric.setupActivity(PeopleActivity.class);
		people.findViewById(R.id.layout_modify_pw).performClick();
		ActivityController<ModifyPwActivity> controller = Robolectric.buildActivity(
				ModifyPwActivity.class, shadowOf(people).getNextStartedActivity()).setup();
		ModifyPwActivity modify = controller.get();
		// The old-password field is checked before any of the new-password fields.
		assertEquals(modify.getString(R.string.old_pw_empty), commit(modify, R.id.et_input_old_pw));
		// This old password is one digit off the one that succeeds further down.
		type(modify, R.id.et_input_old_pw, "123457");
		checkNewPassword(modify, "xyz789");
		assertEquals(modify.getString(R.string.verif_code_error), commit(modify, R.id.et_input_verif_code));
		modify.findViewById(R.id.bt_get_verif_code).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(modify, R.id.et_input_verif_code, "abc");
		// With a wrong old password, that error comes back even though the code "abc" is also
		// wrong, so the old password is checked first.
		assertEquals("原密码错误", toastAfter(modify));

		type(modify, R.id.et_input_old_pw, "123456");
		// Once the old password is right, the wrong code is reported.
		assertEquals("验证码错误", toastAfter(modify));
		type(modify, R.id.et_input_verif_code, server.codeFor("wangli"));
		assertEquals("恭喜，修改密码成功！", toastAfter(modify));
		assertTrue(modify.isFinishing());
		controller.destroy();
		submitLogin("wangli", "xyz789");
		assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRequestClosesTheWaitDialogAndSaysSo() throws Exception {
		// Every local check is made to pass on both screens, then the network is cut, so each
		// commit fails only at the request.
		logIn();
		ModifyPwActivity modify = Robolectric.setupActivity(ModifyPwActivity.class);
		type(modify, R.id.et_input_old_pw, "123456");
		type(modify, R.id.et_input_verif_code, "123456");
		checkNewPassword(modify, "xyz789");
		Intent intent = new Intent().putExtra("mobile", "wangli").putExtra("verify_code", "123456");
		SetNewPwActivity setNew = Robolectric.buildActivity(SetNewPwActivity.class, intent).setup().get();
		checkNewPassword(setNew, "xyz789");
		offline();
		for (Activity activity : new Activity[] { modify, setNew }) {
			assertEquals("请求出错！", toastAfter(activity));
			// The wait dialog opened for the request must be closed again once it fails.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void lastTickOfTheCountdownRestoresTheButton() {
		ForgetPwActivity forget = Robolectric.setupActivity(ForgetPwActivity.class);
		// TimerTasker is an inner class, so it is created with the activity as its outer instance.
		lastTick(forget, forget.new TimerTasker());
		ModifyPwActivity modify = Robolectric.setupActivity(ModifyPwActivity.class);
		lastTick(modify, modify.new TimerTasker());
	}

	/**
	 * Puts the countdown at its last second (mTime 1, isRunning true, mTasker set to this timer)
	 * and runs the timer's body on the test thread. It then checks that the button is enabled
	 * again and has its original label.
	 */
	private static void lastTick(Activity activity, Thread timer) {
		// the UI thread runs each posted label update at once, before the worker goes on
		ReflectionHelpers.setStaticField(activity.getClass(), "mHandler",
				new Handler(Looper.getMainLooper()) {
					@Override
					public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
						// Only posted Runnables carry a callback; getCallback() returns null for a
						// plain message. Returning true reports the message as queued.
						msg.getCallback().run();
						return true;
					}
				});
		Button button = (Button) activity.findViewById(R.id.bt_get_verif_code);
		button.setEnabled(false);
		ReflectionHelpers.setField(activity, "mTime", 1);
		ReflectionHelpers.setField(activity, "isRunning", true);
		ReflectionHelpers.setField(activity, "mTasker", timer);
		// Calling run() instead of start() keeps the loop on the test thread, so it has finished
		// before the asserts.
		timer.run();
		assertTrue(button.isEnabled());
		assertEquals(activity.getString(R.string.get_verif_code), button.getText().toString());
	}
}
