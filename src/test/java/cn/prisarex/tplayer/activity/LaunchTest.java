/*
 * Checks the app's two entry points under Robolectric: the manifest's launcher intent and the
 * BOOT_COMPLETED broadcast. Each test starts its own StandinServer for the update check and resets
 * Host. It also clears EventBus's default instance and DlnaManager's centers and builders by
 * reflection, so services start fresh. tearDown stops a running update task with doBreak before
 * stopping the server.
 */
package cn.prisarex.tplayer.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.prisarex.tplayer.lib.dlna.DlnaManager;
import cn.prisarex.tplayer.service.DlnaService;
import cn.prisarex.tplayer.service.MediaScanService;
import cn.prisarex.tplayer.service.TPlayerService;
import cn.prisarex.tplayer.task.TPlayerUpdateCheckTask;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.StandinServer;

/** Launch from the manifest's LAUNCHER, and the boot broadcast to TPlayerReceiver. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Application mApp;
	// the update check asks the update server until it answers
	private StandinServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = StandinServer.start();
		Host.reset();
		mApp = RuntimeEnvironment.getApplication();
		// Clearing the static default instance drops subscribers left by earlier tests.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		DlnaManager manager = DlnaManager.getInstance();
		// Every center and builder is nulled so that isStart reflects only this test's start.
		for (String field : new String[] { "mDMRCenter", "mDMCCenter", "mDMSCenter", "mDmrBuilder", "mDmsBuilder" }) {
			ReflectionHelpers.setField(manager, field, null);
		}
	}

	@After
	public void tearDown() {
		TPlayerService update = Host.service(TPlayerService.class);
		// The update service or its task may not exist, so both are checked before doBreak.
		if (update != null && ReflectionHelpers.getField(update, "updateCheckTask") != null) {
			((TPlayerUpdateCheckTask) ReflectionHelpers.getField(update, "updateCheckTask")).doBreak();
		}
		mServer.stop();
	}

	@Test
	public void launcherOpensMainAndStartsServices() {
		Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		Activity front = Host.launch(launcher);

		assertTrue(front instanceof MainActivity);
		// command 3: the renderer runs; command 1: the update check runs
		assertTrue(DlnaManager.getInstance().getDMRCenter().isStart());
		// The update task exists once launch is done, so the check was started.
		assertNotNull(ReflectionHelpers.getField(Host.service(TPlayerService.class), "updateCheckTask"));
		assertNotNull(Host.service(MediaScanService.class));
		// IndexActivity finished: nothing is left behind the main screen
		front.finish();
		Host.pump();
		// Finishing the main screen leaves no foreground activity.
		assertNull(Host.foreground());
	}

	@Test
	public void bootStartsRendererAndScan() {
		// Pumping runs the receiver and the services it starts.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.pump();

		assertNotNull(Host.service(DlnaService.class));
		assertTrue(DlnaManager.getInstance().getDMRCenter().isStart());
		assertNotNull(Host.service(MediaScanService.class));
		// Boot starts services only; no activity comes up.
		assertNull(Host.foreground());
	}
}
