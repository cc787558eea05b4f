/*
 * Starts VideoPlayerActivity in a 960×540 landscape television configuration with intents shaped
 * as VideoExplorerActivity sends them. It drives the player with key events, menu choices, remote
 * command broadcasts and simulated decoder errors. Durations are registered with ShadowMediaPlayer
 * beforehand, and time advances only when idle moves the paused main looper's clock, so position,
 * seek bar and layer timeouts follow the idled milliseconds. The preferences singleton and music
 * volume are reset in setUp because they outlive a test, and tearDown unregisters the activity
 * from the default EventBus. Closing is checked through the finishing flag, the latest toast and a
 * recorded kill of the test's own process.
 */
package cn.prisarex.tplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.lib.core.TVideoView;
import cn.prisarex.tplayer.lib.core.TVideoWidget;
import cn.prisarex.tplayer.lib.core.v2.TFFMPegPlayerV2;
import cn.prisarex.tplayer.lib.core.v2.TPlayerSurface;
import cn.prisarex.tplayer.utils.PreferencesUtil;
import cn.prisarex.tplayer.widget.PlayerLayerWidget;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.ShadowTFFMPegPlayerV2;

/**
 * The video player started as VideoExplorerActivity starts it, on a file whose
 * duration the host knows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class VideoPlayerActivityTest {
	/**
	 * The player looks this path up in ShadowMediaPlayer, so no real file is needed.
	 */
	private static final String PATH = "/mnt/usb/movie/trip.mp4";
	/**
	 * 600000 ms, so the seek test expects two RIGHT presses to move at least 2 * DURATION / 20 =
	 * 60000 ms.
	 */
	private static final int DURATION = 600000;

	private Context mContext;
	private VideoPlayerActivity mActivity;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// MediaInfo's second argument is the preparation delay. At 0, the player is prepared as
		// soon as the looper runs.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// Clears earlier kill records, so wasKilled reports only kills from this test.
		ShadowProcess.clearKilledProcesses();
		// The menu reads its choices from the preferences singleton, which outlives a test.
		PreferencesUtil.getInstance().init(mContext);
		// Both choices start at 0, so a test begins with the TVideoView decoder and aspect entry
		// 0, unless it sets decoderType to 1 itself.
		PreferencesUtil.getInstance().set("decoderType", 0);
		PreferencesUtil.getInstance().set("dimensionType", 0);
		// Volume 5 is the base for the expected 6 after one raise and 4 after two lowers.
		audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
	}

	@After
	public void tearDown() {
		if (mActivity != null) {
			// The default bus is shared across tests, so unregistering keeps this activity from
			// receiving events posted later.
			EventBus.getDefault().unregister(mActivity);
		}
	}

	/** As VideoExplorerActivity: the bare path as data, the title as media_title. */
	private void open(String path, String title) {
		Intent intent = new Intent(mContext, VideoPlayerActivity.class);
		// Uri.parse keeps the bare path without a file scheme. media_title is left out when title
		// is null, to test the fallback to the file name.
		intent.setData(Uri.parse(path));
		if (title != null) {
			intent.putExtra("media_title", title);
		}
		mActivity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		// idle(0) runs whatever setup posted to the main looper without moving the clock.
		idle(0);
	}

	private void idle(long ms) {
		// idleFor moves the clock by ms and runs everything that falls due. The idle that follows
		// runs tasks posted at the new time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void key(int code) {
		// Both down and up are sent because some reactions, such as the seek when the key is
		// released, happen on key up.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(0);
	}

	private void command(int command) {
		// The remote test reads the numbers as 1 stop, 2 pause, 3 resume, 4 volume up and 5 volume
		// down.
		mContext.sendBroadcast(new Intent("com.luxtone.tplayer.action.PLAYER_COMMAND").putExtra("command", command));
		idle(0);
	}

	/** Moves the focus onto a menu tab and clicks a row of the list it shows. */
	private void choose(int tabId, int listId, int position) {
		// Focusing a tab is what shows its list. The click then goes through performItemClick with
		// the adapter's item id.
		assertTrue(mActivity.findViewById(tabId).requestFocus());
		idle(0);
		ListView list = (ListView) mActivity.findViewById(listId);
		assertEquals(View.VISIBLE, list.getVisibility());
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle(0);
	}

	private TVideoWidget widget() {
		return (TVideoWidget) mActivity.findViewById(R.id.tuziVideoWidget);
	}

	private boolean shown(int layerId) {
		return ((PlayerLayerWidget) mActivity.findViewById(layerId)).isShow();
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	private AudioManager audio() {
		return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	private int volume() {
		return audio().getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Closing shows three signs: the given toast, finish having been called, and this process
	 * recorded as killed.
	 */
	private void assertClosedWith(int toast) {
		assertEquals(mContext.getString(toast), ShadowToast.getTextOfLatestToast());
		assertTrue(mActivity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void playsTheFileWithTitleAndTheSeekbarFollowsIt() {
		open(PATH, "旅行记录");
		// After 3000 ms a TVideoView is playing. The seek bar's max is the duration, and its
		// progress equals the position, which is at least 2000 ms.
		idle(3000);
		assertTrue(widget().getChildAt(0) instanceof TVideoView);
		assertTrue(widget().isPlaying());
		SeekBar seekBar = (SeekBar) mActivity.findViewById(R.id.sbProgress);
		assertEquals(DURATION, seekBar.getMax());
		assertEquals(widget().getCurrentPosition(), seekBar.getProgress());
		assertTrue(seekBar.getProgress() >= 2000);
		// 2000 ms later the bar still matches the position, so it keeps tracking and was not set
		// once. tvTime must read two digits, a colon, two digits.
		idle(2000);
		assertEquals(widget().getCurrentPosition(), seekBar.getProgress());
		assertTrue(text(R.id.tvTime).matches("\\d\\d:\\d\\d"));
		assertEquals("旅行记录", text(R.id.tvName));
	}

	@Test
	public void fileUriWithoutTitleShowsTheFileName() {
		String path = "/mnt/usb/旅行 记录.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// The name holds a space and non-ASCII characters, which Uri.fromFile percent-encodes. The
		// title shown is the decoded name without its .mp4 extension.
		open(Uri.fromFile(new java.io.File(path)).toString(), null);
		assertTrue(widget().isPlaying());
		assertEquals("旅行 记录", text(R.id.tvName));
	}

	@Test
	public void streamUrlPlaysWithItsPercentEncoding() {
		String url = "http://media.example/v/a%20b%2Bc.mp4?t=%2F1";
		// MediaInfo is keyed on the encoded string with its %20, %2B and %2F escapes, so playback
		// starts only if that string reaches the player as given.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		open(url, "stream");
		idle(3000);
		assertTrue(widget().getChildAt(0) instanceof TVideoView);
		assertTrue(widget().isPlaying());
	}

	@Test
	public void keysPauseChangeVolumeSeekAndExit() {
		open(PATH, "trip");
		idle(2000);
		// CENTER toggles pause: the first press shows the pause layer and stops playback, the
		// second hides it and resumes.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shown(R.id.playerPauseLayerWidget));
		assertFalse(widget().isPlaying());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(shown(R.id.playerPauseLayerWidget));
		assertTrue(widget().isPlaying());

		// Each UP or DOWN moves the music stream by one step from 5.
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(6, volume());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(4, volume());

		// The first RIGHT shows the seek bar, the next moves it; the release seeks there.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(shown(R.id.playerSeekbarLayerWidget));
		int before = widget().getCurrentPosition();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		int sought = widget().getCurrentPosition();
		// Each of the two moving presses is at least DURATION / 20 = 30000 ms.
		assertTrue(sought >= before + 2 * DURATION / 20);
		// LEFT moves back, ending below the position reached.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(widget().getCurrentPosition() < sought);

		// The seek bar hides by itself; BACK then opens the exit layer, paused.
		idle(6000);
		assertFalse(shown(R.id.playerSeekbarLayerWidget));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(shown(R.id.playerExitLayerWidget));
		assertFalse(widget().isPlaying());
		// The exit button both finishes the activity and kills the process.
		mActivity.findViewById(R.id.btnExit).performClick();
		assertTrue(mActivity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void menuChangesTheAspectAndShowsTheVersion() {
		open(PATH, "trip");
		// MENU opens the menu layer with the settings tab checked.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(shown(R.id.playerMenuLayerWidget));
		assertTrue(((RadioButton) mActivity.findViewById(R.id.rbSetting)).isChecked());
		View video = widget().getChildAt(0);

		// Row 4 of the aspect list is saved as dimensionType 5 and gives 4:3: 540 high by 540 * 4
		// / 3 = 720 wide, centred with (960 - 720) / 2 = 120 on the left.
		choose(R.id.rbDimeension, R.id.lvDimension, 4);
		assertEquals(mContext.getString(R.string.toast_screen_4_3), ShadowToast.getTextOfLatestToast());
		assertEquals(5, PreferencesUtil.getInstance().getInt("dimensionType", 0));
		assertEquals(720, video.getWidth());
		assertEquals(540, video.getHeight());
		assertEquals(120, video.getLeft());

		// Row 1 is full screen and fills the whole 960×540.
		choose(R.id.rbDimeension, R.id.lvDimension, 1);
		assertEquals(mContext.getString(R.string.toast_screen_full_screen), ShadowToast.getTextOfLatestToast());
		assertEquals(960, video.getWidth());
		assertEquals(540, video.getHeight());

		// Settings row 1 shows the about panel, with version text 1.0.
		choose(R.id.rbSetting, R.id.lvSetting, 1);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.about).getVisibility());
		assertEquals("1.0", text(R.id.version));
	}

	@Test
	public void softwareDecoderTakesOverAtThePositionAndBack() {
		open(PATH, "trip");
		idle(5000);
		key(KeyEvent.KEYCODE_MENU);
		// The position is taken at about 5000 ms, just before the switch.
		int position = widget().getCurrentPosition();
		// Row 1 selects the software decoder and saves it as decoderType 1. The view becomes a
		// TPlayerSurface, which opens the same path and seeks to the position in seconds.
		choose(R.id.rbDecoderType, R.id.lvDecoderType, 1);
		assertEquals(mContext.getString(R.string.switch_software_decode), ShadowToast.getTextOfLatestToast());
		assertEquals(1, PreferencesUtil.getInstance().getInt("decoderType", 0));
		assertTrue(widget().getChildAt(0) instanceof TPlayerSurface);
		// mSoftPlayer is read by reflection. Its ShadowTFFMPegPlayerV2 records the URL opened and
		// the last seek.
		TFFMPegPlayerV2 soft = ReflectionHelpers.getField(widget(), "mSoftPlayer");
		ShadowTFFMPegPlayerV2 shadow = Shadow.extract(soft);
		assertEquals(PATH, shadow.getOpenedUrl());
		// the menu's frames move the clock a few milliseconds on
		assertEquals(position / 1000.0, shadow.getLastSeek(), 0.05);
		assertTrue(widget().isPlaying());

		// Row 0 switches back to a TVideoView, and playback goes on.
		choose(R.id.rbDecoderType, R.id.lvDecoderType, 0);
		assertEquals(mContext.getString(R.string.switch_smart_decode), ShadowToast.getTextOfLatestToast());
		assertTrue(widget().getChildAt(0) instanceof TVideoView);
		assertTrue(widget().isPlaying());
	}

	/** Opens a file whose smart decoding fails 2 s in, and plays it 2.5 s. */
	private void openFailingAt2s() {
		String path = "/mnt/usb/movie/broken.mkv";
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
		// The shadow player raises MEDIA_ERROR_UNKNOWN 2000 ms into playback, so idling 2500 ms
		// ends 500 ms after the error.
		info.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
		open(path, "broken");
		idle(2500);
	}

	@Test
	public void smartDecoderErrorFallsBackToSoftware() {
		openFailingAt2s();
		assertTrue(widget().getChildAt(0) instanceof TVideoView);
		// Just after the error the TVideoView remains but nothing plays. Within another 1000 ms
		// the software decoder has taken over and plays, with the activity still open.
		assertFalse(widget().isPlaying());
		idle(1000);
		assertTrue(widget().getChildAt(0) instanceof TPlayerSurface);
		assertTrue(widget().isPlaying());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void stopWithinASecondOfTheErrorKeepsThePlayerStopped() {
		openFailingAt2s();
		// A stop command 500 ms after the error, followed by idling past the point where the
		// fallback appeared above: no TPlayerSurface comes and nothing plays.
		command(1);
		idle(1000);
		assertFalse(widget().getChildAt(0) instanceof TPlayerSurface);
		assertFalse(widget().isPlaying());
	}

	@Test
	public void softwareDecoderReloadsOnceThenReportsTheError() {
		// With the software decoder saved, it is used from the start, so mSoftPlayer exists right
		// after open.
		PreferencesUtil.getInstance().set("decoderType", 1);
		open(PATH, "trip");
		int[] errors = new int[1];
		// Counts the errors reported to the widget's listener. The lambda ignores its arguments.
		widget().setOnVideoErrorListener((w, framework, player) -> errors[0]++);
		TFFMPegPlayerV2 soft = ReflectionHelpers.getField(widget(), "mSoftPlayer");
		// nativeHasError is invoked by reflection. The first call is not reported, which the test
		// name calls a reload; the second reaches the listener.
		ReflectionHelpers.callInstanceMethod(soft, "nativeHasError");
		idle(0);
		assertEquals(0, errors[0]);
		ReflectionHelpers.callInstanceMethod(soft, "nativeHasError");
		idle(0);
		assertEquals(1, errors[0]);
	}

	@Test
	public void savedSoftwareDecoderPlaysAtTheNextStart() {
		PreferencesUtil.getInstance().set("decoderType", 1);
		open(PATH, "trip");
		assertTrue(widget().getChildAt(0) instanceof TPlayerSurface);
		assertTrue(widget().isPlaying());
	}

	@Test
	public void remoteCommandsPauseResumeVolumeAndStop() {
		open(PATH, "trip");
		// Commands 4 and 5 move the volume one step from 5. Command 1 stops playback and closes
		// the player with the command_stop_dlna toast.
		command(2);
		assertTrue(widget().isPause());
		assertFalse(widget().isPlaying());
		command(3);
		assertTrue(widget().isPlaying());
		command(4);
		assertEquals(6, volume());
		command(5);
		command(5);
		assertEquals(4, volume());
		command(1);
		assertFalse(widget().isPlaying());
		assertClosedWith(R.string.command_stop_dlna);
	}

	@Test
	public void endOfTheMediaClosesThePlayer() {
		String path = "/mnt/usb/movie/short.mp4";
		// A 3000 ms file: the player is still open at 2000 ms, and by 4000 ms, past the end, it
		// has finished and the process is killed.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		open(path, "short");
		idle(2000);
		assertFalse(mActivity.isFinishing());
		idle(2000);
		assertTrue(mActivity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void intentWithoutDataToastsAndCloses() {
		// An intent without data cannot be played, so setup shows player_url_error and closes the
		// player.
		mActivity = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent(mContext, VideoPlayerActivity.class)).setup().get();
		assertClosedWith(R.string.player_url_error);
	}
}
