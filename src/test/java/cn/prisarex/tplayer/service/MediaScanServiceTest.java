package cn.prisarex.tplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import cn.prisarex.tplayer.db.DatabaseManager;
import cn.prisarex.tplayer.eventbus.ScannerVideoEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

/** MediaScanService scans every storage device into Media.db in the background. */
@RunWith(RobolectricTestRunner.class)
public class MediaScanServiceTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/** Counts the ScannerVideoEvents, posted on the scanning thread. */
	public static class Scans {
		final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
		CountDownLatch latch;

		public void onEvent(ScannerVideoEvent event) {
			paths.add(event.getScanPath());
			latch.countDown();
		}
	}

	private Application mApp;

	@Before
	public void setUp() {
		Host.reset();
		DatabaseManager.dbm = null;
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		mApp = RuntimeEnvironment.getApplication();
	}

	static File file(File dir, String name, int size) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	private void scan(Scans scans, int devices) throws Exception {
		scans.latch = new CountDownLatch(devices);
		mApp.startService(new Intent(mApp, MediaScanService.class));
		Host.pump();
		assertTrue(scans.latch.await(20, TimeUnit.SECONDS));
	}

	private List<String> rows() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("Media.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		List<String> rows = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT title, path, size FROM Video ORDER BY path", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		c.close();
		db.close();
		return rows;
	}

	@Test
	public void scansEveryDeviceOnceIntoMediaDb() throws Exception {
		File sd = mTmp.newFolder("sd");
		File a = file(sd, "movies/a.mp4", 3);
		File b = file(sd, "movies/deep/b.MKV", 5);
		file(sd, "note.txt", 7);
		File usb = mTmp.newFolder("usb");
		File c = file(usb, "c.avi", 11);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		shadowOf(mApp.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("usb1", usb,
				"U", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
		Scans scans = new Scans();
		EventBus.getDefault().register(scans, ScannerVideoEvent.class);

		scan(scans, 2);
		List<String> expected = Arrays.asList("a|" + a.getPath() + "|3", "b|" + b.getPath() + "|5",
				"c|" + c.getPath() + "|11");
		assertEquals(expected, rows());
		assertEquals(new HashSet<String>(Arrays.asList(sd.getPath(), usb.getPath())), new HashSet<String>(scans.paths));

		// a second scan replaces the rows instead of adding them again
		scan(scans, 2);
		assertEquals(expected, rows());
	}
}
