/*
 * Tests FileExplorerActivity on real files in a temporary folder named usb that each test gets
 * fresh. file creates one-byte files with any missing parent folders. open runs the activity
 * through setup with path and name extras. rows renders each adapter row as name, suffix label and
 * icon resource name. browsesBackAndPlays checks the order of rows, icons, moving into folders,
 * the play intent, and BACK up to finishing. missingPathFileAndEject checks bad start paths and
 * media broadcasts.
 */
package cn.prisarex.tplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prisarex.tplayer.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Browsing folders from a root, BACK, playing a video, errors and eject. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private Application mApp;
	private File mRoot;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mRoot = mTmp.newFolder("usb");
	}

	private File file(String name) throws Exception {
		File f = new File(mRoot, name);
		// Parent folders are made so nested names such as movies/deep/b.mkv work in one call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[1]);
		return f;
	}

	private FileExplorerActivity open(String path) {
		Intent intent = new Intent(mApp, FileExplorerActivity.class).putExtra("path", path).putExtra("name", "U盘");
		return Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// A hidden view reads as a dash, so the rows show whether a suffix label is displayed at
		// all.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
	}

	/** Each row as "name SUFFIX icon" ("-" for no suffix label). */
	private static List<String> rows(FileExplorerActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView icon = (ImageView) row.findViewById(R.id.ivFileIcon);
			rows.add(text(row, R.id.tvFileName) + " " + text(row, R.id.tvFielSuffix) + " "
					+ a.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
		}
		return rows;
	}

	private static void back(FileExplorerActivity a) {
		// Both DOWN and UP are sent, as a real key press would.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String path(FileExplorerActivity a) {
		return ((TextView) a.findViewById(R.id.currentPath)).getText().toString();
	}

	@Test
	public void browsesBackAndPlays() throws Exception {
		File video = file("movies/deep/b.mkv");
		file("movies/a.MP4");
		file("pic.JPG");
		file("song.mp3");
		file("notes.txt");
		file("README");
		// An empty folder is still listed.
		new File(mRoot, "empty").mkdir();
		FileExplorerActivity a = open(mRoot.getPath());
		ListView list = (ListView) a.findViewById(R.id.listview);
		assertEquals("U盘", ((TextView) a.findViewById(R.id.deviceName)).getText().toString());
		assertEquals(mRoot.getPath(), path(a));
		// Folders come first. Image, music and video files show their extension in upper case as a
		// label and lose it from the name; other files keep their full name and have no label.
		assertEquals(Arrays.asList("empty - icon_directory", "movies - icon_directory", "README - icon_otherfile",
				"notes.txt - icon_otherfile", "pic JPG icon_image", "song MP3 icon_music"), rows(a));

		// Row 4 is the picture: it is not a video, so a toast shows and no activity starts.
		list.performItemClick(null, 4, 0);
		assertEquals(mApp.getString(R.string.show_not_videofiles), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		list.performItemClick(null, 1, 0);
		assertEquals(new File(mRoot, "movies").getPath(), path(a));
		assertEquals(Arrays.asList("deep - icon_directory", "a MP4 icon_movie"), rows(a));
		// The first click enters deep, the second plays b.mkv, its only entry.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		// The play intent carries the file's absolute path as its data.
		assertEquals(video.getAbsolutePath(), play.getData().getPath());

		back(a);
		assertEquals(new File(mRoot, "movies").getPath(), path(a));
		back(a);
		assertEquals(mRoot.getPath(), path(a));
		// Back at the root, all six rows are listed again.
		assertEquals(6, list.getAdapter().getCount());
		assertFalse(a.isFinishing());
		// BACK at the root finishes the activity.
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void missingPathFileAndEject() throws Exception {
		String missing = mRoot + "/none";
		// A missing path finishes the activity at once with a toast naming it; a file given
		// instead of a folder does the same with another message.
		assertTrue(open(missing).isFinishing());
		assertEquals(mApp.getString(R.string.path_not_exist, missing), ShadowToast.getTextOfLatestToast());
		String txt = file("a.txt").getPath();
		assertTrue(open(txt).isFinishing());
		assertEquals(mApp.getString(R.string.path_not_folder, txt), ShadowToast.getTextOfLatestToast());

		new File(mRoot, "sub").mkdir();
		for (String action : new String[] { Intent.ACTION_MEDIA_EJECT, Intent.ACTION_MEDIA_UNMOUNTED }) {
			FileExplorerActivity a = open(mRoot.getPath());
			// A broadcast for a subfolder leaves the activity open; only one for the browsed root
			// closes it, for both eject and unmount.
			mApp.sendBroadcast(new Intent(action, Uri.fromFile(new File(mRoot, "sub"))));
			// Idling the main looper delivers the broadcast to the activity's receiver.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(a.isFinishing());
			mApp.sendBroadcast(new Intent(action, Uri.fromFile(mRoot)));
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(a.isFinishing());
		}
	}
}
