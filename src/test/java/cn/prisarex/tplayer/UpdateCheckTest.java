/*
 * Drives TPlayerService's update check end to end against StandinServer under Robolectric and
 * checks what it requests, saves and shows. The server starts once for the class. Each test resets
 * Host and writes a fresh APK into a temp folder for the server to offer. checkUpdate sets the
 * offer, triggers the check, pumps the host, takes the service's updateCheckTask by reflection and
 * waits until the task is FINISHED. Tests then look at the requests made during that run, the file
 * in the app's files directory and the latest AlertDialog, and tearDown calls doBreak on the task.
 */
package cn.prisarex.tplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import cn.prisarex.tplayer.service.TPlayerService;
import cn.prisarex.tplayer.task.TPlayerUpdateCheckTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.StandinServer;

/** TPlayerService command 1 against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private static StandinServer sServer;
	/**
	 * Bytes the server offers as the APK; tests compare the saved file against them byte for byte.
	 */
	private static final byte[] APK = "PK\3\4 a new player".getBytes();
	private Application mApp;
	private File mApk;
	private File mSaved;
	private TPlayerUpdateCheckTask mTask;

	@BeforeClass
	public static void up() throws Exception {
		sServer = StandinServer.start();
	}

	@AfterClass
	public static void down() {
		sServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		Host.reset();
		mApp = RuntimeEnvironment.getApplication();
		mApk = new File(Files.createTempDirectory("upd").toFile(), "tplayer-2.0.apk");
		Files.write(mApk.toPath(), APK);
		// Where the task is expected to save the download: the app's files directory under the
		// offered file name. Tests can create it beforehand or check that it was deleted.
		mSaved = new File(mApp.getFilesDir(), "tplayer-2.0.apk");
	}

	@After
	public void tearDown() {
		if (mTask != null) {
			mTask.doBreak();
		}
	}

	/** Runs command 1 to its end; returns the requests the update server got meanwhile. */
	private List<String> checkUpdate(int vcode, boolean forced, boolean wrongMd5) throws Exception {
		StandinServer.setApk(mApk, vcode, "修复若干问题", forced, wrongMd5);
		// The request count is taken before the check so the returned sublist holds only this
		// run's requests, while the server's log spans the whole class.
		int before = StandinServer.requests().size();
		TPlayerService.checkAppUpdate(mApp);
		// Pumping lets the service be created and handle the command; only after that does it hold
		// updateCheckTask.
		Host.pump();
		mTask = ReflectionHelpers.getField(Host.service(TPlayerService.class), "updateCheckTask");
		// Waits up to 20000 ms, since the task finishes off the test thread and its status is only
		// polled.
		Host.waitFor("update task did not end", 20000, () -> mTask.getStatus() == AsyncTask.Status.FINISHED);
		List<String> all = StandinServer.requests();
		return all.subList(before, all.size());
	}

	@Test
	public void downloadsCheckedApkAndOkInstallsIt() throws Exception {
		// Version code 2 is newer than the manifest's 1, the update is not forced, and the MD5 is
		// correct.
		List<String> requests = checkUpdate(2, false, false);
		// channel "tv" and version code 1 from the manifest, no SVN code
		assertEquals("update.example/apituzi/index/p/superplayer-tv/v/1.0", requests.get(0));
		assertArrayEquals(APK, Files.readAllBytes(mSaved.toPath()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
		// When the update is not forced, the cancel button stays visible; the neutral button is
		// the one that installs.
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(mSaved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent is seen as started on the application rather than an Activity, which is why
		// NEW_TASK must be set.
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forcedUpdateOfDownloadedApkHasNoCancelAndNoDownload() throws Exception {
		// Writing the same bytes beforehand makes the APK count as already downloaded, so the
		// check itself is the only request expected.
		Files.write(mSaved.toPath(), APK);
		List<String> requests = checkUpdate(2, true, false);
		assertEquals(1, requests.size());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// A forced update hides the cancel button, leaving only the install choice.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertNotNull(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
	}

	@Test
	public void wrongMd5DeletesApkAndShowsNoDialog() throws Exception {
		List<String> requests = checkUpdate(2, false, true);
		// The second request is the APK download; with a wrong MD5 the saved file is removed and
		// no dialog appears.
		assertEquals("update.example/apk/tplayer-2.0.apk", requests.get(1));
		assertFalse(mSaved.exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNewerVersionDownloadsNothing() throws Exception {
		// Version code 1 equals the installed one: only the check request is made, nothing is
		// saved and no dialog appears.
		assertEquals(1, checkUpdate(1, false, false).size());
		assertFalse(mSaved.exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void blankChannelIsLeftOutOfTheUrl() throws Exception {
		// A channel of only whitespace counts as blank, so the channel part is dropped from the
		// path.
		shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData
				.putString("UMENG_CHANNEL", " ");
		assertEquals("update.example/apituzi/index/p/superplayer/v/1.0", checkUpdate(1, false, false).get(0));
	}
}
