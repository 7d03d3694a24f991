/*
 * Tests the date helpers with fixed day strings. dateToWeek gives the seven dates of the
 * Monday-to-Sunday week that holds a day, even across a year end. getDayOfWeek numbers Monday 1
 * through Sunday 7. getDValue gives the first time minus the second in minutes. Two formatters cut
 * a full timestamp down to hours and minutes. week turns the returned dates into day strings, so
 * whole weeks compare as lists.
 */
package com.mideria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeUtilsTest {

	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	private static List<String> week(String day) throws Exception {
		List<String> week = new ArrayList<String>();
		for (Date date : TimeUtils.dateToWeek(DAY.parse(day))) {
			week.add(DAY.format(date));
		}
		return week;
	}

	@Test
	public void weekRunsMondayToSundayWhicheverDayItIsAskedFor() throws Exception {
		List<String> week = week("2026-12-16");
		assertEquals(7, week.size());
		assertEquals("2026-12-14", week.get(0));
		assertEquals("2026-12-20", week.get(6));
		// Asking with the Monday or the Sunday itself gives the same seven days as asking with the
		// Wednesday.
		assertEquals(week, week("2026-12-14"));
		assertEquals(week, week("2026-12-20"));
		// A day late in a week that spans the year end maps back to a Monday in the earlier year.
		assertEquals("2026-12-28", week("2027-01-01").get(0));
	}

	@Test
	public void dayOfWeekCountsFromMonday() {
		assertEquals(1, TimeUtils.getDayOfWeek("2026-12-14 09:00:00"));
		assertEquals(6, TimeUtils.getDayOfWeek("2026-12-19 09:00:00"));
		assertEquals(7, TimeUtils.getDayOfWeek("2026-12-20 23:59:59"));
	}

	@Test
	public void todayMinutesAndShortForms() {
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertTrue(TimeUtils.isToDay(time.format(new Date())));
		assertFalse(TimeUtils.isToDay(time.format(new Date(System.currentTimeMillis() - 86400000L))));
		// From 09:29 to 10:00 is 31 minutes, and a whole day later gives 24 × 60 = 1440.
		assertEquals(31, TimeUtils.getDValue("2026-12-14 10:00:00", "2026-12-14 09:29:00"));
		assertEquals(1440, TimeUtils.getDValue("2026-12-15 09:00:00", "2026-12-14 09:00:00"));
		assertEquals("09:05", TimeUtils.getHHmm("2026-12-14 09:05:30"));
		// Seconds are dropped, while the date and the 24-hour time are kept.
		assertEquals("2026-12-14 19:05", TimeUtils.parseyyyyMMddHHmm("2026-12-14 19:05:30"));
	}

}
