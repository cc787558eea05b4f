/*
 * Tests DlnaFileExplorerActivity while the test itself plays the native DLNA stack.
 * ShadowDMCCenter records each setms, ls and search command as a string instead of running native
 * code. deliver calls DMCCenter's OnBrowseResult or OnSearchResult by reflection with a USN and a
 * file list. setUp clears the recorded calls and the DMCCenter held by DlnaManager. open launches
 * the activity with an optional DlnaDevice extra. Tests check the commands sent, the rows listed,
 * what a click starts, the handoff from another thread, and that nothing is handled after the
 * activity closes or when the device data is missing.
 */
package cn.prisarex.tplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.lib.dlna.DlnaDevice;
import cn.prisarex.tplayer.lib.dlna.DlnaFile;
import cn.prisarex.tplayer.lib.dlna.DlnaManager;
import cn.prisarex.tplayer.lib.dlna.dmc.DMCCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Host;

/** A server's files through DMCCenter's browse results (the stack is played by the test). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DlnaFileExplorerActivityTest.ShadowDMCCenter.class)
public class DlnaFileExplorerActivityTest {

	/** Records the commands the explorer sends to the native controller. */
	@Implements(DMCCenter.class)
	public static class ShadowDMCCenter {
		/**
		 * Static so calls made through any DMCCenter instance land in one list; setUp clears it,
		 * and tests clear it again before the step they check.
		 */
		static List<String> sCalls = new ArrayList<String>();

		@Implementation
		protected boolean native_cmd_setms(String msip) {
			// Each command returns the result of ArrayList.add, which is true, as the native
			// call's success.
			return sCalls.add("setms " + msip);
		}

		@Implementation
		protected boolean native_cmd_ls() {
			return sCalls.add("ls");
		}

		@Implementation
		protected boolean native_cmd_search(String type) {
			return sCalls.add("search " + type);
		}
	}

	private static final String USN = "uuid:4d696e69-444c-164e-9d41-b827eb0c1a2b";

	@Before
	public void setUp() {
		Host.reset();
		ShadowDMCCenter.sCalls.clear();
		// Drops the DMCCenter held by the DlnaManager singleton, which outlives each test's
		// activity.
		ReflectionHelpers.setField(DlnaManager.getInstance(), "mDMCCenter", null);
	}

	private DlnaFileExplorerActivity open(DlnaDevice device) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DlnaFileExplorerActivity.class);
		// With no device, no extra is put; that is the missing-device case.
		if (device != null) {
			intent.putExtra("DlnaDevice", device);
		}
		return (DlnaFileExplorerActivity) Host.launch(intent);
	}

	/** Delivers a browse or search result as the native stack does. */
	private void deliver(String result, String usn, List<DlnaFile> files) {
		// Calls the named callback on the manager's current center with the (String, Object)
		// signature the stack uses.
		ReflectionHelpers.callInstanceMethod(DlnaManager.getInstance().getDMCCenter(), result,
				ClassParameter.from(String.class, usn), ClassParameter.from(Object.class, files));
	}

	@Test
	public void listsBrowseResultAndPlaysClickedItem() {
		String url = "http://127.0.0.1:9000/media/clip.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		DlnaFileExplorerActivity activity = open(new DlnaDevice(USN,
				"urn:schemas-upnp-org:device:MediaServer:1", "客厅NAS"));
		assertEquals("客厅NAS", ((TextView) activity.findViewById(R.id.deviceName)).getText().toString());
		// Opening selects the media server by USN and then lists it, in that order.
		assertEquals(Arrays.asList("setms " + USN, "ls"), ShadowDMCCenter.sCalls);

		// Row 0 is a folder (no URL, false flag) and row 1 is a playable item with the registered
		// URL.
		deliver("OnBrowseResult", USN, Arrays.asList(new DlnaFile("电影", null, false), new DlnaFile("clip", url, true)));
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvFileName);
		assertEquals("clip", name.getText().toString());

		// a folder is no item: nothing plays
		list.performItemClick(null, 0, 0);
		Host.pump();
		// Clicking the folder row starts nothing, so the explorer stays in front.
		assertTrue(Host.foreground() == activity);
		list.performItemClick(null, 1, 0);
		Host.pump();
		assertTrue(Host.foreground() instanceof VideoPlayerActivity);
		// The player receives the item's URL as its intent data.
		assertEquals(Uri.parse(url), Host.foreground().getIntent().getData());
	}

	@Test
	public void emptyBrowseResultSearchesVideosOnSameDeviceAndListsThem() {
		DlnaFileExplorerActivity activity = open(new DlnaDevice(USN, "urn:schemas-upnp-org:device:MediaServer:1", "NAS"));
		ShadowDMCCenter.sCalls.clear();
		// An empty browse result makes the activity select the same server again and search it for
		// videos instead of listing.
		deliver("OnBrowseResult", USN, new ArrayList<DlnaFile>());
		assertEquals(Arrays.asList("setms " + USN, "search " + DMCCenter.S_TYPE_VIDEO), ShadowDMCCenter.sCalls);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		assertEquals(0, list.getAdapter().getCount());
		// the search result fills the list
		deliver("OnSearchResult", USN, Arrays.asList(new DlnaFile("a", "http://127.0.0.1:9000/a.mp4", true),
				new DlnaFile("b", "http://127.0.0.1:9000/b.mp4", true)));
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void resultsFromTheStackThreadChangeTheRowsOnTheUiThreadAndAnEmptyOneClearsThem() throws Exception {
		DlnaFileExplorerActivity activity = open(new DlnaDevice(USN, "urn:schemas-upnp-org:device:MediaServer:1", "NAS"));
		ListView list = (ListView) activity.findViewById(R.id.listview);
		DlnaFile a = new DlnaFile("a", "http://127.0.0.1:9000/a.mp4", true);
		deliver("OnBrowseResult", USN, Arrays.asList(a));
		// A result delivered on another thread must not change the rows right away; they change
		// only once the UI thread runs.
		Thread stack = new Thread(() -> deliver("OnBrowseResult", USN, Arrays.asList(a, a)));
		stack.start();
		stack.join();
		// the list is laid out before the UI thread takes the new rows
		list.requestLayout();
		list.layout(0, 0, 960, 540);
		Host.pump();
		assertEquals(2, list.getCount());
		// An empty result delivered on the UI thread clears the rows at once.
		deliver("OnBrowseResult", USN, new ArrayList<DlnaFile>());
		assertEquals(0, list.getCount());
	}

	@Test
	public void closingRemovesListener() {
		DlnaFileExplorerActivity activity = open(new DlnaDevice(USN, "urn:schemas-upnp-org:device:MediaServer:1", "NAS"));
		activity.finish();
		Host.pump();
		ShadowDMCCenter.sCalls.clear();
		// After finish the activity no longer acts on results: even a null result sends no
		// command.
		deliver("OnBrowseResult", USN, null);
		assertTrue(ShadowDMCCenter.sCalls.isEmpty());
	}

	@Test
	public void missingDeviceOrIdToastsDataErrorAndFinishes() {
		String error = RuntimeEnvironment.getApplication().getString(R.string.data_error);
		// Both a missing extra and a device with a null USN fail the same way: Host.launch returns
		// null, a data-error toast shows and no command is sent.
		for (DlnaDevice device : new DlnaDevice[] { null, new DlnaDevice(null, null, "NAS") }) {
			assertNull(open(device));
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		assertTrue(ShadowDMCCenter.sCalls.isEmpty());
	}
}
