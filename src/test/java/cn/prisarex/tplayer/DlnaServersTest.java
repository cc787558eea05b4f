/*
 * Robolectric tests that drive the app's jUPnP registry directly, with no network, and check the
 * main screen's device widgets and the DLNA explorer. Devices are added to and removed from the
 * registry; registry callbacks arrive on jUPnP threads, and await and settle pump the main looper
 * until the UI reflects them. reconnect replays the service connection the way the system would.
 * Tree is an in-process ContentDirectory whose layout fixes the expected rows, a duplicate and one
 * failing folder.
 */
package cn.prisarex.tplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.prisarex.tplayer.activity.MainActivity;
import cn.prisarex.tplayer.activity.VideoExplorerActivity;
import cn.prisarex.tplayer.activity.VideoPlayerActivity;
import cn.prisarex.tplayer.widget.DeviceWidget;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.meta.StateVariableTypeDetails;
import org.jupnp.model.types.Datatype;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.registry.Registry;
import org.jupnp.util.MimeType;
import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.android.AndroidUpnpService;

import standin.Host;

/** DLNA servers in the app's own jUPnP registry (no network: no Wi-Fi address). */
@RunWith(RobolectricTestRunner.class)
public class DlnaServersTest {

	/**
	 * Base of every resource URL and device descriptor URL; the played URL is compared against it.
	 */
	private static final String URL = "http://127.0.0.1:8200/media/";

	private App mApp;
	private MainActivity mMain;

	@Before
	public void setUp() {
		Host.reset();
		mApp = (App) RuntimeEnvironment.getApplication();
		mMain = (MainActivity) Host.launch(new Intent(mApp, MainActivity.class));
	}

	@After
	public void tearDown() {
		// Shutting the service down keeps its threads and registry from carrying into the next
		// test.
		mApp.getUpnpService().get().shutdown();
	}

	private Registry registry() {
		return mApp.getUpnpService().get().getRegistry();
	}

	@Test
	public void mediaServerGetsAWidgetUntilItLeaves() throws Exception {
		// no Wi-Fi address: jUPnP sends nothing
		assertFalse(mApp.getUpnpService().get().getRouter().isEnabled());
		// The renderer is added first to show that only MediaServer devices get a widget.
		registry().addDevice(remote("renderer-1", "MediaRenderer", "电视机"));
		RemoteDevice server = remote("server-1", "MediaServer", "客厅服务器");
		registry().addDevice(server);
		// await returns on the first widget; settle then gives late callbacks time to add a second
		// one before the count is checked.
		await(() -> widgets().size() == 1);
		settle();
		assertEquals(1, widgets().size());
		assertEquals("客厅服务器", widgets().get(0).getTitle());

		registry().removeDevice(server);
		await(() -> widgets().isEmpty());

		// a closed main screen gets no more widgets while another keeps the service bound
		Host.launch(new Intent(mApp, MainActivity.class));
		mMain.finish();
		Host.pump();
		registry().addDevice(remote("server-2", "MediaServer", "书房服务器"));
		settle();
		// The finished screen must no longer receive devices, or server-2 would appear in it.
		assertTrue(widgets().isEmpty());
	}

	@Test
	public void reconnectKeepsOneWidgetPerServer() throws Exception {
		registry().addDevice(remote("server-1", "MediaServer", "客厅服务器"));
		registry().addDevice(remote("renderer-1", "MediaRenderer", "电视机"));
		await(() -> widgets().size() == 1);
		// the replay lists the servers alone
		reconnect();
		// Still one: the replay neither adds the server again nor adds the renderer.
		assertEquals(1, widgets().size());

		// the listener, added again on reconnect, still reports a new server once
		registry().addDevice(remote("server-2", "MediaServer", "书房服务器"));
		// Waiting for at least two and then settling lets a doubled listener show up as a third
		// widget.
		await(() -> widgets().size() >= 2);
		settle();
		assertEquals(2, widgets().size());
	}

	@Test
	public void dlnaExplorerListsEveryVideoOnceAndPlaysIt() throws Exception {
		// The annotated Tree class is bound as a local ContentDirectory service inside a local
		// MediaServer device, so every browse runs in process.
		LocalService<Tree> service = new AnnotationLocalServiceBinder().read(Tree.class);
		service.setManager(new DefaultServiceManager<>(service, Tree.class));
		registry().addDevice(new LocalDevice(new DeviceIdentity(new UDN("local-server")),
				new UDADeviceType("MediaServer", 1), new DeviceDetails("本机服务器"), service));
		// the replay on connecting lists every MediaServer in the registry, the local one too
		reconnect();
		assertEquals("本机服务器", widgets().get(0).getTitle());

		// Clicking the widget should bring VideoExplorerActivity to the foreground.
		widgets().get(0).performClick();
		Host.pump();
		VideoExplorerActivity explorer = (VideoExplorerActivity) Host.foreground();
		ListView list = (ListView) explorer.findViewById(R.id.listview);
		// the failing container is logged, the others are still listed
		await(() -> list.getAdapter().getCount() >= 4 && failureLogged());
		settle();
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Each row is read back as name plus suffix as shown, e.g. "星空" and "MKV" give
			// "星空.MKV".
			rows.add(((TextView) row.findViewById(R.id.videoname)).getText() + "."
					+ ((TextView) row.findViewById(R.id.suffix)).getText());
		}
		// Rows arrive in any order from the separate browses, so they are sorted before comparing.
		rows.sort(null);
		assertEquals("[星空.MKV, 海边.AVI, 海边.MP4, 雪山.AVI]", rows.toString());

		int star = 0;
		// The row is found by title, since its position depends on the order the browses finish.
		while (!adapter.getItem(star).toString().equals("星空")) {
			star++;
		}
		// The click should start VideoPlayerActivity with the item's resource URL as data and its
		// title as the media_title extra.
		list.performItemClick(null, star, star);
		Intent play = shadowOf(explorer).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(URL + "star.mkv", play.getDataString());
		assertEquals("星空", play.getStringExtra("media_title"));
	}

	/** Root: a video, a song, a nested folder and a folder that fails; the video shows up twice, its title thrice. */
	public static class Tree extends AbstractContentDirectoryService {

		@Override
		public BrowseResult browse(String id, BrowseFlag flag, String filter, long first, long max,
				SortCriterion[] order) throws ContentDirectoryException {
			DIDLContent didl = new DIDLContent();
			// The flag, filter, paging and sort are ignored; each id always returns the same
			// children.
			if (id.equals("0")) {
				didl.addContainer(new Container("1", "0", "电影", null, new DIDLObject.Class("object.container"), 1));
				// Container 9 has no branch below, so browsing it throws NO_SUCH_OBJECT, and the
				// error log naming it is what failureLogged waits for.
				didl.addContainer(new Container("9", "0", "坏目录", null, new DIDLObject.Class("object.container"), 0));
				didl.addItem(item("v1", "0", "海边", "object.item.videoItem", "sea.mp4"));
				// An audio item that still carries a video/mp4 resource: only its class keeps it
				// out of the list.
				didl.addItem(item("a1", "0", "歌", "object.item.audioItem.musicTrack", "song.mp3"));
			} else if (id.equals("1")) {
				didl.addContainer(new Container("11", "1", "纪录片", null, new DIDLObject.Class("object.container"), 1));
				// A videoItem subclass, which must still be listed.
				didl.addItem(item("v2", "1", "星空", "object.item.videoItem.movie", "star.mkv"));
				didl.addItem(item("p1", "1", "照片", "object.item.imageItem.photo", "photo.jpg"));
			} else if (id.equals("11")) {
				didl.addItem(item("v3", "11", "雪山", "object.item.videoItem", "snow.avi"));
				// Same id and URL as the root's v1: the duplicate that must give a single row.
				didl.addItem(item("v1", "11", "海边", "object.item.videoItem", "sea.mp4"));
				// Same title as v1 but another file, so it is a row of its own, shown as 海边.AVI.
				didl.addItem(item("v4", "11", "海边", "object.item.videoItem", "sea2.avi"));
			} else {
				throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT, id);
			}
			try {
				// Returned and total counts are both the full count, since no paging is done.
				return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), didl.getCount());
			} catch (Exception e) {
				// A failure to generate the DIDL text surfaces as CANNOT_PROCESS.
				throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
			}
		}

		private static Item item(String id, String parent, String title, String clazz, String file) {
			Item item = new Item(id, parent, title, null, new DIDLObject.Class(clazz), null);
			// Every item, whatever its class, gets a video/mp4 resource at URL plus its file name.
			item.addResource(new Res(MimeType.valueOf("video/mp4"), null, URL + file));
			return item;
		}
	}

	/** A device as discovery adds it: described, with a service that has its state variables. */
	@SuppressWarnings("unchecked")
	private static RemoteDevice remote(String udn, String type, String name) throws Exception {
		StateVariable<RemoteService> variable = new StateVariable<>("A_ARG_TYPE_ObjectID",
				new StateVariableTypeDetails(Datatype.Builtin.STRING.getDatatype()));
		RemoteService service = new RemoteService(new UDAServiceType("ContentDirectory"),
				new UDAServiceId("ContentDirectory"), URI.create("/cd.xml"), URI.create("/cd/control"),
				URI.create("/cd/event"), new Action[0], new StateVariable[] { variable });
		// The descriptor URL is URL + udn + ".xml", the max age 1800 seconds and the address the
		// loopback interface.
		return new RemoteDevice(new RemoteDeviceIdentity(new UDN(udn), 1800, new URL(URL + udn + ".xml"), null,
				InetAddress.getLoopbackAddress()), new UDADeviceType(type, 1), new DeviceDetails(name), service);
	}

	/** What the system does when the service connects again: the same binder, the same connection. */
	private void reconnect() {
		// The activity's private serviceConnection field is read by reflection and called again
		// with the app's binder, as on a rebind.
		ServiceConnection connection = ReflectionHelpers.getField(mMain, "serviceConnection");
		AndroidUpnpService binder = mApp.getUpnpService();
		connection.onServiceConnected(null, (IBinder) binder);
		Host.pump();
	}

	private List<DeviceWidget> widgets() {
		LinearLayout container = (LinearLayout) mMain.findViewById(R.id.deviceContainer);
		List<DeviceWidget> widgets = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			// Only DeviceWidgets whose device type is 3 are counted; other children of
			// deviceContainer are ignored.
			if (view instanceof DeviceWidget && ((DeviceWidget) view).getDevice().getType() == 3) {
				widgets.add((DeviceWidget) view);
			}
		}
		return widgets;
	}

	private static boolean failureLogged() {
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			// Browse failures are logged with the container title, so the failing folder's name
			// picks out its log line.
			if (log.type == Log.ERROR && log.msg.contains("坏目录")) {
				return true;
			}
		}
		return false;
	}

	/** Registry callbacks come on jUPnP's threads and reach the UI through the main looper. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 seconds, before failing; the looper is idled first
		// so a condition already met returns at once.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets late callbacks (ones that should change nothing) arrive. */
	private static void settle() throws InterruptedException {
		// About 300 ms in 15 steps, idling the looper after each sleep.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
