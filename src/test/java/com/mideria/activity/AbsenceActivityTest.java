/*
 * A Robolectric test of the absence screen. The student spinner shows the name saved under the
 * "id" key, the two tab buttons flip a ViewFlipper and restyle themselves, and the back button
 * finishes the activity.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AbsenceActivityTest {

	/**
	 * Checks that the flipper shows page and that only that tab has the highlight text colour and
	 * the current nav drawable; the other tab must have the grey colour and the plain background.
	 */
	private static void assertTab(AbsenceActivity activity, int page) {
		assertEquals(page, ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getDisplayedChild());
		int[][] tabs = { { R.id.Text_late, R.id.imageViewlate }, { R.id.Text_absence, R.id.imageViewabsence } };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(i == page ? 0xffff800c : 0xff82807f,
					((Button) activity.findViewById(tabs[i][0])).getCurrentTextColor());
			assertEquals(i == page ? R.drawable.nav_top_bt_curr : R.drawable.nav_top_bt_bg,
					shadowOf(((ImageView) activity.findViewById(tabs[i][1])).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void showsTheSavedNameSwitchesTabsAndGoesBack() {
		// Saved before the activity is created, so the value is in place when the screen fills its
		// spinner.
		SharePreferenceHelp.getInstance(RuntimeEnvironment.getApplication()).setStringValue("id", "王丽");
		AbsenceActivity activity = Robolectric.setupActivity(AbsenceActivity.class);
		assertEquals("王丽", ((Spinner) activity.findViewById(R.id.spinner_attandance_student)).getSelectedItem());

		// Each click is checked in both directions, so a tab that only works once would fail here.
		activity.findViewById(R.id.Text_absence).performClick();
		assertTab(activity, 1);
		activity.findViewById(R.id.Text_late).performClick();
		assertTab(activity, 0);
		activity.findViewById(R.id.back_attendance).performClick();
		assertTrue(activity.isFinishing());
	}
}
