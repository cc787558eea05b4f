/*
 * Adapts DLNA renderer callbacks to a TVideoWidget: each control or query callback (pause, seek,
 * time, volume, mute, playing state) calls straight through to the wrapped widget and returns its
 * result unchanged. The media vid and url are not taken from the widget; they are plain fields the
 * caller sets with setVid and setUrl and are returned as they were stored.
 */
package cn.prisarex.tplayer.dlna;

import cn.prisarex.tplayer.lib.core.TVideoWidget;
import cn.prisarex.tplayer.lib.dlna.dmr.DmrFillDataListener;

public class DlnaPlayerImpl implements DmrFillDataListener {
	private TVideoWidget mTuziVideoWidget;

	/**
	 * Null until setVid is called, so onGetMediaVid returns null before that.
	 */
	private String vid;
	/**
	 * Null until setUrl is called; onGetMediaUrl returns it as stored.
	 */
	private String url;

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The widget is stored without a null check, so a null widget makes every forwarding callback
	 * throw NullPointerException.
	 */
	public DlnaPlayerImpl(TVideoWidget videoWidget) {
		mTuziVideoWidget = videoWidget;
	}

	@Override
	public void onPause() {
		mTuziVideoWidget.pause();
	}

	@Override
	public void onSeekTime(int seekTo) {
		mTuziVideoWidget.seekTo(seekTo);
	}

	@Override
	public int onGetTotalTime() {
		return mTuziVideoWidget.getDuration();
	}

	@Override
	public int onGetCurrentTime() {
		return mTuziVideoWidget.getCurrentPosition();
	}

	@Override
	public int onGetVolume() {
		return mTuziVideoWidget.getCurrentVolume();
	}

	@Override
	public void onSetVolume(int volume) {
		mTuziVideoWidget.setVolume(volume);
	}

	@Override
	public void onSetMute(boolean desiredMute) {
		mTuziVideoWidget.onSetMute(desiredMute);
	}

	@Override
	public boolean isPlaying() {
		return mTuziVideoWidget.isPlaying();
	}

	@Override
	public int onGetMaxVolume() {
		return mTuziVideoWidget.getMaxVolume();
	}

	@Override
	public String onGetMediaVid() {
		return vid;
	}

	@Override
	public String onGetMediaUrl() {
		return url;
	}

}
