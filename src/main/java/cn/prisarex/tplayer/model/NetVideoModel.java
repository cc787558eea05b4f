/*
 * Mutable holder for one network video entry: identifiers, a URL and a source name, plus one
 * string map per dialect. Fields are public and also have setters. The map getters return the live
 * maps, so callers fill them in place.
 */
package cn.prisarex.tplayer.model;

import cn.prisarex.tplayer.utils.LogUtil;

import java.util.HashMap;

/**
 * 网络视频Model
 */
public class NetVideoModel {
	public String sid;
	public String svid;
	public String cid;
	public String vid;
	public String num;
	public String url;

	public String sourceName;

	/** 粤语 */
	public HashMap<String, String> cantonese = new HashMap<String, String>();
	/** 国语 */
	public HashMap<String, String> mandarin = new HashMap<String, String>();

	public HashMap<String, String> getCantonese() {
		return cantonese;
	}

	public HashMap<String, String> getMandarin() {
		return mandarin;
	}

	/**
	 * Logs the source name under tag "s" on every call, including implicit calls from string
	 * concatenation. It then returns Object's default identity string.
	 */
	@Override
	public String toString() {
		LogUtil.i("s", "sourceName:" + getSourceName());
		return super.toString();
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSvid(String svid) {
		this.svid = svid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

}
