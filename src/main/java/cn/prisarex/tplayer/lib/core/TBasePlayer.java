/*
 * Abstract base that implements all seven listener setters of ITPlayer by storing each listener in
 * a protected field, leaving the playback methods to subclasses, which can read these fields to
 * report events. Each setter replaces any earlier listener, so only one listener per event type is
 * held, and passing null clears it.
 */
package cn.prisarex.tplayer.lib.core;

public abstract class TBasePlayer implements ITPlayer {

	/**
	 * Every listener field starts null and stays null until its setter is called, so a subclass
	 * must null-check a field before invoking it.
	 */
	protected OnPreparedListener mOnPreparedListener;

	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	protected OnSeekCompleteListener mOnSeekCompleteListener;

	protected OnBufferingUpdateListener mOnBufferingUpdateListener;

	protected OnCompletionListener mOnCompletionListener;

	protected OnInfoListener mOnInfoListener;

	protected OnErrorListener mOnErrorListener;

	public void setOnSeekCompleteListener(
			OnSeekCompleteListener onSeekCompleteListener) {
		mOnSeekCompleteListener = onSeekCompleteListener;
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mOnVideoSizeChangedListener = onVideoSizeChangedListener;
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		mOnCompletionListener = onCompletionListener;
	}

	public void setOnErrorListener(OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	public void setOnInfoListener(OnInfoListener onInfoListener) {
		mOnInfoListener = onInfoListener;
	}

	public void setOnBufferingUpdateListener(
			OnBufferingUpdateListener onBufferingUpdateListener) {
		mOnBufferingUpdateListener = onBufferingUpdateListener;
	}


}
