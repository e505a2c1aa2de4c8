/*
 * Static date helpers built on SimpleDateFormat and a Calendar in the default time zone. They
 * cover formatting and parsing with fixed day and second patterns, field arithmetic, day and month
 * boundaries, and weekday lookups. They also build a Sunday-to-Saturday month grid that
 * genWeekDayStrPartsWithoutCloseWeekDay splits into bookable ranges. Each call makes its own
 * formatter or Calendar, so calls share no mutable state.
 */
package com.dralara.kjg.web.sys.utils;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具类：格式化、解析、加减、月历区间等，全部为静态方法
 */
public class DateUtils {

	private static final String DAY_PATTERN = "yyyy-MM-dd";

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * 按格式输出日期，日期为空时返回空串
	 */
	public static String formatDate(Date date, String pattern) {
		if (null == date) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按格式解析日期，字符串为空或不合格式时返回null
	 */
	public static Date parseStrToDate(String str, String pattern) {
		if (null == str || str.trim().isEmpty()) {
			return null;
		}
		try {
			// SimpleDateFormat is lenient and need not consume the whole string, so an
			// out-of-range day rolls into the next month and trailing text after a match is
			// ignored.
			return new SimpleDateFormat(pattern).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 毫秒时间戳转日期（精确到秒）
	 */
	public static Date praseLongToDate(long ms) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(TIME_PATTERN);
		// Formatting to the second and parsing back drops the milliseconds; for example, a time
		// ending in .999 comes back ending in .000.
		return sdf.parse(sdf.format(new Date(ms)));
	}

	/**
	 * 当前时间的秒数，带三位毫秒小数，如 "1700000000.123"（设备同步时间戳格式）
	 */
	public static String getMillsSecondsDouble() {
		// valueOf(ms, 3) moves the decimal point three places without floating-point rounding, so
		// 1700000000123 becomes 1700000000.123.
		return BigDecimal.valueOf(System.currentTimeMillis(), 3).toPlainString();
	}

	/**
	 * 今天零点，格式 yyyy-MM-dd 00:00:00
	 */
	public static String getStartTime() {
		return formatDate(new Date(), DAY_PATTERN) + " 00:00:00";
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTime() {
		return formatDate(new Date(), TIME_PATTERN);
	}

	/**
	 * 向前推若干天（负数则向后）
	 */
	public static Date getPushForwardDate(Date date, int days) {
		// Negates days, so 3 moves three days earlier and -3 three days later.
		return add(date, Calendar.DAY_OF_MONTH, -days);
	}

	public static Date addYears(Date date, int years) {
		return add(date, Calendar.YEAR, years);
	}

	public static Date addDays(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addHours(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date addMinutes(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	public static Date addSeconds(Date date, int seconds) {
		return add(date, Calendar.SECOND, seconds);
	}

	/**
	 * Calendar.add carries into larger fields, so one day after the 31st is the 1st of the next
	 * month; a null date throws NullPointerException in setTime.
	 */
	private static Date add(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * 两个时间相差的分钟数（end - start）
	 */
	public static Integer dateDiffMin(Date start, Date end) {
		// Integer division truncates toward zero, so 119 seconds gives 1 and -90 seconds gives -1.
		return (int) ((end.getTime() - start.getTime()) / 60000);
	}

	/**
	 * 当天 00:00:00
	 */
	public static Date getOfDayFirst(Date date) {
		return dayTime(date, 0, 0, 0);
	}

	/**
	 * 当天 23:59:59
	 */
	public static Date getOfDayLast(Date date) {
		return dayTime(date, 23, 59, 59);
	}

	/**
	 * 考勤查询的截止时间：所选日期的 23:59:59
	 */
	public static Date getAttendanceTime(Date date) {
		return getOfDayLast(date);
	}

	/**
	 * 月度页面默认区间的最后时刻：所给日期（通常为今天）的 23:59:59
	 */
	public static Date getPageDayLast(Date date) {
		return getOfDayLast(date);
	}

	/**
	 * 当月第一天 00:00:00
	 */
	public static Date getFirstDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getOfDayFirst(date));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/**
	 * 当月最后一天 23:59:59
	 */
	public static Date getLastDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(getOfDayLast(date));
		// The day is set after the time so 23:59:59 is kept; getActualMaximum yields 28 to 31
		// depending on the month.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	private static Date dayTime(Date date, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		// Milliseconds are zeroed so two boundaries of the same day compare equal.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 星期几：1=星期日 … 7=星期六（同 Calendar.DAY_OF_WEEK）
	 */
	public static int getDayOfWeek(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * yyyy-MM-dd 字符串对应的星期名称，如 "星期一"
	 */
	public static String dateToWeek(String dateStr) {
		Date d = parseStrToDate(dateStr, DAY_PATTERN);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes WEEK_NAMES; an
		// unparseable string gives an empty name.
		return null == d ? "" : WEEK_NAMES[getDayOfWeek(d) - 1];
	}

	/**
	 * yyyy-MM-dd 字符串加减天数
	 */
	public static String dateStrAdd(String dateStr, int days) {
		// An unparseable string gives a null date, which makes addDays throw NullPointerException.
		return formatDate(addDays(parseStrToDate(dateStr, DAY_PATTERN), days), DAY_PATTERN);
	}

	/**
	 * 两个 yyyy-MM-dd 字符串相差的天数（to - from）
	 */
	public static int dateStrDiff(String from, String to) {
		long diff = parseStrToDate(to, DAY_PATTERN).getTime() - parseStrToDate(from, DAY_PATTERN).getTime();
		// Rounding instead of truncating absorbs an hour gained or lost at a daylight-saving
		// change, so a 23-hour span still counts as 1 day.
		return (int) Math.round(diff / 86400000.0);
	}

	/**
	 * 截止到 endDate 的最近 days 天的日期串（yyyy-MM-dd），由早到晚
	 */
	public static List<String> generateNearlyDateString(Date endDate, int days) {
		List<String> list = new ArrayList<>();
		// i counts down from days-1 to 0, so the list runs from earliest to endDate. For example,
		// days 3 gives endDate-2, endDate-1 and endDate; days of 0 or less gives an empty list.
		for (int i = days - 1; i >= 0; i--) {
			list.add(formatDate(addDays(endDate, -i), DAY_PATTERN));
		}
		return list;
	}

	/**
	 * 日期所在月的月历区间：begin 为含当月1日那一周的星期日，end 为含当月最后一天那一周的星期六
	 */
	public static JSONObject genMonthParts(Date date) {
		Date first = getFirstDayOfMonth(date);
		// The last day is reset to midnight so stepping whole days from begin lands exactly on
		// end.
		Date last = getOfDayFirst(getLastDayOfMonth(date));
		JSONObject json = new JSONObject();
		// 1 - weekday steps back to Sunday: a first on a Wednesday (4) moves back 3 days, and a
		// first on a Sunday stays.
		json.put("begin", addDays(first, 1 - getDayOfWeek(first)));
		// 7 - weekday steps forward to Saturday: a last day on a Thursday (5) moves ahead 2 days.
		json.put("end", addDays(last, 7 - getDayOfWeek(last)));
		return json;
	}

	/**
	 * 日期所在月历区间内的可预定时间段：跳过休馆的星期（closeWeekDay，取值同 getDayOfWeek）和删除的日期，
	 * 连续的开放日合为一段 {开始日, 结束日+1}（结束不含），日期均为 yyyy-MM-dd
	 */
	public static List<String[]> genWeekDayStrPartsWithoutCloseWeekDay(Date date, int closeWeekDay, String[] delDates) {
		JSONObject range = genMonthParts(date);
		Date end = range.getDate("end");
		List<String> dels = null == delDates ? new ArrayList<>() : Arrays.asList(delDates);
		List<String[]> parts = new ArrayList<>();
		String partStart = null;
		for (Date d = range.getDate("begin"); !d.after(end); d = addDays(d, 1)) {
			String dStr = formatDate(d, DAY_PATTERN);
			// closeWeekDay uses getDayOfWeek numbering, so 2 closes Mondays and a value outside 1
			// to 7 closes none.
			boolean open = getDayOfWeek(d) != closeWeekDay && !dels.contains(dStr);
			if (open && null == partStart) {
				partStart = dStr;
			} else if (!open && null != partStart) {
				// The first closed day is the exclusive end. For a Sunday-to-Saturday grid with
				// Monday closed, this gives [Sun, Mon] here and later [Tue, following Sun].
				parts.add(new String[]{partStart, dStr});
				partStart = null;
			}
		}
		// A run still open at the grid end closes at the day after end.
		if (null != partStart) {
			parts.add(new String[]{partStart, formatDate(addDays(end, 1), DAY_PATTERN)});
		}
		return parts;
	}

	/**
	 * 分钟数转为 "X小时Y分"
	 */
	public static String intToHourMin(Integer minutes) {
		if (null == minutes) {
			return "";
		}
		// Uses integer division and remainder, so 135 gives 2小时15分 and -65 gives -1小时-5分.
		return minutes / 60 + "小时" + minutes % 60 + "分";
	}
}
