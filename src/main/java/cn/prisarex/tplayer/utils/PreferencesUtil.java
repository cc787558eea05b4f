/*
 * Lazily created singleton over the app's private "tplayer" preferences; init must run before set
 * or getInt.
 */
package cn.prisarex.tplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

	/**
	 * Created on the first getInstance call and kept for the process.
	 */
	private static PreferencesUtil instance;

	private SharedPreferences mPreferences;

	public static PreferencesUtil getInstance() {
		if (instance == null) {
			instance = new PreferencesUtil();
		}
		return instance;
	}

	public void init(Context ctx) {
		mPreferences = ctx.getSharedPreferences("tplayer", Context.MODE_PRIVATE);
	}

	public void set(String key, int value) {
		// commit writes synchronously before returning.
		mPreferences.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}
}
