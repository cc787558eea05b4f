/*
 * Defines a player contract: the operations an implementation provides (data source, display
 * surface, asynchronous preparation, transport control, position, duration and video size queries)
 * plus seven nested callback interfaces, each with a setter. Callers register listeners through
 * the setters, and an implementation reports events by calling them. Each callback's first
 * argument is the ITPlayer that raised it.
 */
package cn.prisarex.tplayer.lib.core;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.util.Map;

public interface ITPlayer {

	void release();

	 void reset();

	 void setAudioStreamType(int streamType);

	 void setOnInfoListener(OnInfoListener listener);

	 void setOnCompletionListener(OnCompletionListener listener);

	 void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	 void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	 void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener);

	 void setOnErrorListener(OnErrorListener listener);

	 void setOnPreparedListener(OnPreparedListener listener);

	 void setScreenOnWhilePlaying(boolean screenOn);

	 void setDataSource(Context context, Uri uri,
			Map<String, String> headers);

	 void setDisplay(SurfaceHolder sh);

	 void start();
	
	 void pause();
	
	 void prepareAsync();
	
	 void stop();
	
	 void seekTo(int seek);
	
	 boolean isPlaying();
	
	 int getCurrentPosition();
	
	 int getDuration();
	
	 int getVideoWidth();
	
	 int getVideoHeight();

	/**
	 * Because each listener gets the originating player as an argument, one listener object can
	 * serve several players and tell them apart.
	 */
	interface OnPreparedListener {
		void onPrepared(ITPlayer tPlayer);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(ITPlayer tPlayer, int width, int height);
	}

	interface OnSeekCompleteListener {
		void onSeekComplete(ITPlayer tPlayer);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(ITPlayer tPlayer, int percent);
	}

	interface OnCompletionListener {
		void onCompletion(ITPlayer tPlayer);
	}

	interface OnInfoListener {
		boolean onInfo(ITPlayer tPlayer, int what, int extra);
	}

	interface OnErrorListener {
		boolean onError(ITPlayer tPlayer, int what, int extra);
	}

}
