/*
 * Checks course-name shortening: names of up to six characters stay whole, and a seven-character
 * name keeps its first five characters followed by an ellipsis.
 */
package com.mideria.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CourseNameUtilsTest {

	@Test
	public void namesLongerThanSixCharactersAreCut() {
		assertEquals("钢琴", CourseNameUtils.getShortName("钢琴"));
		assertEquals("少儿钢琴基础", CourseNameUtils.getShortName("少儿钢琴基础"));
		assertEquals("少儿素描基…", CourseNameUtils.getShortName("少儿素描基础班"));
	}
}
