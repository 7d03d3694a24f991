/*
 * Checks the personal screen: its modify-password and forget-password rows start their screens,
 * and logout clears the stored sid and starts login as the root of a new task. No shared test base
 * is used, so the session is just a value written to preferences after setup.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleActivityTest {

	@Test
	public void entriesOpenTheirScreensAndLogoutEndsTheSession() {
		PeopleActivity people = Robolectric.setupActivity(PeopleActivity.class);
		// A value is stored first so that its removal by logout can be seen.
		SharePreferenceHelp.getInstance(people).setStringValue("sid", "0123456789abcdef");
		people.findViewById(R.id.layout_modify_pw).performClick();
		assertEquals(ModifyPwActivity.class.getName(),
				shadowOf(people).getNextStartedActivity().getComponent().getClassName());
		people.findViewById(R.id.layout_forget_pw).performClick();
		assertEquals(ForgetPwActivity.class.getName(),
				shadowOf(people).getNextStartedActivity().getComponent().getClassName());

		people.findViewById(R.id.button_logout).performClick();
		assertEquals("", SharePreferenceHelp.getInstance(people).getStringValue("sid"));
		Intent login = shadowOf(people).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Together, the two flags clear the old task, so Back cannot return to the logged-in
		// screens.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
	}
}
