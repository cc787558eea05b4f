/*
 * Reads the app's own package data: its version code, manifest meta-data values, and an install
 * intent for an APK file.
 */
package cn.prisarex.tplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class PackageUtils {

	/** 渠道名（清单meta-data UMENG_CHANNEL），没有时为空串 */
	public static String getCHANNEL(Context ctx) {
		Object channel = getMetaData(ctx).get("UMENG_CHANNEL");
		// toString lets a numeric meta-data value be returned as text too.
		return channel == null ? "" : channel.toString();
	}

	/** 版本号，取不到时为0 */
	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** SVN号（清单meta-data SVN_CODE），没有时为0 */
	public static int getSVNCode(Context ctx) {
		// Bundle.getInt gives 0 when the key is missing or does not hold an int.
		return getMetaData(ctx).getInt("SVN_CODE");
	}

	/** 安装apk */
	public static void installApk(Context ctx, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Needed because ctx may be a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	private static Bundle getMetaData(Context ctx) {
		try {
			Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (metaData != null) {
				return metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// An empty Bundle on any failure lets the getters read keys without null checks.
		return new Bundle();
	}
}
