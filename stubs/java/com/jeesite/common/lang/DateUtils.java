// Stand-in for the missing framework (com.jeesite): written from this project's callers.
package com.jeesite.common.lang;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

/** Date helpers: those of commons-lang3 ({@code addDays}, ...), plus formatting to text. */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	/** The date as yyyy-MM-dd; an empty string for no date. */
	public static String formatDate(Date date) {
		return formatDate(date, DEFAULT_PATTERN);
	}

	/** The date in the given pattern (yyyy-MM-dd when blank); an empty string for no date. */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return DateFormatUtils.format(date, StringUtils.isBlank(pattern) ? DEFAULT_PATTERN : pattern);
	}

	/** The current date and time in the given pattern. */
	public static String getDate(String pattern) {
		return formatDate(new Date(), pattern);
	}
}
