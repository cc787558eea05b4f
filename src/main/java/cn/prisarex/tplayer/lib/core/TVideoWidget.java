/*
 * Hosts one of two decoders, a TVideoView or the surface of a TFFMPegPlayerV2, chosen by
 * mDecoderType, and forwards playback, sizing and position calls to whichever one exists, while
 * volume calls go to the system AudioManager. initWidget() drops the current player and builds the
 * one for the current type, and reStart() records the position, switches type, reloads mUri,
 * starts and seeks back. An error from TVideoView queues a switch to FFmpeg one second later on
 * the main looper, and an FFmpeg error reloads the same player unless playback has not moved past
 * the previous reload. While started, a watchdog ticks once a second: it pauses for HTTP proxy
 * buffering and, under FFmpeg, reports completion near the end.
 */
package cn.prisarex.tplayer.lib.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import cn.prisarex.tplayer.Interface.IDialog;
import cn.prisarex.tplayer.lib.core.v2.TFFMPegPlayerV2;
import cn.prisarex.tplayer.lib.core.v2.TPlayerSurface;
import cn.prisarex.tplayer.lib.httpserver.THttpServer;

public class TVideoWidget extends LinearLayout implements
		TFFMPegPlayerV2.OnPlayerHasErrorListener {
	public static final int DECODER_TYPE_FFMPEG = 1;
	public static final int DECODER_TYPE_SMART = 2;
	private static final String TAG = TVideoWidget.class.getSimpleName();
	private TVideoView mVideoView;
	private TFFMPegPlayerV2 mSoftPlayer;
	/**
	 * Defaults to SMART, so the constructors build a TVideoView first.
	 */
	private int mDecoderType = DECODER_TYPE_SMART;
	private AudioManager mAudioManager = null;
	private TuziVideoCompleteWatchDog mTuziVideoCompleteWatchDog;
	private OnVideoCompleteListener mOnVideoCompleteListener;
	private boolean isPause = false;
	/**
	 * Starts true, so the position, duration and playing getters return 0 or false until start()
	 * runs with a player present.
	 */
	private boolean isStoped = true;
	private OnVideoErrorListener mOnVideoErrorListener;
	private boolean useHttpProxy = false;
	/**
	 * The last source given to setVideoPath, reused by reStart() and by the proxy buffer lookups.
	 */
	private Uri mUri;

	/**
	 * Optional; the watchdog's buffering check runs only once a dialog is set.
	 */
	private IDialog mDialog = null;

	public interface OnVideoCompleteListener {
		public void onVideoComplete(TVideoWidget videoWidget);
	}

	/**
	 * Created on the thread that calls startWatchDog(), and uses that thread's looper. Each tick
	 * queues the next one 1000 ms later until stop() is called.
	 */
	public class TuziVideoCompleteWatchDog extends Handler {

		private boolean isStop = true;

		private boolean isPausedByWatchDog = false;

		@Override
		public void handleMessage(Message msg) {
			if (!isStop) {
				if (mDialog != null && getDuration() > 0
						&& canUseHttpProxy(mUri)) {
					int buffering = THttpServer
							.getBufferSizeByUrl(mUri.toString());
					// The proxy reports buffering on a 0..10000 scale, the same one current_play
					// is scaled to below. 10000 means the whole file is buffered, so the stall
					// check is skipped and a pause of the watchdog's own is undone.
					if (buffering < 10000) {
						// Example: position 30000 of duration 120000 ms gives 2500. With buffering
						// at 2520 the lead is 20, below 30, so playback pauses. 30 units is 0.3%
						// of the file.
						int current_play = (int) (getCurrentPosition()
								/ (float) getDuration() * 10000);
						int bufferedLead = buffering - current_play;
						if (bufferedLead < 30) {
							pause();
							// isPausedByWatchDog marks a pause made by the watchdog. Only that pause
							// is resumed here, so a pause made by the user is left alone.
							isPausedByWatchDog = true;
							mDialog.show();
						} else {
							if (isPausedByWatchDog) {
								resume();
								mDialog.dismiss();
								isPausedByWatchDog = false;
							}
						}
						if (isPause) {
							// Only a lead of 1 to 99 updates the dialog, with a third of it: a
							// lead of 60 passes 20.
							if (bufferedLead > 0 && bufferedLead < 100) {
								mDialog.setBufferingPercentage(bufferedLead / 3);
							}
						}
					} else if (isPausedByWatchDog) {
						resume();
						mDialog.dismiss();
						isPausedByWatchDog = false;
					}
				}
				if (mDecoderType == DECODER_TYPE_FFMPEG) {
					int current = getCurrentPosition();
					int duration = getDuration();
					// Fires within 1001 ms of the end. With duration 60000 and position 59000,
					// 59000 + 1001 >= 60000 holds. It fires on each tick while the position stays
					// in that window.
					if (duration > 0 && current + 1000 + 1 >= duration) {
						if (mOnVideoCompleteListener != null) {
							mOnVideoCompleteListener
									.onVideoComplete(TVideoWidget.this);
						}
					}
				}

				// Checked again because the completion listener may have called stop() during this
				// tick.
				if (!isStop) {
					sendEmptyMessageDelayed(0, 1000);
				}
			}
		}

		public void start() {
			isStop = false;
			sendEmptyMessage(0);
		}

		/**
		 * Removing every queued message means a tick that is already posted never runs after stop.
		 */
		public void stop() {
			isStop = true;
			removeCallbacksAndMessages(null);
		}
	}

	public TVideoWidget(Context context) {
		super(context);
		initManager();
		initWidget();
	}

	public TVideoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initManager();
		initWidget();
	}

	/**
	 * The proxy server starts when the widget is built and is stopped only by destroy().
	 */
	private void initManager() {
		mAudioManager = (AudioManager) getContext().getSystemService(
				Context.AUDIO_SERVICE);
		THttpServer.startHttpServer();
	}

	/**
	 * Stops and drops any existing player before it builds the one for mDecoderType. Any other
	 * type value leaves the widget with no player and no view.
	 */
	private void initWidget() {
		if (mVideoView != null) {
			mVideoView.stop();
			mVideoView = null;
		}
		if (mSoftPlayer != null) {
			mSoftPlayer.stop();
			mSoftPlayer = null;
		}
		removeAllViews();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		switch (mDecoderType) {
		case DECODER_TYPE_SMART:
			mVideoView = new TVideoView(getContext());
			configVideoViewListener();
			addView(mVideoView, lp);
			break;
		case DECODER_TYPE_FFMPEG:
			mSoftPlayer = new TFFMPegPlayerV2(getContext());
			mSoftPlayer.setOnPlayerHasErrorListener(this);
			TPlayerSurface view = mSoftPlayer.getTlPlayerSurface();
			addView(view, lp);
			view.requestFocus();
			view.requestRender();
			break;
		default:
			break;
		}
	}

	private void configVideoViewListener() {
		mVideoView.setListener(new TVideoView.VideoViewListener() {
			@Override
			public void onPrepared(ITPlayer player) {
			}

			@Override
			public boolean onError(ITPlayer player, int frameworkErr,
					int playerErr) {
				// While the smart decoder is active, its errors are not passed to the error
				// listener. A switch to FFmpeg is queued 1000 ms later instead.
				if (mDecoderType == DECODER_TYPE_SMART && mVideoView != null) {
					mChangeToFfmpegHander.sendEmptyMessageDelayed(0, 1000);
				} else {
					if (mOnVideoErrorListener != null) {
						mOnVideoErrorListener.onVideoError(TVideoWidget.this,
								frameworkErr, playerErr);
					}
				}
				return super.onError(player, frameworkErr, playerErr);
			}

			@Override
			public void onCompletion(ITPlayer player) {
				super.onCompletion(player);
				if (mOnVideoCompleteListener != null) {
					mOnVideoCompleteListener.onVideoComplete(TVideoWidget.this);
				}
			}

			@Override
			public void onBufferingUpdate(ITPlayer player, int percent) {
				super.onBufferingUpdate(player, percent);
			}
		});
	}

	/**
	 * Stops any running watchdog first, so only one tick loop is ever posting.
	 */
	public void startWatchDog() {
		stopWatchDog();
		mTuziVideoCompleteWatchDog = new TuziVideoCompleteWatchDog();
		mTuziVideoCompleteWatchDog.start();
	}

	public void stopWatchDog() {
		if (mTuziVideoCompleteWatchDog != null) {
			mTuziVideoCompleteWatchDog.stop();
			mTuziVideoCompleteWatchDog = null;
		}
	}

	/**
	 * Any unknown type is treated as SMART.
	 */
	public void changeToDecoderType(int type) {
		switch (type) {
		case DECODER_TYPE_FFMPEG:
			changeToFFMPegDecoderType();
			break;
		case DECODER_TYPE_SMART:
			changeToSmartDecoderType();
			break;
		default:
			changeToSmartDecoderType();
			break;
		}
	}

	public void changeToSmartDecoderType() {
		if (mDecoderType != DECODER_TYPE_SMART) {
			reStart(DECODER_TYPE_SMART);
		}
	}

	public void changeToFFMPegDecoderType() {
		if (mDecoderType != DECODER_TYPE_FFMPEG) {
			reStart(DECODER_TYPE_FFMPEG);
		}
	}

	/**
	 * The position must be read before setDecoderType(), because initWidget() discards the player
	 * that holds it. With no source nothing is loaded, and a position of 0 skips the seek.
	 */
	private void reStart(int decoderType) {
		int position = getCurrentPosition();
		setDecoderType(decoderType);
		if (mUri != null && mUri.toString().length() != 0) {
			setVideoPath(mUri);
			start();
			if (position > 0) {
				seekTo(position);
			}
		}
	}

	/**
	 * Rebuilds a player when stop() has cleared both. A file URI passes only its path. An http URI
	 * goes through THttpServer.getPlayUrl when canUseHttpProxy() allows it. The FFmpeg player is
	 * prepared asynchronously here, before start().
	 */
	public void setVideoPath(Uri path) {
		mUri = path;
		if (mVideoView == null && mSoftPlayer == null) {
			initWidget();
		}
		String pathString = path.toString();
		if ("file".equalsIgnoreCase(mUri.getScheme())) {
			pathString = mUri.getPath();
		} else if (canUseHttpProxy(mUri)) {// use http proxy
			pathString = THttpServer.getPlayUrl(pathString);
		}
		if (mVideoView != null) {
			mVideoView.setVideoPath(pathString);
		} else if (mSoftPlayer != null) {
			mSoftPlayer.setDataSource(pathString);
			mSoftPlayer.prepareAsync();
		}
	}

	/**
	 * The proxy applies only to http sources with useHttpProxy set, and never under FFmpeg.
	 */
	private boolean canUseHttpProxy(Uri uri) {
		return "http".equalsIgnoreCase(uri.getScheme()) && useHttpProxy
				&& mDecoderType != DECODER_TYPE_FFMPEG;
	}

	public void setVideoPath(String path) {
		// A new source may reload after its first FFmpeg error.
		mReloadPosition = -1;
		setVideoPath(Uri.parse(path));
	}

	public void setDimeensionVideoBigest() {
		if (mVideoView != null) {
			mVideoView.setDimeensionVideoBigest();
		} else if (mSoftPlayer != null) {
			mSoftPlayer.setDimeensionVideoBigest();
		}
	}

	public void setDimeensionFullScreen() {
		if (mVideoView != null) {
			mVideoView.setDimeensionFullScreen();
		} else if (mSoftPlayer != null) {
			mSoftPlayer.setDimeensionFullScreen();
		}
	}

	/**
	 * Only the TVideoView is resized here; the FFmpeg player gets no call.
	 */
	public void setDimeension(int width, int height) {
		if (mVideoView != null) {
			mVideoView.setDimeension(width, height);
		}
	}

	public void setDimeensionTo16_9() {
		if (mVideoView != null) {
			mVideoView.setDimeensionTo16_9();
		} else if (mSoftPlayer != null) {
			mSoftPlayer.setDimeensionTo16_9();
		}
	}

	public void setDimeensionTo4_3() {
		if (mVideoView != null) {
			mVideoView.setDimeensionTo4_3();
		} else if (mSoftPlayer != null) {
			mSoftPlayer.setDimeensionTo4_3();
		}
	}

	public void setDimeensionTo1_1() {
		if (mVideoView != null) {
			mVideoView.setDimeensionTo1_1();
		} else if (mSoftPlayer != null) {
			mSoftPlayer.setDimeensionTo1_1();
		}
	}

	public boolean isUseHttpProxy() {
		return useHttpProxy;
	}

	public void setUseHttpProxy(boolean useHttpProxy) {
		this.useHttpProxy = useHttpProxy;
	}

	/**
	 * Both players are nulled, so the next setVideoPath() rebuilds one through initWidget().
	 */
	public void stop() {
		if (mVideoView != null) {
			mVideoView.stop();
			mVideoView = null;
		}
		if (mSoftPlayer != null) {
			mSoftPlayer.stop();
			mSoftPlayer = null;
		}
		isStoped = true;
		stopWatchDog();
		// A fallback or reload queued by a decoder error must not restart the stopped widget.
		mChangeToFfmpegHander.removeMessages(0);
		errorHandler.removeMessages(0);
	}

	/**
	 * The flags change only when a player exists, but the watchdog is restarted in either case.
	 */
	public void start() {
		if (mVideoView != null) {
			mVideoView.start();
			isPause = false;
			isStoped = false;
		} else if (mSoftPlayer != null) {
			mSoftPlayer.start();
			isPause = false;
			isStoped = false;
		}
		startWatchDog();
	}

	/**
	 * TVideoView resumes through start(). Unlike start(), this leaves isStoped and the watchdog
	 * untouched.
	 */
	public void resume() {
		if (mVideoView != null) {
			mVideoView.start();
			isPause = false;
		} else if (mSoftPlayer != null) {
			mSoftPlayer.resume();
			isPause = false;
		}
	}

	public void pause() {
		if (mVideoView != null) {
			mVideoView.pause();
			isPause = true;
		} else if (mSoftPlayer != null) {
			mSoftPlayer.pause();
			isPause = true;
		}
	}

	/**
	 * Rebuilds only when the type changes. The new player has no source until setVideoPath() is
	 * called.
	 */
	public void setDecoderType(int type) {
		if (mDecoderType != type) {
			mDecoderType = type;
			initWidget();
		}
	}

	public int getDecoderType() {
		return mDecoderType;
	}

	public int getCurrentPosition() {
		int result = 0;
		if (!isStoped) {
			if (mVideoView != null) {
				result = mVideoView.getCurrentPosition();
			} else if (mSoftPlayer != null) {
				result = mSoftPlayer.getCurrentPosition();
			}
		}
		return result;
	}

	public boolean isPlaying() {
		boolean result = false;
		if (!isStoped) {
			if (mVideoView != null) {
				result = mVideoView.isPlaying();
			} else if (mSoftPlayer != null) {
				result = mSoftPlayer.isPlaying();
			}
		}
		return result;
	}

	public int getDuration() {
		int result = 0;
		if (!isStoped) {
			if (mVideoView != null) {
				result = mVideoView.getDuration();
			} else if (mSoftPlayer != null) {
				result = mSoftPlayer.getDuration();
			}
		}
		return result;
	}

	/**
	 * Scales duration by the proxy's 0..10000 buffer figure: 5000 with a duration of 120000 ms
	 * gives 60000 ms. mUri must be set whenever the proxy is enabled.
	 */
	public int getCurrentBuffering() {
		int result = 0;
		if (!isStoped && useHttpProxy) {
			int duration = getDuration();
			int buffersize = THttpServer.getBufferSizeByUrl(mUri.toString());
			result = (int) (duration * (buffersize * 0.0001));
		}
		return result;
	}

	public void setBufferingDialog(IDialog dialog) {
		mDialog = dialog;
	}

	public void seekTo(int position) {
		if (mVideoView != null) {
			mVideoView.seekTo(position);
		} else if (mSoftPlayer != null) {
			mSoftPlayer.seekTo(position);
		}
	}

	/**
	 * Also stops the proxy server that the constructor started.
	 */
	public void destroy() {
		stop();
		removeAllViews();
		THttpServer.stopHttpServer();
	}

	public void upVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public void downVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	public int getMaxVolume() {
		return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public int getCurrentVolume() {
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setVolume(int vol) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,
				AudioManager.FLAG_SHOW_UI);
	}

	public void onSetMute(boolean on) {
		mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, on);
	}

	public OnVideoCompleteListener getOnVideoCompleteListener() {
		return mOnVideoCompleteListener;
	}

	public void setOnVideoCompleteListener(
			OnVideoCompleteListener onVideoCompleteListener) {
		mOnVideoCompleteListener = onVideoCompleteListener;
	}

	public OnVideoErrorListener getOnVideoErrorListener() {
		return mOnVideoErrorListener;
	}

	public void setOnVideoErrorListener(
			OnVideoErrorListener onVideoErrorListener) {
		mOnVideoErrorListener = onVideoErrorListener;
	}

	public boolean isPause() {
		return isPause;
	}

	public interface OnVideoErrorListener {
		public void onVideoError(TVideoWidget videoWidget, int frameworkErr,
				int playerErr);
	}

	/**
	 * Runs on the main looper. If FFmpeg is already active, changeToFFMPegDecoderType() does
	 * nothing, so a repeated message is harmless.
	 */
	Handler mChangeToFfmpegHander = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			changeToFFMPegDecoderType();
		}
	};

	/**
	 * Handling is posted to errorHandler, so the reload runs on the main looper.
	 */
	@Override
	public void onFFMpegPlayerHashError() {
		errorHandler.sendEmptyMessage(0);
	}

	// The position of the last reload after an FFmpeg error, -1 before any.
	private int mReloadPosition = -1;

	private Handler errorHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {
			// The type is unchanged, so setDecoderType() does nothing and the same player reloads
			// mUri and seeks back. An error before playback has passed the last reload's position
			// would only repeat, so the error listener is told instead.
			int position = getCurrentPosition();
			// Example: a first error at 5000 ms beats -1, so the player reloads and the mark
			// becomes 5000. A later error at 5000 ms or earlier is reported as MEDIA_ERROR_UNKNOWN
			// with a player error of 0.
			if (position > mReloadPosition) {
				mReloadPosition = position;
				reStart(mDecoderType);
			} else if (mOnVideoErrorListener != null) {
				mOnVideoErrorListener.onVideoError(TVideoWidget.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	};
}
