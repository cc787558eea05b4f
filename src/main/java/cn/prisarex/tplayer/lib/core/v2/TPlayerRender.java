package cn.prisarex.tplayer.lib.core.v2;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView renderer that turns a display mode and the window size into a viewport rectangle,
 * then has the native player draw into it. setVideoMode is called from TPlayerSurface.setVideo and
 * writes the rectangle under the object lock. onDrawFrame applies it on the GL thread once per
 * change, using the isModify flag.
 */
public class TPlayerRender implements GLSurfaceView.Renderer {
	public static final int FULL_VIDEO_SCREEN = 0;
	public static final int VIDEO_16_9_SCREEN = 1;
	public static final int VIDEO_4_3_SCREEN = 2;
	public static final int VIDEO_SCREEN_DEFAULT = 3;

	private int _left = 0;
	private int _top = 0;
	private int _width = 0;
	private int _height = 0;
	private boolean isModify = false;

	private float _acpect = 0.0f;

	public int m_video_mode = FULL_VIDEO_SCREEN;

	private TFFMPegPlayerV2 m_player = null;

	public TPlayerRender(TFFMPegPlayerV2 player, int width, int height) {
		m_player = player;

		_width = width;
		_height = height;
	}

	public void setVideoMode(int mode, int width, int height, int vWidth, int vHeight) {
		// Raises a zero height to 1 so that the width/height ratio in setVideoPos never divides by
		// zero.
		if (height == 0)
			height = 1;

		m_video_mode = mode;
		switch (m_video_mode) {
		case VIDEO_16_9_SCREEN:
			_acpect = 16f / 9f;
			setVideoPos(_acpect, width, height);
			break;
		case VIDEO_4_3_SCREEN:
			_acpect = 4f / 3f;
			setVideoPos(_acpect, width, height);
			break;
		case VIDEO_SCREEN_DEFAULT:
			// Uses the video's own width/height ratio; for example, 1280×720 gives 1.78.
			_acpect = (float) vWidth / vHeight;
			setVideoPos(_acpect, width, height);
			break;
		case FULL_VIDEO_SCREEN:
		default:
			setVideoPos(0, width, height);
			break;
		}
	}

	public int getVideoMode() {
		return m_video_mode;
	}

	// Synchronized with onDrawFrame, so the GL thread never applies a half-written viewport.
	private synchronized void setVideoPos(float acpect, int width, int height) {
		isModify = true;

		// Full-screen mode ignores any aspect left over from an earlier mode, because
		// onSurfaceChanged passes the stored _acpect back in.
		if (acpect <= 0 || m_video_mode == FULL_VIDEO_SCREEN) {
			_left = 0;
			_top = 0;
			_height = height;
			_width = width;
		} else {
			// Letterbox: fit the aspect ratio inside the window and center it
			int nXOffset = 0;
			int nYOffset = 0;
			int winWidth = width;
			int winHeight = height;
			int srcWidth = width;
			int srcHeight = height;
			int dstWidth = srcWidth;
			int dstHeight = srcHeight;

			// For a 1920×1080 window at 4:3, 1.78 > 1.33, so the width becomes 1440 and the x
			// offset 240. For a 1080×1920 window at 16:9, the height becomes 607 and the y offset
			// (1920-607)/2 = 656.
			if (((float) srcWidth / srcHeight) > acpect) {
				dstWidth = (int) (dstHeight * acpect);
				nXOffset = (winWidth - dstWidth) / 2;
			} else {
				dstHeight = (int) (dstWidth / acpect);
				nYOffset = (winHeight - dstHeight) / 2;
			}

			_left = nXOffset;
			_top = nYOffset;
			_height = dstHeight;
			_width = dstWidth;
		}

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			if (isModify) {
				gl.glViewport(_left, _top, _width, _height);
				isModify = false;
			}
		}

		// Drawing happens on every frame, even when the viewport is unchanged; drawSurface returns
		// -1 when the player has no handle.
		m_player.drawSurface();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Reapplies the last aspect ratio to the new window size, which keeps the letterboxing
		// correct after a rotation.
		setVideoPos(_acpect, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		m_player.initSurface(gl);
	}
}
