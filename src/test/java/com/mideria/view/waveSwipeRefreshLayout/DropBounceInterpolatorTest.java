/*
 * Pins the output of DropBounceInterpolator.getInterpolation at six fixed inputs between 0 and
 * 0.9, each checked to within 1e-6, with four of those inputs expected to give zero.
 */
package com.mideria.view.waveSwipeRefreshLayout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DropBounceInterpolatorTest {

	@Test
	public void dropsThenBouncesAndRestsElsewhere() {
		DropBounceInterpolator interpolator = new DropBounceInterpolator();
		assertEquals(0.6f, interpolator.getInterpolation(0.125f), 1e-6);
		assertEquals(0f, interpolator.getInterpolation(0f), 1e-6);
		assertEquals(0f, interpolator.getInterpolation(0.4f), 1e-6);
		assertEquals(0.3f, interpolator.getInterpolation(0.625f), 1e-6);
		assertEquals(0f, interpolator.getInterpolation(0.5f), 1e-6);
		assertEquals(0f, interpolator.getInterpolation(0.9f), 1e-6);
	}
}
