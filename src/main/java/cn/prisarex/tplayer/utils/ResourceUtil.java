/*
 * Reads string resources from a Context; the varargs form fills format arguments.
 */
package cn.prisarex.tplayer.utils;

import android.content.Context;

public class ResourceUtil {

	public static String getResStr(Context ctx, int resId) {
		return ctx.getString(resId);
	}

	/** 带格式参数的字符串 */
	public static String getResStr(Context ctx, int resId, Object... args) {
		return ctx.getString(resId, args);
	}
}
