/*
 * Common base for the player's activities: it applies a window flag on creation, reports resume
 * and pause to an analytics agent, and offers static launch helpers plus string-resource toasts.
 */
package cn.prisarex.tplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.prisarex.tplayer.utils.ResourceUtil;
import cn.prisarex.tplayer.utils.Utils;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	public static void start(Context ctx, Class<?> cls) {
		start(ctx, cls, null);
	}

	/**
	 * Copies baseIntent so its extras reach the target. setFlags then replaces any flags it
	 * carried with FLAG_ACTIVITY_NEW_TASK, which lets a non-activity context such as a service
	 * start the activity.
	 */
	public static void start(Context ctx, Class<?> cls, Intent baseIntent) {
		Intent intent;
		if (baseIntent == null) {
			intent = new Intent();
		} else {
			intent = new Intent(baseIntent);
		}
		intent.setClass(ctx, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configActivity();
	}

	private void configActivity() {
		// The flag is looked up by reflection. Where the field does not exist, the exception is
		// swallowed and the window keeps its flags.
		try {
			getWindow().addFlags(
					WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY")
							.getInt(null));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// for UMENG
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// for UMENG
		MobclickAgent.onPause(this);
	}

	public void showToast(int strRes) {
		Utils.showToast(BaseActivity.this, getResStr(strRes));
	}
	
	public String getResStr(int strRes) {
		return ResourceUtil.getResStr(BaseActivity.this, strRes);
	}

}
