/*
 * Checks the weekly course table on the main screen. openTable and showWeek wait until the table
 * has cells or a toast appears, because an empty week has no cells and only says so in a toast.
 * showWeek presses next or previous after comparing the week label with the target Monday. rows
 * rebuilds the grid from the layout: square children are lesson cells, their top margin gives the
 * slot row, and their RIGHT_OF anchor gives the day column. cell finds a view by its text so a
 * touch can be sent to it.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mideria.teacher.R;
import com.mideria.util.DensityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableFragmentTest extends AppTestBase {

	/** Opens the main screen once its course table has loaded this week. */
	private static MainActivity openTable() {
		MainActivity main = openMain();
		RelativeLayout table = (RelativeLayout) main.findViewById(R.id.test_course_rl);
		waitFor(() -> table.getChildCount() > 0 || ShadowToast.getLatestToast() != null);
		return main;
	}

	/** Goes a week on or back until the week starting on that Monday is shown and loaded. */
	private static void showWeek(MainActivity main, String monday) {
		TextView week = (TextView) main.findViewById(R.id.tv_speed);
		RelativeLayout table = (RelativeLayout) main.findViewById(R.id.test_course_rl);
		while (!week.getText().toString().startsWith(monday)) {
			// The reset stops a toast left from the previous week from ending this step's wait
			// early.
			ShadowToast.reset();
			// Labels begin with a zero-padded year/month/day date, so string order matches date
			// order. A label below the target means the target is later, and next is pressed.
			boolean later = week.getText().toString().compareTo(monday) < 0;
			main.findViewById(later ? R.id.bt_next : R.id.bt_pre).performClick();
			waitFor(() -> table.getChildCount() > 0 || ShadowToast.getLatestToast() != null);
		}
	}

	/** Each slot row's lesson cells, Monday to Sunday, found by the cells' place in the layout. */
	private static List<String> rows(RelativeLayout table) {
		// Each slot row is 70 dp converted to pixels. Dividing a cell's top margin by this gives
		// its row: a margin of two row heights lands in row 2.
		int rowHeight = DensityUtil.dip2px(table.getContext(), 70);
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < table.getChildCount(); i++) {
			View cell = table.getChildAt(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cell.getLayoutParams();
			// Non-square children are skipped, so only lesson cells fill the grid.
			if (lp.width != lp.height) {
				continue;
			}
			int row = lp.topMargin / rowHeight;
			while (rows.size() <= row) {
				rows.add(new String[7]);
			}
			// The RIGHT_OF rule holds the anchor view's id. Anchor id n goes to column n−1, so ids
			// 1 to 7 fill Monday to Sunday.
			rows.get(row)[lp.getRules()[RelativeLayout.RIGHT_OF] - 1] = ((TextView) cell).getText().toString();
		}
		List<String> result = new ArrayList<String>();
		for (String[] row : rows) {
			// A day with no cell would join as the text null, so the expected rows also show that
			// every day in a row has a cell.
			result.add(String.join("|", row));
		}
		return result;
	}

	private static View cell(RelativeLayout table, String text) {
		for (int i = 0; i < table.getChildCount(); i++) {
			if (table.getChildAt(i) instanceof TextView
					&& text.equals(((TextView) table.getChildAt(i)).getText().toString())) {
				return table.getChildAt(i);
			}
		}
		// The missing text becomes the failure message.
		throw new AssertionError(text);
	}

	@Test
	public void weeksLessonsFillTheirDayAndSlotAndATapShowsTheLesson() {
		MainActivity main = openTable();
		RelativeLayout table = (RelativeLayout) main.findViewById(R.id.test_course_rl);
		// Stepping to the later week and then back tests both directions.
		showWeek(main, "2026/12/21");
		showWeek(main, "2026/12/14");
		assertEquals("2026/12/14 - 2026/12/20", ((TextView) main.findViewById(R.id.tv_speed)).getText());

		// slots come from the server out of order: the table puts them by start time
		assertEquals("09:00\n\n10:30", ((TextView) table.findViewById(1)).getText().toString());
		assertEquals("14:00\n\n15:30", ((TextView) table.findViewById(9)).getText().toString());
		assertEquals("19:00\n\n20:30", ((TextView) table.findViewById(17)).getText().toString());
		// Each string is one slot row from Monday to Sunday. A cell can hold a shortened course
		// name, then a newline and an attendance word.
		assertEquals(Arrays.asList(
				"钢琴|休息|少儿素描基…\n迟到|休息|休息|钢琴|休息",
				"休息|书法|休息|书法\n缺勤|休息|休息|休息",
				"休息|休息|休息|休息|书法|休息|休息"), rows(table));

		// A single touch-down inside the cell shows the lesson's details, including the full name
		// that the cell shortened.
		cell(table, "少儿素描基…\n迟到").dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("少儿素描基础班", ((TextView) main.findViewById(R.id.text_class)).getText());
		assertEquals("美术室", ((TextView) main.findViewById(R.id.text_classroom)).getText());
		assertEquals("阳光艺术培训中心", ((TextView) main.findViewById(R.id.text_company)).getText());
	}

	@Test
	public void weekOutsideTheTermIsEmptyAndSaysSo() {
		MainActivity main = openTable();
		RelativeLayout table = (RelativeLayout) main.findViewById(R.id.test_course_rl);
		showWeek(main, "2026/08/24");
		assertEquals("该时间段内无课表信息！！", ShadowToast.getTextOfLatestToast());
		// For a week outside the term, the table has no children at all.
		assertEquals(0, table.getChildCount());
	}
}
