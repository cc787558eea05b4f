package standin;

import android.content.Context;

import cn.prisarex.tplayer.lib.core.v2.TFFMPegPlayerV2;
import cn.prisarex.tplayer.lib.core.v2.TPlayerSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native `tplayer` library (the FFmpeg player behind TFFMPegPlayerV2's natives):
 * a plain renderer stand-in that decodes nothing. It keeps a small state per player: a non-zero
 * handle from init, a real TPlayerSurface from newSurfaceView, and open/play/pause/resume/stop
 * answers that agree with isPlaying/isStopped. Duration and position are 0; the other
 * natives answer 0 / false / null.
 */
@Implements(TFFMPegPlayerV2.class)
public class ShadowTFFMPegPlayerV2 {
	private static int sNextHandle = 1;

	private int mHandle;
	private String mUrl;
	private int mState = TFFMPegPlayerV2.TLPLAYER_STATE_UNINIT;
	private double mSeek = -1;

	@Implementation
	protected int init(String surfaceClass, String playerClass) {
		mHandle = sNextHandle++;
		mState = TFFMPegPlayerV2.TLPLAYER_STATE_INIT;
		return mHandle;
	}

	@Implementation
	protected void quit(int player) {
		mUrl = null;
		mState = TFFMPegPlayerV2.TLPLAYER_STATE_UNINIT;
	}

	@Implementation
	protected TPlayerSurface newSurfaceView(int player, Context ctx, TFFMPegPlayerV2 owner) {
		return new TPlayerSurface(ctx, owner);
	}

	@Implementation
	protected int open(int player, String fileName, int winWidth, int winHeight, int mediaType,
			int renderType, int audioType) {
		mUrl = fileName;
		mState = TFFMPegPlayerV2.TLPLYAER_STATE_STOP;
		return 0;
	}

	@Implementation
	protected int close(int player) {
		mUrl = null;
		mState = TFFMPegPlayerV2.TLPLAYER_STATE_INIT;
		return 0;
	}

	@Implementation
	protected int play(int player, int isNotify) {
		if (mUrl != null) {
			mState = TFFMPegPlayerV2.TLPLAYER_STATE_PLAYING;
		}
		return 0;
	}

	@Implementation
	protected int pause(int player) {
		if (mState == TFFMPegPlayerV2.TLPLAYER_STATE_PLAYING) {
			mState = TFFMPegPlayerV2.TLPLAYER_STATE_PAUSE;
		}
		return 0;
	}

	@Implementation
	protected int resume(int player) {
		if (mState == TFFMPegPlayerV2.TLPLAYER_STATE_PAUSE) {
			mState = TFFMPegPlayerV2.TLPLAYER_STATE_PLAYING;
		}
		return 0;
	}

	@Implementation
	protected int stop(int player) {
		if (mUrl != null) {
			mState = TFFMPegPlayerV2.TLPLYAER_STATE_STOP;
		}
		return 0;
	}

	@Implementation
	protected int isPlaying(int player) {
		return mState == TFFMPegPlayerV2.TLPLAYER_STATE_PLAYING ? 1 : 0;
	}

	/** Stopped unless playing or paused. */
	@Implementation
	protected int isStopped(int player) {
		return (mState == TFFMPegPlayerV2.TLPLAYER_STATE_PLAYING
				|| mState == TFFMPegPlayerV2.TLPLAYER_STATE_PAUSE) ? 0 : 1;
	}

	@Implementation
	protected void seek(int player, double seekFact) {
		mSeek = seekFact;
	}

	@Implementation
	protected double duration(int player) {
		return 0;
	}

	@Implementation
	protected double curpos(int player) {
		return 0;
	}

	/** The source last opened, or null when closed. */
	public String getOpenedUrl() {
		return mUrl;
	}

	/** The last seek in seconds, -1 when none. */
	public double getLastSeek() {
		return mSeek;
	}
}
