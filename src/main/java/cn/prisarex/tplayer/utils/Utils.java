/*
 * Shows short toasts and percent-encodes only the characters a URL cannot carry as they are.
 */
package cn.prisarex.tplayer.utils;

import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

	public static void showToast(Context ctx, String text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	/** 只编码URL不能直接带的字符（非ASCII、空格），保留URL结构 */
	public static String urlEncode(String url, String charset) throws UnsupportedEncodingException {
		// Example in UTF-8: "a b/中" gives "a%20b/%E4%B8%AD", keeping '/' and all other ASCII.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == ' ') {
				// URLEncoder would write '+' for a space, so spaces are handled here.
				sb.append("%20");
			} else if (c > 127) {
				// 代理对一起编码
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				sb.append(URLEncoder.encode(url.substring(i, end), charset));
				// Moves past the low surrogate already encoded with its pair.
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
