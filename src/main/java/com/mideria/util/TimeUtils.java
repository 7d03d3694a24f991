/*
 * Parses server timestamps in yyyy-MM-dd HH:mm:ss form and derives display strings, weekdays,
 * same-day checks and minute differences. Each call builds a new SimpleDateFormat in the default
 * time zone. Text that cannot be parsed throws IllegalArgumentException, which carries the text.
 */
package com.mideria.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 服务器的时间都是 yyyy-MM-dd HH:mm:ss 格式的字符串
 */
public class TimeUtils {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static Date parse(String time) {
		try {
			return new SimpleDateFormat(FORMAT).parse(time);
		} catch (ParseException e) {
			throw new IllegalArgumentException(time, e);
		}
	}

	/**
	 * 日期所在周的 7 天，周一在前
	 */
	public static List<Date> dateToWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Steps back to Monday: Sunday (1) moves back 6 days, and any other day moves by MONDAY
		// minus its value, so Wednesday (4) moves back 2.
		calendar.add(Calendar.DATE, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
		List<Date> week = new ArrayList<Date>();
		for (int i = 0; i < 7; i++) {
			week.add(calendar.getTime());
			calendar.add(Calendar.DATE, 1);
		}
		return week;
	}

	/**
	 * 星期几：1 为周一，7 为周日
	 */
	public static int getDayOfWeek(String time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(parse(time));
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7; this shifts the count so Saturday 7
		// becomes 6 and Sunday becomes 7.
		return dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
	}

	public static String getHHmm(String time) {
		return new SimpleDateFormat("HH:mm").format(parse(time));
	}

	public static String parseyyyyMMddHHmm(String time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(parse(time));
	}

	public static boolean isToDay(String time) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Compares only the calendar date in the default time zone, so any time today matches.
		return day.format(parse(time)).equals(day.format(new Date()));
	}

	/**
	 * 两个时间相差的分钟数
	 */
	public static long getDValue(String time, String earlier) {
		// Integer division truncates toward zero, so 90 seconds gives 1, and an earlier first
		// argument gives a negative count.
		return (parse(time).getTime() - parse(earlier).getTime()) / (60 * 1000);
	}
}
