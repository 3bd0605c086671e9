package cn.peltetia.aresbook.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's time strings for display, and the current time for form fields.
 *
 * Accepted input: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", or a string of
 * digits holding milliseconds since the epoch. Input in any other form is returned unchanged.
 */
public class TimeFormat {

	private static final String[] INPUT_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd" };

	/** e.g. "2016-05-04". */
	public static String formatToYMD(String time) {
		return format(time, "yyyy-MM-dd");
	}

	/** Time of day, e.g. "19:30:00". */
	public static String formatToHms(String time) {
		return format(time, "HH:mm:ss");
	}

	/** Weekday and date, e.g. "星期三 2016-05-04". */
	public static String formatToWYMD(String time) {
		return format(time, "EEEE yyyy-MM-dd");
	}

	/** e.g. "05-04 19:30". */
	public static String formatToMDHM(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/** Now as "yyyy-MM-dd HH:mm", the form the date-time picker fills in. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** Now with month and day unpadded, e.g. "2016-5-4 19:30". */
	public static String getCurrentTimeSimpleMonth() {
		return new SimpleDateFormat("yyyy-M-d HH:mm", Locale.CHINA).format(new Date());
	}

	private static String format(String time, String outPattern) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat(outPattern, Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		String s = time.trim();
		if (s.length() > 0 && s.matches("\\d+")) {
			return new Date(Long.parseLong(s));
		}
		for (String pattern : INPUT_PATTERNS) {
			SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.CHINA);
			in.setLenient(false);
			try {
				return in.parse(s);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
