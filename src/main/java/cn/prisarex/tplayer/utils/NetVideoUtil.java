/*
 * Runs as its own thread: run makes one blocking HTTP GET and posts the parsed sources, so it has
 * to be launched with start() to keep the request off the caller's thread.
 */
package cn.prisarex.tplayer.utils;

import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.eventbus.NetVideoPlayeEvent;
import cn.prisarex.tplayer.model.NetVideoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 根据vid和集数在后台向视频服务查询播放地址，结果以NetVideoPlayeEvent发出（失败时为null）。
 * 应答为JSON数组，每项一个片源：{"sid","svid","cid","vid","num","url","sourceName",
 * "mandarin":{"HD","SD","Smooth"},"cantonese":{"HD","SD","Smooth"}}
 */
public class NetVideoUtil extends Thread {

	/** 视频服务地址 */
	public static final String VIDEO_URL = "http://video.example/video?vid={vid}&num={num}";

	private String mVid;
	private String mNum;

	public NetVideoUtil(String vid, String num) {
		mVid = vid;
		mNum = num;
	}

	@Override
	public void run() {
		App.postEvent(new NetVideoPlayeEvent(getNetVideoList()));
	}

	private List<NetVideoModel> getNetVideoList() {
		HttpURLConnection conn = null;
		try {
			// Both values are URL-encoded into the {vid} and {num} placeholders of VIDEO_URL.
			String url = VIDEO_URL.replace("{vid}", URLEncoder.encode(mVid, "utf-8")).replace("{num}",
					URLEncoder.encode(mNum, "utf-8"));
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives null, the same result as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// The whole body is buffered before parsing, since JSONArray needs the complete text.
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			JSONArray ja = new JSONArray(bos.toString("utf-8"));
			List<NetVideoModel> list = new ArrayList<NetVideoModel>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				NetVideoModel model = new NetVideoModel();
				// optString yields "" for a missing key, so an absent field never stops parsing.
				model.setSid(jo.optString("sid"));
				model.setSvid(jo.optString("svid"));
				model.setCid(jo.optString("cid"));
				model.setVid(jo.optString("vid"));
				model.setNum(jo.optString("num"));
				model.setUrl(jo.optString("url"));
				model.setSourceName(jo.optString("sourceName"));
				readQualities(jo.optJSONObject("mandarin"), model.getMandarin());
				readQualities(jo.optJSONObject("cantonese"), model.getCantonese());
				list.add(model);
			}
			return list;
		} catch (Exception e) {
			// Any network or JSON exception is printed and becomes null; an empty array gives an
			// empty list rather than null.
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early return on a bad status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies every key of the quality object into the given map; a missing object leaves the map
	 * as it was.
	 */
	private static void readQualities(JSONObject jo, HashMap<String, String> map) {
		if (jo == null) {
			return;
		}
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jo.optString(key));
		}
	}
}
