/*
 * Formats the current time with the given pattern in the default locale and time zone.
 */
package cn.prisarex.tplayer.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
