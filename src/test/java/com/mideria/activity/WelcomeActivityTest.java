/*
 * Covers the first-run guide: a four-page pager with one dot per page, where only the current
 * page's dot is enabled. It advances on its own every three seconds, jumps to the page of a tapped
 * dot, and moves to login three seconds after reaching the last page. A stored app version decides
 * between guide and splash: after one full run the next start goes to splash, and storing 0 brings
 * the guide back. Looper time is advanced with idleFor, so timings are checked to the millisecond.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.mideria.teacher.R;
import com.mideria.util.SharePreferenceHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void firstStartShowsTheGuidesFirstPageWithADotPerPage() {
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dot_layout);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(4, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
	}

	@Test
	public void guideAdvancesEveryThreeSecondsFollowsATappedDotAndEndsAtLogin() {
		WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.dot_layout);
		// After 3000 ms the pager has moved from page 0 to page 1, and the enabled dot follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());

		dots.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTrue(dots.getChildAt(3).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		// From the last page, 2999 ms is not enough. One more millisecond reaches 3000 ms, which
		// starts login and finishes the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterStartOfTheSameVersionGoesToSplashAndANewVersionShowsTheGuide() {
		// One full create and destroy stands for a first run, after which the guide is not shown
		// again.
		Robolectric.buildActivity(WelcomeActivity.class).setup().destroy();
		WelcomeActivity again = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(SplashActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());

		// Storing 0 as the version makes the next start show the guide again.
		SharePreferenceHelp.getInstance(again).setIntValue("app_version", 0);
		WelcomeActivity updated = Robolectric.setupActivity(WelcomeActivity.class);
		assertFalse(updated.isFinishing());
		assertEquals(4, ((ViewPager) updated.findViewById(R.id.viewpager)).getAdapter().getCount());
	}
}
