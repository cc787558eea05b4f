package cn.prisarex.tplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import cn.prisarex.tplayer.activity.VideoPlayerActivity;
import cn.prisarex.tplayer.lib.dlna.DlnaManager;
import cn.prisarex.tplayer.lib.dlna.dmr.DMRCenter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Host;

/** DlnaService's commands, and the renderer's callbacks called as the native stack calls them. */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceTest {

	private static final String URI = "http://127.0.0.1:8200/MediaItems/21.mp4";
	private static final String META = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
			+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><item id=\"21\" parentID=\"2\" restricted=\"1\">"
			+ "<dc:title>夏日海边</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>";

	@Before
	public void setUp() {
		Host.reset();
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		DlnaManager manager = DlnaManager.getInstance();
		for (String field : new String[] { "mDMRCenter", "mDMCCenter", "mDMSCenter", "mDmrBuilder", "mDmsBuilder" }) {
			ReflectionHelpers.setField(manager, field, null);
		}
	}

	private void command(int command) {
		Context app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, DlnaService.class).putExtra("_command", command));
		Host.pump();
	}

	/** The renderer's Play, as the native stack calls it. */
	private void play(String uri) {
		ReflectionHelpers.callInstanceMethod(DlnaManager.getInstance().getDMRCenter(), "onPlay",
				ClassParameter.from(String.class, uri), ClassParameter.from(String.class, META),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
		Host.pump();
	}

	private static Object dmr(String method, Object... intOrBoolArg) {
		DMRCenter dmr = DlnaManager.getInstance().getDMRCenter();
		if (intOrBoolArg.length == 0) {
			return ReflectionHelpers.callInstanceMethod(dmr, method);
		}
		Object arg = intOrBoolArg[0];
		Class<?> type = arg instanceof Integer ? int.class : boolean.class;
		return ReflectionHelpers.callInstanceMethod(dmr, method, ClassParameter.from(type, arg));
	}

	@Test
	public void rendererPlaysControlsAndStops() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URI), new ShadowMediaPlayer.MediaInfo(120000, 0));
		command(3);
		assertTrue(DlnaManager.getInstance().getDMRCenter().isStart());

		play(URI);
		VideoPlayerActivity player = (VideoPlayerActivity) Host.foreground();
		assertEquals(Uri.parse(URI), player.getIntent().getData());
		assertEquals("夏日海边", player.getIntent().getStringExtra("media_title"));

		assertEquals(120000, dmr("onGetTotalTime"));
		assertEquals(true, dmr("isPlaying"));
		assertEquals(URI, dmr("onGetMediaUrl"));
		dmr("onSeekTime", 60000);
		Host.pump();
		assertTrue((Integer) dmr("onGetCurrentTime") >= 60000);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), dmr("getMaxVolume"));
		dmr("onSetVolume", 3);
		assertEquals(3, dmr("onGetVolume"));
		dmr("onSetMute", true);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		dmr("onPause");
		assertEquals(false, dmr("isPlaying"));

		ReflectionHelpers.callInstanceMethod(DlnaManager.getInstance().getDMRCenter(), "onStop");
		Host.pump();
		assertTrue(player.isDestroyed());
		assertNotSame(player, Host.foreground());
		assertEquals(0, dmr("onGetTotalTime"));
		assertEquals(0, dmr("onGetCurrentTime"));
		assertEquals(0, dmr("onGetVolume"));
		assertEquals("", dmr("onGetMediaUrl"));
		assertEquals(false, dmr("isPlaying"));
	}

	@Test
	public void playAfterPauseResumesAndANewUriOpensOnePlayer() {
		String other = "http://127.0.0.1:8200/MediaItems/22.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URI), new ShadowMediaPlayer.MediaInfo(120000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new ShadowMediaPlayer.MediaInfo(90000, 0));
		command(3);
		play(URI);
		VideoPlayerActivity player = (VideoPlayerActivity) Host.foreground();
		dmr("onSeekTime", 60000);
		dmr("onPause");
		play(URI);
		assertEquals(true, dmr("isPlaying"));
		assertTrue((Integer) dmr("onGetCurrentTime") >= 60000);

		List<MediaPlayer> created = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
		play(other);
		assertSame(player, Host.foreground());
		assertEquals(1, created.size());
		assertEquals(other, dmr("onGetMediaUrl"));
		assertEquals(90000, dmr("onGetTotalTime"));
	}

	@Test
	public void commandsStartAndStopControllerServerAndRenderer() {
		DlnaManager manager = DlnaManager.getInstance();
		command(1);
		assertTrue(manager.getDMCCenter().isStart());
		command(2);
		assertFalse(manager.getDMCCenter().isStart());
		command(5);
		assertTrue(manager.getDMSCenter().isStart());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
				ReflectionHelpers.getField(manager.getDMSCenter(), "path"));
		command(6);
		assertFalse(manager.getDMSCenter().isStart());
		// launch and boot both send command 3: the service still listens once
		command(3);
		command(3);
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(manager.getDMRCenter(), "mDmrProcessListenerList")).size());
		command(4);
		assertFalse(manager.getDMRCenter().isStart());
	}
}
