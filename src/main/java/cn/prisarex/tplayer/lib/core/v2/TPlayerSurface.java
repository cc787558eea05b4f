/*
 * GLSurfaceView that sets up a GLES 2 context with a TPlayerRender, and redraws only when asked,
 * because it uses RENDERMODE_WHEN_DIRTY. It also turns integer event codes 1–5 into calls on its
 * player's dispatch methods. setVideo passes a display mode on to the renderer.
 */
package cn.prisarex.tplayer.lib.core.v2;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class TPlayerSurface extends GLSurfaceView {
	private TPlayerRender m_renderer = null;
	private TFFMPegPlayerV2 mPlayer;

	public TPlayerSurface(Context context,
			TFFMPegPlayerV2 player) {
		super(context);

		mPlayer = player;

		setEGLContextClientVersion(2);

		// The view has not been laid out yet, so both sizes are 0 here. onSurfaceChanged supplies
		// the real size later.
		m_renderer = new TPlayerRender(player, getWidth(), getHeight());
		setRenderer(m_renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		setFocusable(true);
		requestFocus();
		setFocusableInTouchMode(true);
	}

	private static final int TLPLAYER_CALL_CACHE = 1;
	private static final int TLPLAYER_CALL_OPEN = 2;
	private static final int TLPLAYER_CALL_PLAY = 3;
	private static final int TLPLAYER_CALL_END = 4;
	private static final int TLPLAYER_CALL_SEEK = 5;

	// Event callback from the native player
	public int tlpEvent(int request, int data)
	{
		switch (request)
		{
			case TLPLAYER_CALL_CACHE:
					if (mPlayer!=null)
					{
						mPlayer.onCache();
					}
				break;
			case TLPLAYER_CALL_OPEN:
				if (mPlayer!=null)
				{
					mPlayer.onOpen();
				}
				break;
			case TLPLAYER_CALL_PLAY:
				if (mPlayer != null)
				{
					mPlayer.onPlay();
				}
				break;
			case TLPLAYER_CALL_END:
				if (mPlayer != null)
				{
					mPlayer.onEnd();
				}
				break;
			case TLPLAYER_CALL_SEEK:
				if (mPlayer != null)
				{
					mPlayer.onSeek();
				}
				break;
			default:
				break;
		}

		return 0;
	}

	/**
	 * setVideo uses m_renderer directly, so it must not be called after this.
	 */
	public void OnRelease() {
		m_renderer = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setVideo(int mode, int width, int height, int vWidth, int vHeight) {
		m_renderer.setVideoMode(mode, width, height, vWidth, vHeight);
	}

}
