/*
 * Tests the feedback page, reached through the third tab of the main screen, against the local
 * school server started by AppTestBase. The first test checks that teacher and organisation
 * comments are each sent with their own score and that incomplete sends are refused. The second
 * checks that nothing is sent without a network and that the page's right icon opens
 * PeopleActivity.
 */
package com.mideria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.mideria.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest extends AppTestBase {

	/**
	 * Clicks a submit button and runs the main looper until the worker thread answers with a
	 * toast, then returns its text. Resetting first keeps an older toast from ending the wait
	 * early.
	 */
	private static String submit(MainActivity main, int button) {
		ShadowToast.reset();
		main.findViewById(button).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ratedCommentsOnTheTeacherAndTheOrganisationAreStored() {
		MainActivity main = openMain();
		main.findViewById(R.id.id_indicator_three).performClick();
		// With nothing entered yet, the send is refused and the server stores nothing.
		assertEquals("提交评论失败！", submit(main, R.id.teacher_sure));
		assertTrue(server.feedback().isEmpty());

		// each has its own rating, cleared with its buttons once sent
		main.findViewById(R.id.good_reputation).performClick();
		main.findViewById(R.id.bad).performClick();
		((EditText) main.findViewById(R.id.teacher_evaluated)).setText("备课认真");
		assertEquals("评论提交成功！", submit(main, R.id.teacher_sure));
		// A second send fails because the first success cleared the teacher rating and text.
		assertEquals("提交评论失败！", submit(main, R.id.teacher_sure));
		((EditText) main.findViewById(R.id.organization_evaluated)).setText("教室太冷");
		assertEquals("评论提交成功！", submit(main, R.id.organization_sure));

		// Only the two successful sends reach the server; the refused ones add no entries.
		assertEquals(2, server.feedback().size());
		Map<String, String> teacher = server.feedback().get(0);
		assertEquals("5", teacher.get("score"));
		assertEquals("备课认真", teacher.get("remark"));
		assertEquals("32", teacher.get("company"));
		Map<String, String> organisation = server.feedback().get(1);
		// The expected scores tie each button to its form: good_reputation gives the teacher 5 and
		// bad gives the organisation 1.
		assertEquals("1", organisation.get("score"));
		assertEquals("0", organisation.get("teacher"));
		assertEquals("教室太冷", organisation.get("remark"));
	}

	@Test
	public void withoutANetworkNothingIsSentAndTheIconOpensTheMyPage() {
		MainActivity main = openMain();
		main.findViewById(R.id.id_indicator_three).performClick();
		main.findViewById(R.id.medium).performClick();
		// With no active network the page's connectivity check fails, so it answers at once with a
		// toast and the test does not need to wait.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		main.findViewById(R.id.organization_sure).performClick();
		assertEquals("亲，网络没有连接，此功能无法使用，请打开网络", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback().isEmpty());

		// im_right is looked up in the feedback page's own view, so only that page is clicked
		// while all three pages are attached.
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			if (page instanceof FeedbackFragment) {
				page.getView().findViewById(R.id.im_right).performClick();
			}
		}
		assertEquals(PeopleActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
