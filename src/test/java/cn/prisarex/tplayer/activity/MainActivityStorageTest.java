/*
 * Drives MainActivity under Robolectric with two storage locations prepared before it is built: a
 * temporary sd folder as the mounted primary external storage, and a usb folder registered as a
 * mounted removable volume. The tests read the widgets from the activity's device container, skip
 * entries of type 3, and check each one's path, title, icon, focus drawables and the intent its
 * click starts. They then send media mount, unmount and eject broadcasts and check how the widget
 * list and the toasts change. The shadow environment and storage manager are set before
 * buildActivity, so both locations are already in place when the activity is created.
 */
package cn.prisarex.tplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.widget.DeviceWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Storage widgets on the main screen, mount and unmount broadcasts, a click. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStorageTest {

	/**
	 * JUnit makes new folders for each test and deletes them after it, so every test gets fresh sd
	 * and usb paths.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private Application mApp;
	private File mSd;
	private File mUsb;
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mSd = mTmp.newFolder("sd");
		mUsb = mTmp.newFolder("usb");
		// The primary external storage is reported as mounted at the sd folder, which
		// showsDevicesAndOpensOne expects as the first widget.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(mSd.toPath());
		// The volume's label is U, but the test expects its widget to be titled USB and to come
		// second, after the primary storage.
		shadowOf(mApp.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("usb1", mUsb,
				"U", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
		// setup() takes the activity through create, start and resume, so its widgets exist when a
		// test begins.
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The storage widgets, DLNA servers (type 3) left out. */
	private List<DeviceWidget> widgets() {
		LinearLayout container = (LinearLayout) mMain.findViewById(R.id.deviceContainer);
		List<DeviceWidget> list = new ArrayList<DeviceWidget>();
		for (int i = 0; i < container.getChildCount(); i++) {
			DeviceWidget w = (DeviceWidget) container.getChildAt(i);
			// Skipping type 3 lets counts and indexes cover storage only: with the setUp volumes,
			// sd is at index 0 and usb at index 1.
			if (w.getDevice().getType() != 3) {
				list.add(w);
			}
		}
		return list;
	}

	/**
	 * Reads from its Robolectric shadow the resource id the drawable (or the background, when
	 * background is true) was inflated from. It returns 0 when there is none, so shadowOf is never
	 * reached with null and the assertion fails by comparison.
	 */
	private static int resId(ImageView view, boolean background) {
		if ((background ? view.getBackground() : view.getDrawable()) == null) {
			return 0;
		}
		return shadowOf(background ? view.getBackground() : view.getDrawable()).getCreatedFromResId();
	}

	private static String title(View widget) {
		return ((TextView) widget.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * With a null path the intent carries no data. Idling the main looper afterwards makes sure
	 * the activity's receiver has run before the caller asserts.
	 */
	private void broadcast(String action, File path) {
		Intent intent = new Intent(action);
		if (path != null) {
			intent.setData(Uri.fromFile(path));
		}
		mApp.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsDevicesAndOpensOne() {
		List<DeviceWidget> widgets = widgets();
		assertEquals(2, widgets.size());
		DeviceWidget sd = widgets.get(0);
		DeviceWidget usb = widgets.get(1);
		assertEquals(mSd.getPath(), sd.getDevice().getPath());
		assertEquals(sd.getDevice().getName(), title(sd));
		assertEquals(R.drawable.usb_icon01, resId((ImageView) sd.findViewById(R.id.icon), false));
		assertEquals(mUsb.getPath(), usb.getDevice().getPath());
		assertEquals("USB", title(usb));
		assertEquals(R.drawable.usb_icon02, resId((ImageView) usb.findViewById(R.id.icon), false));

		ImageView frame = (ImageView) sd.findViewById(R.id.ivBg);
		// The focus listener is called directly instead of moving real focus. Gaining focus sets
		// both the focus frame and a focus background; losing it restores the normal frame and
		// clears the background to null.
		sd.getOnFocusChangeListener().onFocusChange(sd, true);
		assertEquals(R.drawable.device_item_focus, resId(frame, false));
		assertEquals(R.drawable.device_item_focus_bg, resId(frame, true));
		sd.getOnFocusChangeListener().onFocusChange(sd, false);
		assertEquals(R.drawable.device_item_normal, resId(frame, false));
		assertNull(frame.getBackground());

		// The click starts VideoExplorerActivity with the device's path and name as the path and
		// name extras, the same extras VideoExplorerActivityTest builds its intents with.
		sd.performClick();
		Intent started = shadowOf(mMain).getNextStartedActivity();
		assertEquals(VideoExplorerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(mSd.getPath(), started.getStringExtra("path"));
		assertEquals(sd.getDevice().getName(), started.getStringExtra("name"));
	}

	@Test
	public void mountAndUnmountBroadcasts() throws Exception {
		File usb2 = mTmp.newFolder("usb2");
		// A newly mounted path is appended as a third widget, titled USB with the usb_icon02 icon,
		// and the add_storagedevice toast is shown.
		broadcast(Intent.ACTION_MEDIA_MOUNTED, usb2);
		assertEquals(3, widgets().size());
		DeviceWidget added = widgets().get(2);
		assertEquals(usb2.getPath(), added.getDevice().getPath());
		assertEquals("USB", title(added));
		assertEquals(R.drawable.usb_icon02, resId((ImageView) added.findViewById(R.id.icon), false));
		assertEquals(mApp.getString(R.string.add_storagedevice), ShadowToast.getTextOfLatestToast());

		// without a path nothing changes
		broadcast(Intent.ACTION_MEDIA_MOUNTED, null);
		broadcast(Intent.ACTION_MEDIA_EJECT, null);
		assertEquals(3, widgets().size());
		// One toast in total: the pathless mount and eject added neither a widget nor a toast.
		assertEquals(1, ShadowToast.shownToastCount());

		// a second mount of the same path: both widgets go on unmount
		broadcast(Intent.ACTION_MEDIA_MOUNTED, usb2);
		// The unmount removes every widget with that path, here both usb2 entries, so only the two
		// from setUp remain.
		broadcast(Intent.ACTION_MEDIA_UNMOUNTED, usb2);
		assertEquals(2, widgets().size());
		assertEquals(mApp.getString(R.string.delete_storagedevice), ShadowToast.getTextOfLatestToast());
		// Eject is handled like unmount: ejecting the primary sd path leaves only the usb volume's
		// widget.
		broadcast(Intent.ACTION_MEDIA_EJECT, mSd);
		assertEquals(1, widgets().size());
		assertEquals(mUsb.getPath(), widgets().get(0).getDevice().getPath());
	}
}
