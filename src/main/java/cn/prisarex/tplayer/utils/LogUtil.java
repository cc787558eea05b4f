/*
 * Wraps Android Log: i logs under the caller's tag, e always under the fixed TAG.
 */
package cn.prisarex.tplayer.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "TPlayer";

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
