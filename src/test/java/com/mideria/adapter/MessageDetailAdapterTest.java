/*
 * Tests the conversation adapter's time labels and image reuse. labels creates one message per
 * given time, all from the same sender, renders each row fresh, and reports the label text, or "-"
 * where the label is hidden. The test can therefore map a list of times to what the screen would
 * show. TODAY and YESTERDAY are computed from the clock when the class loads, so the expected
 * strings follow the day of the run.
 */
package com.mideria.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mideria.info.MessageDetail;
import com.mideria.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailAdapterTest {

	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * 86400000 ms is 24 hours, so this is the same time of day one day earlier.
	 */
	private static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd")
			.format(new Date(System.currentTimeMillis() - 86400000L));

	/** Each row's time label as shown, or "-" where it is hidden. */
	private static List<String> labels(String... times) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MessageDetailAdapter adapter = new MessageDetailAdapter(activity);
		List<MessageDetail> messages = new ArrayList<MessageDetail>();
		for (String time : times) {
			messages.add(new MessageDetail("1", "李明妈妈", "好的", "1", time, "", null));
		}
		adapter.setDatas(messages);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < times.length; i++) {
			TextView label = (TextView) adapter.getView(i, null, new FrameLayout(activity))
					.findViewById(R.id.time_tv);
			// A hidden label is reported as "-" so that gone and invisible rows compare the same
			// way.
			labels.add(label.getVisibility() == View.VISIBLE ? label.getText().toString() : "-");
		}
		return labels;
	}

	@Test
	public void todaysMessagesShowTheirTimeAndOthersTheirDate() {
		assertEquals(Arrays.asList("08:00"), labels(TODAY + " 08:00:00"));
		// The second message is 10 minutes after the first, so its label is hidden.
		assertEquals(Arrays.asList("08:00", "-"), labels(TODAY + " 08:00:00", TODAY + " 08:10:00"));
		assertEquals(Arrays.asList(YESTERDAY + " 10:00"), labels(YESTERDAY + " 10:00:00"));
	}

	@Test
	public void aRecycledRowDropsTheLogoOfItsEarlierMessage() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MessageDetailAdapter adapter = new MessageDetailAdapter(activity);
		Bitmap logo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		adapter.setDatas(Arrays.asList(new MessageDetail("1", "李明妈妈", "好的", "1", TODAY + " 08:00:00", "", logo),
				new MessageDetail("2", "李明妈妈", "收到", "1", TODAY + " 08:10:00", "", null)));
		View row = adapter.getView(0, null, new FrameLayout(activity));
		ImageView image = (ImageView) row.findViewById(R.id.im_logo);
		assertNotNull(image.getBackground());
		// Passing the first row as the convert view reuses the same ImageView, so its background
		// shows whether the earlier logo was cleared.
		adapter.getView(1, row, new FrameLayout(activity));
		assertNull(image.getBackground());
	}

	@Test
	public void labelShowsOnlyAfterMoreThanHalfAnHour() {
		// The 10:30 message is exactly 30 minutes after 10:00 and is hidden, while 11:01 is 31
		// minutes after 10:30 and shows. Today's 08:00 shows with its date after yesterday's
		// messages, and 08:10 ten minutes later is hidden.
		assertEquals(Arrays.asList(YESTERDAY + " 10:00", "-", YESTERDAY + " 11:01", TODAY + " 08:00", "-"),
				labels(YESTERDAY + " 10:00:00", YESTERDAY + " 10:30:00", YESTERDAY + " 11:01:00",
						TODAY + " 08:00:00", TODAY + " 08:10:00"));
	}
}
