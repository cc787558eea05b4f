/*
 * Holds an app update or download descriptor parsed from a JSON string. The constructor reads the
 * keys it knows and leaves any absent key null. The boolean accessors treat only the exact string
 * "1" as true.
 */
package cn.prisarex.tplayer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDownloadJsonModel {
	private String updateOrCanDownload;/* 1可更新或可下载 */
	private String desc;/* 更新或可下载描述 */
	private String url;/* 更新或可下载地址 */
	private String vname;/* 版本名字 */
	private String vcode;/* 版本号 */
	private String md5;/* md5 */
	private String e_update; /* 是否强制更新 */

	public String getUrl() {
		return url;
	}

	public String getVname() {
		return vname;
	}

	public String getMd5() {
		return md5;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Backed by the "f" key; null, "0" and "true" all give false.
	 */
	public boolean isUpdateOrCanDownload() {
		return "1".equals(updateOrCanDownload);
	}

	public boolean isMustUpdate() {
		return "1".equals(e_update);
	}

	public AppDownloadJsonModel() {
	}

	/**
	 * Null or blank input builds an empty model without parsing. A JSONException is printed and
	 * swallowed, so malformed input also yields a model whose unread fields are null, while keys
	 * read before the failure keep their values.
	 */
	public AppDownloadJsonModel(String strJson) {
		if (strJson != null && strJson.trim().length() != 0) {
			JSONObject jo;
			try {
				jo = new JSONObject(strJson);
				if (jo.has("f")) {
					this.updateOrCanDownload = jo.getString("f");
				}
				if (jo.has("desc")) {
					this.desc = jo.getString("desc");
				}
				if (jo.has("url")) {
					this.url = jo.getString("url");
				}
				if (jo.has("vname")) {
					this.vname = jo.getString("vname");
				}
				if (jo.has("vcode")) {
					this.vcode = jo.getString("vcode");
				}
				if (jo.has("md5")) {
					this.md5 = jo.getString("md5");
				}
				if (jo.has("e_update")) {
					this.e_update = jo.getString("e_update");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public String toString() {
		// Labels updateOrCanDownload as f, matching its JSON key.
		return "AppDownloadJsonModel [f=" + updateOrCanDownload + ", url=" + url
				+ ", vname=" + vname + ", vcode=" + vcode + ", md5=" + md5
				+ ", e_update=" + e_update + ", desc=" + desc + "]";
	}
	
	
}
