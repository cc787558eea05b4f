/*
 * Plays a video on this SurfaceView through a TMediaPlayer and sizes the view to a chosen ratio.
 * setVideoPath builds a fresh player and starts asynchronous preparation. A start or seek made
 * before onPrepared is stored in fields that onPrepared applies, and pause, release or an error
 * clears them. Surface callbacks attach and detach the display, and video size reports feed
 * onMeasure, which picks a fixed size, a fill of the parent or a ratio fitted inside it.
 */
package cn.prisarex.tplayer.lib.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 智能解码：在SurfaceView上通过ITPlayer(TMediaPlayer)播放。start() before preparation plays once
 * prepared; a seek before preparation is made once prepared.
 */
public class TVideoView extends SurfaceView implements SurfaceHolder.Callback,
		ITPlayer.OnPreparedListener, ITPlayer.OnErrorListener, ITPlayer.OnCompletionListener,
		ITPlayer.OnBufferingUpdateListener, ITPlayer.OnVideoSizeChangedListener {

	/** Aspect values: 0 fills the parent, below 0 uses the video's own ratio. */
	private static final float ASPECT_FULL_SCREEN = 0f;
	private static final float ASPECT_VIDEO = -1f;

	/**
	 * Null until setVideoPath and again after stop; the queries reach it only while isPrepared is
	 * true.
	 */
	private ITPlayer mPlayer;
	private SurfaceHolder mSurfaceHolder;
	private VideoViewListener mListener;
	/**
	 * True only from onPrepared until the next error or release; until then the queries return 0
	 * or false.
	 */
	private boolean isPrepared = false;
	private boolean isStartWhenPrepared = false;
	/**
	 * Pending seek in ms; 0 means none, and only the last call before preparation is kept.
	 */
	private int mSeekWhenPrepared = 0;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private float mAspect = ASPECT_VIDEO;
	// setDimeension(w, h): a fixed size, 0 when unset
	private int mFixedWidth = 0;
	private int mFixedHeight = 0;

	/**
	 * 播放事件回调，子类可覆盖各方法并通过super调用默认处理
	 */
	public static class VideoViewListener {
		public void onPrepared(ITPlayer player) {
		}

		/**
		 * Returns true: the error is handled.
		 */
		public boolean onError(ITPlayer player, int frameworkErr, int playerErr) {
			return true;
		}

		public void onCompletion(ITPlayer player) {
		}

		public void onBufferingUpdate(ITPlayer player, int percent) {
		}
	}

	public TVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setListener(VideoViewListener listener) {
		mListener = listener;
	}

	public void setVideoPath(String path) {
		// Releasing first also drops a start or seek queued for the previous video.
		releasePlayer();
		mPlayer = new TMediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnVideoSizeChangedListener(this);
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mPlayer.setDataSource(getContext(), Uri.parse(path), null);
		} catch (IllegalArgumentException e) {
			// A source that cannot be opened is reported as a playback error
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			// No prepare is started, so isPrepared stays false and the view stays idle until
			// another path is set.
			return;
		}
		if (mSurfaceHolder != null) {
			mPlayer.setDisplay(mSurfaceHolder);
		}
		mPlayer.prepareAsync();
	}

	public void start() {
		if (isPrepared) {
			mPlayer.start();
		}
		// Set even when already prepared, so the flag always records whether playback is wanted.
		isStartWhenPrepared = true;
	}

	public void pause() {
		if (isPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		isStartWhenPrepared = false;
	}

	public void stop() {
		releasePlayer();
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		isPrepared = false;
		isStartWhenPrepared = false;
		mSeekWhenPrepared = 0;
	}

	public boolean isPlaying() {
		return isPrepared && mPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return isPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return isPrepared ? mPlayer.getDuration() : 0;
	}

	public void seekTo(int position) {
		if (isPrepared) {
			mPlayer.seekTo(position);
		} else {
			mSeekWhenPrepared = position;
		}
	}

	/**
	 * 按视频本身的比例最大化显示
	 */
	public void setDimeensionVideoBigest() {
		setAspect(ASPECT_VIDEO);
	}

	/**
	 * 铺满全屏
	 */
	public void setDimeensionFullScreen() {
		setAspect(ASPECT_FULL_SCREEN);
	}

	public void setDimeensionTo16_9() {
		setAspect(16f / 9f);
	}

	public void setDimeensionTo4_3() {
		setAspect(4f / 3f);
	}

	public void setDimeensionTo1_1() {
		setAspect(1f);
	}

	/**
	 * Both values must be above 0 for onMeasure to use them; setDimeension(0, 0) returns to the
	 * current aspect.
	 */
	public void setDimeension(int width, int height) {
		mFixedWidth = width;
		mFixedHeight = height;
		requestLayout();
	}

	private void setAspect(float aspect) {
		mAspect = aspect;
		mFixedWidth = 0;
		mFixedHeight = 0;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mFixedWidth > 0 && mFixedHeight > 0) {
			width = mFixedWidth;
			height = mFixedHeight;
		} else {
			float aspect = mAspect;
			if (aspect < 0) {
				// Without a known video size the video fills the parent
				aspect = (mVideoWidth > 0 && mVideoHeight > 0) ? (float) mVideoWidth / mVideoHeight
						: ASPECT_FULL_SCREEN;
			}
			// Fit the ratio inside the parent; the widget centres it
			if (aspect > 0 && width > 0 && height > 0) {
				// Example: a 1920x1080 parent with aspect 4/3 has 1.78 > 1.33, so width becomes
				// 1080 * 4/3 = 1440; a 1080x1920 parent with a 16/9 video keeps width 1080 and
				// gets height 1080 / 1.78 = 607.
				if ((float) width / height > aspect) {
					width = (int) (height * aspect);
				} else {
					height = (int) (width / aspect);
				}
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void onPrepared(ITPlayer player) {
		isPrepared = true;
		// Read here as well as in onVideoSizeChanged so the first layout after preparation already
		// has the video ratio.
		mVideoWidth = player.getVideoWidth();
		mVideoHeight = player.getVideoHeight();
		requestLayout();
		// The seek is made before start so playback begins at the stored position.
		if (mSeekWhenPrepared > 0) {
			player.seekTo(mSeekWhenPrepared);
			mSeekWhenPrepared = 0;
		}
		if (isStartWhenPrepared) {
			player.start();
		}
		if (mListener != null) {
			mListener.onPrepared(player);
		}
	}

	@Override
	public boolean onError(ITPlayer player, int what, int extra) {
		// Clearing both flags makes the queries return 0 or false and cancels a pending start; the
		// player is kept until release.
		isPrepared = false;
		isStartWhenPrepared = false;
		if (mListener != null) {
			return mListener.onError(player, what, extra);
		}
		return true;
	}

	@Override
	public void onCompletion(ITPlayer player) {
		isStartWhenPrepared = false;
		if (mListener != null) {
			mListener.onCompletion(player);
		}
	}

	@Override
	public void onBufferingUpdate(ITPlayer player, int percent) {
		if (mListener != null) {
			mListener.onBufferingUpdate(player, percent);
		}
	}

	@Override
	public void onVideoSizeChanged(ITPlayer player, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		// requestLayout runs onMeasure again so a video-ratio aspect follows the new size.
		requestLayout();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mPlayer != null) {
			// Detaches the player from the surface that is going away; the next surfaceCreated
			// attaches the new one.
			mPlayer.setDisplay(null);
		}
	}
}
