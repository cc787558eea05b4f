/*
 * Opens VideoExplorerActivity on temporary folders and checks which videos it lists, in what order
 * and format, and how it reacts to a missing path, a file path, an eject, and a scan already
 * running elsewhere. AsyncTasks are captured in mTasks instead of run, so each test decides when
 * runTasks executes them on a worker thread and then drains the main looper. setUp drops the
 * DatabaseManager singleton and the default EventBus so neither a database manager nor subscribers
 * carry over between tests. Some tests seed Media.db or MediaStore first to see which source the
 * listing takes, and rows are read back through the adapter as text.
 */
package cn.prisarex.tplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.db.DatabaseManager;
import cn.prisarex.tplayer.eventbus.ScannerVideoEvent;
import cn.prisarex.tplayer.model.VideoModel;
import cn.prisarex.tplayer.service.TPlayerService;
import cn.prisarex.tplayer.task.TPlayerUpdateCheckTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** The videos under a storage path, from MediaStore, Media.db, a scan, or MediaScanService's event. */
@RunWith(RobolectricTestRunner.class)
public class VideoExplorerActivityTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private Application mApp;
	private File mRoot;
	// the ScanTasks, run when the test says
	private final List<Runnable> mTasks = new ArrayList<Runnable>();

	@Before
	public void setUp() throws Exception {
		// Drops the manager kept in the static field by an earlier test.
		DatabaseManager.dbm = null;
		// Resets EventBus's cached default instance through reflection, so activities from earlier
		// tests stay registered on a bus nobody uses.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		// Every AsyncTask submitted after this is only added to mTasks.
		// listsWhileTheUpdateServerCannotBeReached undoes this by passing null.
		ShadowPausedAsyncTask.overrideExecutor(mTasks::add);
		mApp = RuntimeEnvironment.getApplication();
		mRoot = mTmp.newFolder("sd");
	}

	/**
	 * Writes size zero bytes at name under mRoot and creates any parent folders, so the sizes
	 * shown in rows come straight from this argument.
	 */
	private File file(String name, int size) throws Exception {
		File f = new File(mRoot, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	/**
	 * Builds the intent MainActivity sends, with path and name extras. The controller is returned
	 * so a test can later pause, stop and destroy the activity.
	 */
	private ActivityController<VideoExplorerActivity> explorer(String path) {
		Intent intent = new Intent(mApp, VideoExplorerActivity.class).putExtra("path", path).putExtra("name", "SD卡");
		return Robolectric.buildActivity(VideoExplorerActivity.class, intent).setup();
	}

	private VideoExplorerActivity open(String path) {
		return explorer(path).get();
	}

	/** Runs the queued ScanTasks on a worker thread, then their results on the main looper. */
	private void runTasks() throws Exception {
		// The loop checks again after each task, so tasks queued while earlier ones ran are picked
		// up too. Each task runs alone and is joined before the next one starts.
		while (!mTasks.isEmpty()) {
			Thread worker = new Thread(mTasks.remove(0));
			worker.start();
			worker.join();
		}
		// Results the tasks post back are delivered only when the paused main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean searching(VideoExplorerActivity a) {
		return a.findViewById(R.id.customProgressDialog).getVisibility() == View.VISIBLE;
	}

	/** Each row as "title SUFFIX size". */
	private static List<String> rows(VideoExplorerActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		List<String> rows = new ArrayList<String>();
		// A null convertView makes the adapter inflate a fresh row for each position. Besides its
		// three texts, each row's icon must still be the default_video background.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.videoname)).getText() + " "
					+ ((TextView) row.findViewById(R.id.suffix)).getText() + " "
					+ ((TextView) row.findViewById(R.id.videosize)).getText());
			ImageView icon = (ImageView) row.findViewById(R.id.image);
			assertEquals(R.drawable.default_video, shadowOf(icon.getBackground()).getCreatedFromResId());
		}
		return rows;
	}

	@Test
	public void scansListsLargestFirstAndPlays() throws Exception {
		// Three videos, some in nested folders, plus a txt and a jpg that must be skipped. The
		// units follow from the sizes: 3 * 1024 * 1024 bytes shows as 3 MB, 2048 as 2 KB, and 100
		// stays 100 B.
		File big = file("movies/big.MKV", 3 * 1024 * 1024);
		file("small.mp4", 100);
		file("movies/deep/mid.avi", 2048);
		file("readme.txt", 9000);
		file("cover.jpg", 9000);
		VideoExplorerActivity a = open(mRoot.getPath());
		// The scan task is only queued at this point, so the progress view is still visible.
		assertTrue(searching(a));

		runTasks();
		assertEquals(Arrays.asList("big MKV 3 MB", "mid AVI 2 KB", "small MP4 100 B"), rows(a));
		assertFalse(searching(a));
		assertNull(ShadowToast.getLatestToast());
		// the scan was stored
		assertEquals(3, DatabaseManager.getInstance(mApp).selectMedia(mRoot.getPath(), false).size());

		ListView list = (ListView) a.findViewById(R.id.listview);
		// Position 0 holds the largest file. Clicking it starts VideoPlayerActivity with the file
		// path as the Uri and the name without its extension as media_title.
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(big.getPath(), play.getData().getPath());
		assertEquals("big", play.getStringExtra("media_title"));
	}

	@Test
	public void mediaStoreFirstThenMediaDb() throws Exception {
		File gone = file("gone.mp4", 10);
		// Media.db is filled while gone.mp4 exists; then that file is deleted and new.mp4 is
		// written. Seeing gone and not new shows that the stored rows are listed as they are,
		// without a new scan or a check that the files still exist.
		DatabaseManager.getInstance(mApp).scanMediaAndInsert(mRoot.getPath());
		gone.delete();
		file("new.mp4", 20);
		// Media.db answers before a new scan
		VideoExplorerActivity a = open(mRoot.getPath());
		runTasks();
		assertEquals(Arrays.asList("gone MP4 10 B"), rows(a));

		// the MediaStore stand-in puts its files under the external storage
		ShadowEnvironment.setExternalStorageDirectory(mRoot.toPath());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.TITLE, "夏日");
		row.put(MediaStore.Video.Media.DISPLAY_NAME, "夏日.mp4");
		row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		row.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
		row.put(MediaStore.Video.Media.DURATION, 5000);
		row.put(MediaStore.Video.Media.SIZE, 4096);
		mApp.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		// With a MediaStore video under the path, MediaStore wins over Media.db: only its title is
		// listed, and 4096 bytes shows as 4 KB.
		a = open(mRoot.getPath());
		runTasks();
		assertEquals(Arrays.asList("夏日 MP4 4 KB"), rows(a));
	}

	/** The media provider's thumbnails: each is 10 + its video's id wide; the loading threads are kept. */
	@Implements(MediaStore.Video.Thumbnails.class)
	public static class ShadowThumbnails {
		/**
		 * Records every thread that calls getThumbnail. It is copy-on-write because loader threads
		 * add to it while the test thread reads its size and iterates it.
		 */
		static final List<Thread> sLoaders = new CopyOnWriteArrayList<Thread>();

		/**
		 * A width of 10 + origId ties each bitmap to one video id, e.g. id 1 gives 11 px and id 2
		 * gives 12 px, so a bitmap applied to the wrong row fails the width check.
		 */
		@Implementation
		protected static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
			sLoaders.add(Thread.currentThread());
			return Bitmap.createBitmap(10 + (int) origId, 10, Bitmap.Config.ARGB_8888);
		}
	}

	@Test
	@Config(shadows = ShadowThumbnails.class)
	public void rowsLoadingTogetherKeepTheirOwnThumbnails() throws Exception {
		// Two MediaStore rows under mRoot give the list two items with different ids.
		ShadowEnvironment.setExternalStorageDirectory(mRoot.toPath());
		for (String title : new String[] { "春", "秋" }) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
			row.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
			mApp.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
		VideoExplorerActivity a = open(mRoot.getPath());
		// only the rows made here load thumbnails
		ListView list = (ListView) a.findViewById(R.id.listview);
		list.setVisibility(View.GONE);
		runTasks();
		// Clears loads from any earlier layout, so only the two getView calls below are counted.
		ShadowThumbnails.sLoaders.clear();
		ImageView[] icons = new ImageView[2];
		for (int i = 0; i < 2; i++) {
			icons[i] = (ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.image);
		}
		// both loads end before the UI thread applies either
		for (int i = 0; i < 500 && ShadowThumbnails.sLoaders.size() < 2; i++) {
			Thread.sleep(20);
		}
		for (Thread loader : ShadowThumbnails.sLoaders) {
			loader.join();
		}
		// Idling now delivers both results back to back. If the rows shared any state, it would
		// show as a swapped or repeated width.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 2; i++) {
			Bitmap shown = ((BitmapDrawable) icons[i].getBackground()).getBitmap();
			assertEquals(10 + ((VideoModel) list.getAdapter().getItem(i)).getId(), shown.getWidth());
		}
	}

	@Test
	public void waitsForRunningScanOfThatPath() throws Exception {
		final File small = file("s1/a.mp4", 10).getParentFile();
		final File big = file("s2/b.mp4", 30).getParentFile();
		final DatabaseManager dbm = DatabaseManager.getInstance(mApp);
		// With mRoot marked as being scanned, the activity waits instead of scanning: once its
		// tasks have run there are no rows, the progress view stays, and no empty-folder toast
		// appears.
		dbm.getScanList().add(mRoot.getPath());
		VideoExplorerActivity a = open(mRoot.getPath());
		runTasks();
		assertEquals(0, rows(a).size());
		assertTrue(searching(a));
		assertNull(ShadowToast.getLatestToast());

		// MediaScanService's scan of that path ends on its own thread: rows stored smallest first
		Thread scan = new Thread(() -> {
			// The small folder is stored first, yet the expected rows put b first, so the listing
			// is sorted by size, not by insertion order.
			dbm.scanMediaAndInsert(small.getPath());
			dbm.scanMediaAndInsert(big.getPath());
			App.postEvent(new ScannerVideoEvent(mRoot.getPath()));
		});
		scan.start();
		scan.join();
		// The path leaves the scan list before the looper is idled, so it is gone by the time the
		// posted event is handled.
		dbm.getScanList().remove(mRoot.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("b MP4 30 B", "a MP4 10 B"), rows(a));
		assertFalse(searching(a));
	}

	@Test
	public void emptyMissingFileAndEject() throws Exception {
		// An empty folder lists nothing, shows the not_videofile toast and hides the progress
		// view.
		VideoExplorerActivity a = open(mRoot.getPath());
		runTasks();
		assertEquals(mApp.getString(R.string.not_videofile), ShadowToast.getTextOfLatestToast());
		assertFalse(searching(a));

		// Ejecting exactly the storage path the activity shows finishes the activity.
		mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(mRoot)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		// The reset makes shownToastCount count only the toast for the missing path.
		ShadowToast.reset();
		String missing = mRoot + "/none";
		// A missing path finishes the activity during setup with a single path_not_exist toast
		// that names it. A file path likewise gives path_not_folder.
		assertTrue(open(missing).isFinishing());
		assertEquals(mApp.getString(R.string.path_not_exist, missing), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());

		String txt = file("a.txt", 1).getPath();
		assertTrue(open(txt).isFinishing());
		assertEquals(mApp.getString(R.string.path_not_folder, txt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedExplorerNoLongerAnswersScans() throws Exception {
		// The first explorer's empty-folder scan runs and then the activity is destroyed. A count
		// of 1 after the second explorer's scan shows that the destroyed one did not react to it.
		ActivityController<VideoExplorerActivity> first = explorer(mRoot.getPath());
		runTasks();
		first.pause().stop().destroy();
		ShadowToast.reset();
		open(mRoot.getPath());
		runTasks();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void listsOnlyItsOwnFolderNotOneWithALongerName() throws Exception {
		file("a.mp4", 10);
		// sd1 starts with the same characters as sd, so matching paths only by prefix would also
		// take b.mp4 from Media.db.
		File other = mTmp.newFolder("sd1");
		Files.write(new File(other, "b.mp4").toPath(), new byte[20]);
		DatabaseManager dbm = DatabaseManager.getInstance(mApp);
		dbm.scanMediaAndInsert(other.getPath());
		VideoExplorerActivity a = open(mRoot.getPath());
		runTasks();
		assertEquals(Arrays.asList("a MP4 10 B"), rows(a));
		// Deleting mRoot's rows must leave sd1's single row in place.
		dbm.delectMedia(mRoot.getPath());
		assertEquals(1, dbm.selectMedia(other.getPath(), false).size());

		// nor from MediaStore
		ShadowEnvironment.setExternalStorageDirectory(other.toPath());
		ContentValues row = new ContentValues();
		row.put(MediaStore.Video.Media.DISPLAY_NAME, "c.mp4");
		row.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
		mApp.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		a = open(mRoot.getPath());
		runTasks();
		assertEquals(Arrays.asList("a MP4 10 B"), rows(a));
	}

	@Test
	public void equalSizesGoByTitleLargestFirst() throws Exception {
		List<String> expected = new ArrayList<String>();
		// kb runs 12, 8, 4. For each, i starts at kb / 4 (3, 2, 1) and steps by 3 up to 40, so
		// each size group holds different episodes: ep03, ep06… at 12 KB; ep02, ep05… at 8 KB;
		// ep01, ep04… at 4 KB. The expected order is size descending and, within one size, title
		// ascending, with the 9 KB trailer between the 12 KB and 8 KB groups.
		for (int kb = 12; kb >= 4; kb -= 4) {
			if (kb == 8) {
				expected.add("trailer MKV 9 KB");
			}
			for (int i = kb / 4; i <= 40; i += 3) {
				// %02d keeps two digits, so ep04 sorts before ep10 as text.
				file(String.format("ep%02d.mp4", i), kb * 1024);
				expected.add(String.format("ep%02d MP4 %d KB", i, kb));
			}
		}
		file("trailer.mkv", 9 * 1024);
		VideoExplorerActivity a = open(mRoot.getPath());
		runTasks();
		assertEquals(expected, rows(a));
	}

	@Test
	public void listsWhileTheUpdateServerCannotBeReached() throws Exception {
		file("ep01.mp4", 4 * 1024);
		file("ep02.mp4", 5 * 1024);
		file("trailer.mkv", 9 * 1024);
		// AsyncTask's own executors; nothing answers the update check, so it keeps asking
		ShadowPausedAsyncTask.overrideExecutor(null);
		TPlayerService.checkAppUpdate(mApp);
		Host.pump();
		// The service's updateCheckTask field is read by reflection so the finally block can call
		// doBreak on it.
		TPlayerUpdateCheckTask update = ReflectionHelpers.getField(Host.service(TPlayerService.class), "updateCheckTask");
		try {
			VideoExplorerActivity a = open(mRoot.getPath());
			// Polls for up to 10000 ms until the progress view hides, because the scan now
			// finishes on its own thread.
			Host.waitFor("the scan did not run", 10000, () -> !searching(a));
			assertEquals(Arrays.asList("trailer MKV 9 KB", "ep02 MP4 5 KB", "ep01 MP4 4 KB"), rows(a));
		} finally {
			update.doBreak();
		}
	}
}
