/*
 * Launches VideoPlayerActivity with media_vid and media_num extras. It checks that the player asks
 * the video service on StandinServer, picks a playable URL from the answer and hands it to the
 * media player. When there is none, the player should broadcast the SDK error and close.
 * SlowDmrCenter holds the player's DLNA listener setup until the server has logged a new request,
 * plus 300 ms, so the answer arrives before onCreate ends. launch records the request count that
 * the shadow waits past. The provider set in setUp records every DataSource the player opens,
 * which is how the chosen URL is seen.
 */
package cn.prisarex.tplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.prisarex.tplayer.activity.VideoPlayerActivity;
import cn.prisarex.tplayer.lib.dlna.dmr.DMRCenter;
import cn.prisarex.tplayer.lib.dlna.dmr.DmrFillDataListener;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.StandinServer;

/** The player started by vid/num asks the video service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoByIdTest.SlowDmrCenter.class)
public class VideoByIdTest {

	/** As on a slow box: the player's DLNA setup in onCreate ends after the video service has answered. */
	@Implements(DMRCenter.class)
	public static class SlowDmrCenter {
		/**
		 * Request count at launch; setDmrFillDataListener waits until the server's log grows past
		 * it.
		 */
		static volatile int sAsked;

		@RealObject
		private DMRCenter mReal;

		@Implementation
		protected void setDmrFillDataListener(DmrFillDataListener listener) throws InterruptedException {
			if (listener != null) {
				// Polls at most 500 times at 20 ms, about 10 s, then goes on even if no request
				// came.
				for (int i = 0; i < 500 && StandinServer.requests().size() <= sAsked; i++) {
					Thread.sleep(20);
				}
				// time to read the answer and post it
				Thread.sleep(300);
			}
			// The listener is still stored on the real DMRCenter, so the delay changes only the
			// timing.
			ReflectionHelpers.setField(mReal, "mDmrFillDataListener", listener);
		}
	}

	private static StandinServer sServer;
	/**
	 * waitFor reads this list while the player adds to it, so it uses a copy-on-write list.
	 */
	private final List<DataSource> mAsked = new CopyOnWriteArrayList<DataSource>();
	private Activity mPlayer;

	@BeforeClass
	public static void up() throws Exception {
		sServer = StandinServer.start();
		// first source has nothing; the second has Mandarin Smooth and Cantonese HD
		StandinServer.addVideo("v100", "2", "SD=");
		StandinServer.addVideo("v100", "2", "HD=", "cantonese.HD=file:///sdcard/c-hd.mp4",
				"Smooth=file:///sdcard/m-smooth.mp4");
		// v200's one source has entries with nothing after "=", so it has no usable URL.
		StandinServer.addVideo("v200", "1", "HD=", "cantonese.SD=");
	}

	@AfterClass
	public static void down() {
		sServer.stop();
	}

	@Before
	public void setUp() {
		Host.reset();
		// Records each DataSource the player opens; the 600000 ms duration gives the player a
		// media length to prepare with.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			mAsked.add(ds);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
	}

	@After
	public void tearDown() {
		if (mPlayer != null) {
			// The player registered on the process-wide EventBus, so it is removed here or later
			// tests would deliver events to it.
			EventBus.getDefault().unregister(mPlayer);
		}
		// run what is left on the main looper before Robolectric resets it (EventBus's poster would stay stuck)
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void launch(String vid, String num) {
		Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
				VideoPlayerActivity.class));
		// An empty data Uri, so the player must take the video from the vid/num extras.
		intent.setData(Uri.parse(""));
		intent.putExtra("media_vid", vid).putExtra("media_num", num);
		// Counted just before launch so SlowDmrCenter waits for this launch's request, not an
		// earlier one.
		SlowDmrCenter.sAsked = StandinServer.requests().size();
		mPlayer = Host.launch(intent);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		Host.waitFor("no answer handled", 20000, done);
	}

	@Test
	public void playsFirstQualityInOrderFromFirstSourceHavingOne() throws Exception {
		// another app may start it
		ComponentName player = new ComponentName(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(player, 0).exported);
		launch("v100", "2");
		waitFor(() -> !mAsked.isEmpty());
		// The player opens the Mandarin Smooth file, given as a path without the file scheme; the
		// first source, with no URL, is passed over.
		assertEquals(DataSource.toDataSource("/sdcard/m-smooth.mp4"), mAsked.get(0));
		assertFalse(mPlayer.isFinishing());
	}

	@Test
	public void unknownIdOrNoUsableUrlBroadcastsErrorAndCloses() throws Exception {
		// v404 is unknown; v200's one source has no URL
		for (String vid : new String[] { "v404", "v200" }) {
			shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
			launch(vid, "1");
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.anyMatch(i -> "cn.prisarex.tplayer.sdk.error".equals(i.getAction())));
			// Pumping lets the finish complete so that no activity is left in front.
			Host.pump();
			assertNull(Host.foreground());
			assertTrue(StandinServer.requests().contains("video.example/video?vid=" + vid + "&num=1"));
		}
		// Neither id ever reached the media player.
		assertTrue(mAsked.isEmpty());
	}
}
