/*
 * Adapts the platform MediaPlayer to the ITPlayer interface. The constructor creates one
 * MediaPlayer and registers this object for all seven of its callbacks. Each control method
 * forwards straight to that player. Each callback is raised again on the matching listener field
 * inherited from TBasePlayer, with this wrapper as the source, so listeners only ever see an
 * ITPlayer. Calls must follow MediaPlayer's state order (data source, prepare, then start, seek or
 * query), and after release the wrapper cannot be used again.
 */
package cn.prisarex.tplayer.lib.core;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

/**
 * ITPlayer on the platform MediaPlayer (the smart decoder). MediaPlayer's callbacks are passed on
 * to the TBasePlayer listeners with this player as the source.
 */
public class TMediaPlayer extends TBasePlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

	/**
	 * Created once per wrapper and never replaced, so a released TMediaPlayer has to be replaced
	 * by a new instance.
	 */
	private MediaPlayer mMediaPlayer;

	public TMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		// Each callback reads its listener field when the event arrives, so listeners set on
		// TBasePlayer after construction still receive events.
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnInfoListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	public void release() {
		mMediaPlayer.release();
	}

	public void reset() {
		mMediaPlayer.reset();
	}

	public void setAudioStreamType(int streamType) {
		mMediaPlayer.setAudioStreamType(streamType);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mMediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	/**
	 * A source that cannot be opened throws IllegalArgumentException, as MediaPlayer does for a
	 * bad argument.
	 */
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
		try {
			mMediaPlayer.setDataSource(context, uri, headers);
		} catch (IOException e) {
			// The checked IOException is wrapped unchecked so callers deal with one exception
			// type; TVideoView turns it into an error callback.
			throw new IllegalArgumentException(e);
		}
	}

	public void setDisplay(SurfaceHolder sh) {
		mMediaPlayer.setDisplay(sh);
	}

	public void start() {
		mMediaPlayer.start();
	}

	public void pause() {
		mMediaPlayer.pause();
	}

	public void prepareAsync() {
		mMediaPlayer.prepareAsync();
	}

	public void stop() {
		mMediaPlayer.stop();
	}

	public void seekTo(int seek) {
		mMediaPlayer.seekTo(seek);
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	public int getVideoWidth() {
		return mMediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mMediaPlayer.getVideoHeight();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	/**
	 * With no info listener, false is returned, telling MediaPlayer the info was not handled.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
	}

	/**
	 * Returning false, with no error listener or one that declines, lets MediaPlayer go on to call
	 * onCompletion, as the platform does for an unhandled error.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
	}
}
