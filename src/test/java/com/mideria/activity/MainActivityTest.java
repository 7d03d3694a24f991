/*
 * Drives the main screen under Robolectric: tab taps and a horizontal swipe move a three-page
 * ViewPager, and assertShown checks both the current page and that only that page's indicator
 * carries the highlight color. The messages list's adapter is captured once the first load has
 * filled it, so the test can show that switching to the second tab installs a new adapter instead
 * of reusing the old one. A second test starts the screen with a retired session and expects login
 * to be opened as the root of a new task, with a toast saying why.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mideria.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	private static void assertShown(MainActivity main, ViewPager pager, int page) {
		assertEquals(page, pager.getCurrentItem());
		int[] tabs = { R.id.id_indicator_one, R.id.id_indicator_two, R.id.id_indicator_three };
		for (int i = 0; i < tabs.length; i++) {
			// Each of the three indicators is compared with the color for its state. For page 1,
			// the second indicator must be title_bg_normal and the first and third gray_text.
			assertEquals(main.getResources().getColor(i == page ? R.color.title_bg_normal : R.color.gray_text),
					((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
		}
	}

	@Test
	public void tabsAndSwipesShowThePagesAndShowingMessagesRefreshesThem() {
		MainActivity main = openMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager);
		ListView messages = (ListView) main.findViewById(R.id.listView1);
		// The adapter stays null until the first load lands. Capturing it after that gives the
		// reference that the reload after the tab tap has to replace.
		waitFor(() -> messages.getAdapter() != null);
		ListAdapter loaded = messages.getAdapter();
		assertEquals(3, pager.getAdapter().getCount());
		assertShown(main, pager, 0);

		main.findViewById(R.id.id_indicator_two).performClick();
		assertShown(main, pager, 1);
		waitFor(() -> messages.getAdapter() != loaded);
		assertNotSame(loaded, messages.getAdapter());

		// The swipe is a down at x=300, then five moves 20 ms apart to x=250, 200, 150, 100 and
		// 50, then an up at x=50 after 120 ms. This 250 px drag to the left takes the pager from
		// page 1 to page 2.
		long now = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 300 - i * 50, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 50, 200, 0));
		assertShown(main, pager, 2);

		main.findViewById(R.id.id_indicator_one).performClick();
		assertShown(main, pager, 0);
	}

	@Test
	public void pagesWithASessionRetiredByAnotherLoginSaySoAndOpenLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, retiredSession()).setup().get();
		Intent login = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Together, the two flags make login the root of a fresh task, so Back cannot return to
		// the main screen.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
