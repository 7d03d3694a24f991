/*
 * Exercises the messages tab and the conversation screen inside the main activity. openList waits
 * for the first adapter, taps the second tab and waits for a replacement adapter, so every test
 * starts from the list as the tab reloads it. open clicks a row and waits until the detail list is
 * shown and non-empty. screen climbs two parents from a list to the layout that holds its title,
 * back button and swipe view. The tests cover ordering, paging by pulls, recovery after a load
 * that failed offline, and a conversation surviving the activity being recreated.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mideria.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {

	private static ListView openList(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		ListAdapter loaded = list.getAdapter();
		main.findViewById(R.id.id_indicator_two).performClick();
		waitFor(() -> list.getAdapter() != loaded);
		return list;
	}

	/**
	 * Renders a fresh view with no convert view and collects its texts. It therefore reads the
	 * adapter's data for that position, not whatever row is currently on screen.
	 */
	private static List<String> row(ListView list, int position) {
		return texts(list.getAdapter().getView(position, null, list));
	}

	private static ListView open(MainActivity main, ListView list, int position) {
		list.performItemClick(null, position, position);
		// A one-element array lets the lambda store the list it finds, because a lambda can only
		// capture effectively final locals.
		ListView[] detail = new ListView[1];
		// The checks run in order: not null, then shown, then a non-empty adapter. A detail list
		// that exists but is hidden or still empty keeps the wait going.
		waitFor(() -> (detail[0] = (ListView) main.findViewById(R.id.msg_detail_list)) != null
				&& detail[0].isShown() && detail[0].getAdapter().getCount() > 0);
		return detail[0];
	}

	private static View screen(ListView list) {
		// This relies on every list sitting exactly two levels below its screen container. A
		// change in that nesting would return the wrong view.
		return (View) list.getParent().getParent();
	}

	@Test
	public void listShowsTheConversationsNewestFirstAndAPullPastTheEndSaysSo() throws Exception {
		MainActivity main = openMain();
		ListView list = openList(main);
		assertTrue(row(list, 0).contains("张华爸爸"));
		assertTrue(row(list, 0).contains("下周会准时到。"));
		assertTrue(row(list, 1).contains("李明妈妈"));

		// The reset makes the wait below match only a toast raised by this pull.
		ShadowToast.reset();
		pull(main.findViewById(R.id.main_swipe));
		waitFor(() -> "暂无更多消息！！".equals(ShadowToast.getTextOfLatestToast()));
		// Pulling past the end adds no rows, so the list keeps its two conversations.
		assertEquals(2, list.getAdapter().getCount());

		// a failed reload of the first page leaves the next pull at the second page
		offline();
		// Leaving the tab and entering it again triggers a reload of the first page, and that
		// reload fails while offline.
		main.findViewById(R.id.id_indicator_one).performClick();
		main.findViewById(R.id.id_indicator_two).performClick();
		waitFor(() -> "获取列表失败".equals(ShadowToast.getTextOfLatestToast()));
		online();
		pull(main.findViewById(R.id.main_swipe));
		waitFor(() -> "暂无更多消息！！".equals(ShadowToast.getTextOfLatestToast()));
		// The pull after the failed reload also finds nothing, so the count is still 2.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void conversationShowsItsMessagesOldestFirstPullsOlderOnesAndGoesBack() throws Exception {
		MainActivity main = openMain();
		ListView list = openList(main);
		ListView detail = open(main, list, 1);
		assertEquals("李明妈妈", ((TextView) screen(detail).findViewById(R.id.tv_title)).getText());
		// The first page holds 10 messages: row 0 is the oldest and row 9 the newest.
		assertEquals(10, detail.getAdapter().getCount());
		assertTrue(row(detail, 0).contains("好的，谢谢老师。"));
		assertTrue(row(detail, 9).contains("下课后想和老师聊聊他的进度。"));

		// The test scrolls to row 0 and waits for it before pulling, so the list is at its top
		// when the swipe arrives.
		detail.setSelection(0);
		waitFor(() -> detail.getFirstVisiblePosition() == 0);
		pull(screen(detail).findViewById(R.id.main_swipe));
		// Two older messages are added ahead of the rest, taking the count from 10 to 12 and
		// making the oldest one row 0.
		waitFor(() -> detail.getAdapter().getCount() == 12);
		assertTrue(row(detail, 0).contains("王老师好，李明这周的钢琴课几点开始？"));

		screen(detail).findViewById(R.id.im_back).performClick();
		waitFor(() -> list.isShown());
		assertFalse(detail.isShown());

		ListView second = open(main, list, 0);
		assertEquals("张华爸爸", ((TextView) screen(second).findViewById(R.id.tv_title)).getText());
		assertEquals(3, second.getAdapter().getCount());
		assertTrue(row(second, 0).contains("老师，张华周四的书法课请假。"));

		// after a failed first load a pull still brings the older messages
		screen(second).findViewById(R.id.im_back).performClick();
		offline();
		ShadowToast.reset();
		// The row is clicked directly instead of through open, because open waits for a non-empty
		// adapter and a failed load never fills one.
		list.performItemClick(null, 1, 1);
		waitFor(() -> "获取消息列表失败".equals(ShadowToast.getTextOfLatestToast()));
		online();
		// The detail list is looked up from the activity because its first load failed, so no list
		// was returned by open.
		ListView third = (ListView) main.findViewById(R.id.msg_detail_list);
		pull(screen(third).findViewById(R.id.main_swipe));
		waitFor(() -> third.getAdapter().getCount() == 2);
		assertTrue(row(third, 0).contains("王老师好，李明这周的钢琴课几点开始？"));
	}

	@Test
	public void anOpenConversationOutlivesTheScreenBeingMadeAgain() {
		// The controller is kept so that recreate can rebuild the activity through its lifecycle
		// after a conversation is opened.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logIn()).setup();
		open(controller.get(), openList(controller.get()), 0);
		MainActivity main = controller.recreate().get();
		// After recreate, the views belong to the new activity instance, so the detail list is
		// found again rather than reused.
		ListView detail = (ListView) main.findViewById(R.id.msg_detail_list);
		waitFor(() -> detail.getAdapter().getCount() == 3);
		assertEquals("张华爸爸", ((TextView) screen(detail).findViewById(R.id.tv_title)).getText());
		screen(detail).findViewById(R.id.im_back).performClick();
		waitFor(() -> main.findViewById(R.id.listView1).isShown());
		assertFalse(detail.isShown());
	}
}
