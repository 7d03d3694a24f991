/*
 * Shortens course names for the table: a 7-character name keeps its first 5 characters plus an
 * ellipsis, 6 characters in all.
 */
package com.mideria.util;

public class CourseNameUtils {

	private static final int MAX_LENGTH = 6;

	/**
	 * 课表格子里显示的课程名：超过 6 个字时取前 5 个字加省略号
	 */
	public static String getShortName(String name) {
		if (name.length() <= MAX_LENGTH) {
			return name;
		}
		return name.substring(0, MAX_LENGTH - 1) + "…";
	}
}
