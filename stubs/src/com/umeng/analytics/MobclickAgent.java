package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics service's MobclickAgent: an analytics service that cannot be had
 * here. It only keeps the calls the app makes; nothing is counted or sent.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
