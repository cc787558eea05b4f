/*
 * Java front end to a native player that is addressed by an integer handle, mPlayer, which the
 * native init returns. Nearly every public method passes that handle to a private native method.
 * Playback runs in this order: set a data source, obtain the GL surface through
 * getTlPlayerSurface, call prepareAsync to open the stream at the surface size, then start. stop,
 * release or Release quit the handle and reset it to 0. Event codes reach TPlayerSurface.tlpEvent,
 * which calls onCache, onOpen and the other dispatch methods here to notify the listener.
 * Screen-on is kept only while both mScreenOnWhilePlaying and mStayAwake are true.
 */
package cn.prisarex.tplayer.lib.core.v2;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TFFMPegPlayerV2 {
	public static final int TLPLAYER_STATE_INIT = 0;
	public static final int TLPLYAER_STATE_STOP = 1;
	public static final int TLPLAYER_STATE_PLAYING = 2;
	public static final int TLPLAYER_STATE_PAUSE = 3;
	public static final int TLPLAYER_STATE_BUFFERING = 4;
	public static final int TLPLAYER_STATE_UNINIT = 5;

	public static final int TLAUDIO_RENDER_DSOUND = 0;
	public static final int TLAUDIO_RENDER_WAVE = 1;
	public static final int TLAUDIO_RENDER_OPENAL = 2;
	public static final int TLAUDIO_RENDER_COREAUDIO = 3;
	public static final int TLAUDIO_RENDER_AUDIOTRACK = 4;
	public static final int TLAUDIO_RENDER_OPENSL = 5;
	public static final int TLAUDIO_RENDER_AUDIOQUEUE = 6;
	public static final int TLAUDIO_RENDER_OPENAL2 = 7;
	public static final int TLAUDIO_RENDER_AUDIOTRACK2 = 8;

	/**
	 * DEFAULT and AUDIO share the value 0, and FILE equals VIDEO (1), so a handler cannot tell the
	 * members of each pair apart.
	 */
	public static final int TLMEDIA_TYPE_DEFAULT = 0;
	public static final int TLMEDIA_TYPE_AUDIO = 0;
	public static final int TLMEDIA_TYPE_VIDEO = 1;
	public static final int TLMEDIA_TYPE_STREAM = 2;
	public static final int TLMEDIA_TYPE_FILE = TLMEDIA_TYPE_VIDEO;
	public static final int TLMEDIA_TYPE_ENCRYPT = 3;
	public static final int TLMEDIA_TYPE_ENCRYPT2 = 4;
	public static final int TLVIDEO_RENDER_DDRAW = 0;
	public static final int TLVIDEO_RENDER_D3D = 1;
	public static final int TLVIDEO_RENDER_GL = 2;
	public static final int TLVIDEO_RENDER_GL3 = 3;
	public static final int TLVIDEO_RENDER_SDL = 4;
	public static final int TLVIDEO_RENDER_GLES = 5;
	public static final int TLVIDEO_RENDER_GLES2 = 6;
	public static final int TLVIDEO_RENDER_GDI = 7;
	public static final int TLVIDEO_RENDER_GDIPLUS = 8;

	private static final String TAG = TFFMPegPlayerV2.class.getSimpleName();

	static {
		loadLibrary("crypto");
		loadLibrary("ssl");
		loadLibrary("rtmp");
		loadLibrary("tplayer");
	}

	/**
	 * Catches any Throwable, including UnsatisfiedLinkError, and returns false instead. The static
	 * block ignores that result, so a missing library only shows up when a native method is first
	 * called.
	 */
	private static boolean loadLibrary(String filename) {
		boolean bResult = true;
		try {
			System.loadLibrary(filename);
		} catch (Throwable e) {
			bResult = false;
		}
		return bResult;
	}

	// ----------------------------------------------------------
	public interface OnPlayerHasErrorListener {
		public void onFFMpegPlayerHashError();
	}

	private OnPlayerHasErrorListener mOnPlayerHasErrorListener;

	public interface OnPlayerEventListener {
		public void onPlayerCache();

		public void onPlayerOpen();

		public void onPlayerPlay();

		public void onPlayerEnd();

		public void onPlayerSeek();
	}

	private OnPlayerEventListener mOnPlayerEventListener;

	private Uri mUri;

	private Context mContext;

	/**
	 * Native player handle, where 0 means none. Guarded methods check for > 0 or != 0 and return a
	 * default such as -1, null, 0 or 1.0f when there is no player.
	 */
	private int mPlayer = 0;
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mScreenOnWhilePlaying = false;
	private TPlayerSurface mTlPlayerSurface;

	public TFFMPegPlayerV2(Context ctx) {
		mPlayer = 0;

		mContext = ctx;
		init();
	}

	public void init() {
		mPlayer = init(TPlayerSurface.class.getName(), TFFMPegPlayerV2.class.getName());
	}

	public void setDataSource(Context ctx, Uri uri, Map<String, String> params) {
		mUri = uri;
	}

	public void setDataSource(String uri) {
		mUri = Uri.parse(uri);
	}

	public void setDisplay(SurfaceHolder holder) {

	}

	public void setAudioStreamType(int type) {
		return;
	}

	/**
	 * Acts only on a change of value. The screen is kept on only once stayAwake(true) has also
	 * run, which start() does.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			if (screenOn && mTlPlayerSurface == null) {
				Log.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
			}
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	private boolean mStayAwake;

	/**
	 * When mWakeLock is null, only mStayAwake and the surface's keep-screen-on flag change. The
	 * isHeld checks stop the lock from being acquired or released twice.
	 */
	private void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	private void updateSurfaceScreenOn() {
		if (mTlPlayerSurface != null && mTlPlayerSurface.getHolder() != null) {
			mTlPlayerSurface.getHolder().setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	/**
	 * Needs mUri to be set and the surface created through getTlPlayerSurface, because it reads
	 * both directly. The surface's current width and height become the native window size.
	 */
	public void prepareAsync() {
		int media = getMediaType(mUri.toString());
		OpenPlayer(mPlayer, mUri.toString(), mTlPlayerSurface.getWidth(), mTlPlayerSurface.getHeight(), media,
				TLAUDIO_RENDER_AUDIOQUEUE, TLAUDIO_RENDER_AUDIOTRACK);

		setScreenOnWhilePlaying(true);
	}

	public void reset() {

	}

	public void release() {
		if (mPlayer != 0) {
			quit(mPlayer);
			mPlayer = 0;
		}
	}

	/**
	 * Order matters: the video is shown and played first, so that setDimeensionFullScreen can read
	 * the video size from the native player. Keeping the device awake comes last.
	 */
	public void start() {
		setShow(TFFMPegPlayerV2.TLMEDIA_TYPE_VIDEO);

		playFile();
		setDimeensionFullScreen();

		stayAwake(true);
	}

	private native int getMutex(int player);

	private native int setMutex(int player, int mutex);

	private int getMediaType(String uri) {
		int ret = TLMEDIA_TYPE_STREAM;

		if (uri.startsWith("/") || (uri.toLowerCase().startsWith("file://"))) {
			ret = TLMEDIA_TYPE_DEFAULT;
		}

		return ret;
	}

	public void setDimeensionVideoBigest() {
	}

	public void setDimeensionFullScreen() {
		// Stretch the video over the whole surface
		mTlPlayerSurface.setVideo(TPlayerRender.FULL_VIDEO_SCREEN, mTlPlayerSurface.getWidth(), mTlPlayerSurface.getHeight(),
				getVideoWidth(), getVideoHeight());
	}

	public void setDimeensionTo16_9() {
		// Set to a format for aspect (16, 9)
		mTlPlayerSurface.setVideo(TPlayerRender.VIDEO_16_9_SCREEN, mTlPlayerSurface.getWidth(), mTlPlayerSurface.getHeight(),
				getVideoWidth(), getVideoHeight());
	}

	public void setDimeensionTo4_3() {
		// Set to a format for aspect (4, 3)
		mTlPlayerSurface.setVideo(TPlayerRender.VIDEO_4_3_SCREEN, mTlPlayerSurface.getWidth(), mTlPlayerSurface.getHeight(),
				getVideoWidth(), getVideoHeight());
	}

	public void setDimeensionTo1_1() {
	}

	public void activityOnPause() {
		mTlPlayerSurface.onPause();
	}

	public void activityOnResume() {
		mTlPlayerSurface.onResume();
	}

	/**
	 * mTlPlayerSurface is cleared here even when there is no handle, because destorySurface only
	 * clears it while mPlayer > 0.
	 */
	public void activityOnDestroy() {
		// Release the resource
		destorySurface();
		mTlPlayerSurface = null;
	}

	/**
	 * Does nothing if the player is already playing, so repeated calls are harmless.
	 */
	public void resume() {
		// Resume playing
		if (!isPlaying()) {
			stayAwake(true);
			resume(mPlayer);
		}
	}

	public void pause() {
		// Check player playing and pause
		if (isPlaying()) {
			stayAwake(false);
			pause(mPlayer);
		}

	}

	/**
	 * isStopped() == 0 means "not stopped". The teardown runs in order: stop, close, drop the
	 * surface view, then quit through release(). Afterwards mPlayer is 0, so the guarded methods
	 * return their defaults.
	 */
	public void stop() {
		// Stop playing and release the surface and the player
		if (isStopped() == 0) {
			stayAwake(false);
			stop(mPlayer);
			close(mPlayer);
			destorySurface();
			release();
		}
	}

	public int getDuration() {
		// The cast applies to the seconds value before the multiplication, so 12.7 s becomes 12
		// and then 12000 ms, and the result keeps only whole seconds.
		return (int) duration(mPlayer) * 1000;
	}

	public int getCurrentPosition() {
		// Same truncation as getDuration: 3.9 s becomes 3000 ms.
		return (int) curpos(mPlayer) * 1000;
	}

	public void seekTo(int msec) {
		// Divided as a double, so 1500 ms seeks to 1.5 s.
		double seekto = msec / 1000.0;

		// Seek to a position in seconds
		seek(mPlayer, seekto);
	}

	public boolean isPlaying() {
		// Check player state is playing status
		return isPlaying(mPlayer) != 0;
	}

	public int getVideoWidth() {
		return getVideoWidth(mPlayer);
	}

	public int getVideoHeight() {
		return getVideoHeight(mPlayer);
	}

	/**
	 * Does the same as release().
	 */
	public void Release() {
		// Release player
		if (mPlayer != 0) {
			quit(mPlayer);
			mPlayer = 0;
		}
	}

	public void playFile() {
		try {
			// isNotify is passed as 0. Any Exception from the native call is printed and not
			// passed on to the caller.
			play(mPlayer, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void play() {
		// Unlike resume(), this path does not change the wake lock or the screen-on state.
		if (isPlaying(mPlayer) == 0) {
			resume(mPlayer);
		}
	}

	public void close() {
		// Close playing
		if (mPlayer > 0) {
			close(mPlayer);
		}
	}

	public void seek(double fact) {
		// Seek to a new position for playing
		seek(mPlayer, fact);
	}

	public double curpos() {
		// Get current playing-position
		return curpos(mPlayer);
	}

	public double duration() {
		// Get the total-time for current play file
		return duration(mPlayer);
	}

	/**
	 * Takes whole seconds. For example, 3725 gives 1 h, (3725-3600)/60 = 2 min and 5 s, printed as
	 * "01:02:05". Zero or negative input gives "00:00:00", and hours are not capped, so 360000
	 * gives "100:00:00".
	 */
	public String doubleToTimeStr(int val) {
		int hour = 0;
		int min = 0;
		int sec = 0;

		if (val > 0) {
			hour = val / 3600;
			min = (val - hour * 3600) / 60;
			sec = (val - hour * 3600 - min * 60);
		}

		return String.format("%02d:%02d:%02d", hour, min, sec);
	}

	public void resize(int width, int height) {
		// The surface view resized, pass the new size to the player
		resize(mPlayer, width, height);
	}

	public int getState() {
		// Get current player state.
		// Include: init,stop,playing,pause,buffering,uninit,
		return getState(mPlayer);
	}

	public int isStopped() {
		// Check player is stopped
		return isStopped(mPlayer);
	}

	/**
	 * The gl argument is not passed on; only the handle reaches the native call.
	 */
	public int initSurface(GL10 gl) {
		// Initialize for OpenGL's surface, call this function when the
		// EGLSurface and EGLContext exist, such as in TPlayerRender.onSurfaceCreated
		return mPlayer <= 0 ? -1 : initSurface(mPlayer);
	}

	public int drawSurface() {
		// Refresh OpenGL's surface, this function must be called in OpenGL's render thread
		// such as in TPlayerRender.onDrawFrame()
		return mPlayer <= 0 ? -1 : drawSurface(mPlayer);
	}

	public int doneSurface() {
		// Release the OpenGL's surface resources
		return mPlayer <= 0 ? -1 : destorySurface(mPlayer);
	}

	/**
	 * Returns null when there is no handle, so getTlPlayerSurface can only succeed after init has
	 * produced a player.
	 */
	public TPlayerSurface newSurface(Context context) {
		// Create a new TPlayerSurface and return it, this surface inherited from GLSurfaceView
		return mPlayer <= 0 ? null : newSurfaceView(mPlayer, context, this);
	}

	private native TPlayerSurface newSurfaceView(int player, Context ctx, TFFMPegPlayerV2 owner);

	private native void destorySurfaceView(int player);

	/**
	 * Creates the surface lazily, once. The surface size fills both the window and the video
	 * arguments; before layout a view reports 0 × 0, and setVideoMode then raises the height to 1.
	 */
	public TPlayerSurface getTlPlayerSurface() {
		if (mTlPlayerSurface == null) {
			mTlPlayerSurface = newSurface(mContext);
			mTlPlayerSurface.setVideo(TPlayerRender.FULL_VIDEO_SCREEN, mTlPlayerSurface.getWidth(),
					mTlPlayerSurface.getHeight(), mTlPlayerSurface.getWidth(), mTlPlayerSurface.getHeight());
		}

		return mTlPlayerSurface;
	}

	public void setShow(int isShow) {
		// Set whether the video is shown
		if (mPlayer > 0) {
			setShow(mPlayer, isShow);
		}
	}

	public int isShow() {
		// Get whether the video is shown
		return (mPlayer <= 0) ? 0 : isShow(mPlayer);
	}

	/**
	 * The Java reference is dropped before the native view is destroyed. With no handle, neither
	 * step happens.
	 */
	public void destorySurface() {
		// Release the surface
		if (mPlayer > 0) {
			mTlPlayerSurface = null;
			destorySurfaceView(mPlayer);
		}
	}

	public void setSpeed(float speed) {
		if (mPlayer > 0) {
			setSpeed(mPlayer, speed);
		}
	}

	public float getSpeed() {
		return (mPlayer <= 0) ? 1.0f : getSpeed(mPlayer);
	}

	// Opens the player with the URL's protocol part lower-cased
	private int OpenPlayer(int PlayerID, String szFileName, int winWidth, int winHeight, int media_type,
			int render_type, int audio_type) {
		int nResult;

		int nBegin = szFileName.indexOf("://");

		if (nBegin < 0) {
			nResult = open(PlayerID, szFileName, winWidth, winHeight, media_type, render_type, audio_type);
		} else {
			String szProtocol = szFileName.substring(0, nBegin);
			nResult = open(PlayerID, szProtocol.toLowerCase() + szFileName.substring(nBegin), winWidth, winHeight,
					media_type, render_type, audio_type);
		}

		return nResult;
	}

	// ------------------------------------------------------------------
	private native int init(String surface_class, String player_class);

	private native int isShow(int PlayerID);

	private native void quit(int PlayerID);

	private native double getVolume(int PlayerID);

	private native void volume(int PlayerID, double vol);

	private native int open(int PlayerID, String szFileName, int winWidth, int winHeight, int media_type,
			int render_type, int audio_type);

	private native int close(int PlayerID);

	private native int play(int PlayerID, int isNotify);

	private native int stop(int PlayerID);

	private native int setSpeed(int PlayerID, float speed);

	private native float getSpeed(int PlayerID);

	private native int pause(int PlayerID);

	private native void resize(int PlayerID, int width, int height);

	private native int getVideoWidth(int PlayerID);

	private native int getVideoHeight(int PlayerID);

	private native int resume(int PlayerID);

	private native int getState(int PlayerID);

	private native int isPlaying(int PlayerID);

	private native void setShow(int PlayerID, int isShow);

	private native int loadSubtitle(int PlayerID, String szFileName);

	private native int isStopped(int PlayerID);

	private native double duration(int PlayerID);

	private native double curpos(int PlayerID);

	private native void seek(int PlayerID, double seekFact);

	private native int initSurface(int PlayerID);

	private native int drawSurface(int PlayerID);

	private native int destorySurface(int PlayerID);

	private native int isLoading(int PlayerID);

	private native float cachePercent(int PlayerID);

	// ------------------------------------------------------------------

	public OnPlayerEventListener getOnPlayerEventListener() {
		return mOnPlayerEventListener;
	}

	public void setOnPlayerEventListener(OnPlayerEventListener onPlayerEventListener) {
		mOnPlayerEventListener = onPlayerEventListener;
	}

	public OnPlayerHasErrorListener getOnPlayerHasErrorListener() {
		return mOnPlayerHasErrorListener;
	}

	public void setOnPlayerHasErrorListener(OnPlayerHasErrorListener onPlayerHasErrorListener) {
		mOnPlayerHasErrorListener = onPlayerHasErrorListener;
	}

	/**
	 * The on* methods are public so that TPlayerSurface.tlpEvent can call them. With no listener
	 * set, each event is dropped.
	 */
	public void onCache() {
		if (mOnPlayerEventListener != null) {
			mOnPlayerEventListener.onPlayerCache();
		}
	}

	public void onOpen() {
		if (mOnPlayerEventListener != null) {
			mOnPlayerEventListener.onPlayerOpen();
		}
	}

	public void onPlay() {
		if (mOnPlayerEventListener != null) {
			mOnPlayerEventListener.onPlayerPlay();
		}
	}

	public void onEnd() {
		if (mOnPlayerEventListener != null) {
			mOnPlayerEventListener.onPlayerEnd();
		}
	}

	public void onSeek() {
		if (mOnPlayerEventListener != null) {
			mOnPlayerEventListener.onPlayerSeek();
		}
	}

	/**
	 * Forwards to the error listener only when one is set.
	 */
	private void nativeHasError() {
		if (mOnPlayerHasErrorListener != null) {
			mOnPlayerHasErrorListener.onFFMpegPlayerHashError();
		}
	}
}
