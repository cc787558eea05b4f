/*
 * Shows the home screen as a column of device widgets: storage devices listed by StorageDeviceUtil
 * at start, volumes mounted while the screen is open, and UPnP MediaServer devices found through a
 * bound UPnP service. onCreate registers the media broadcast receiver, fills the container with
 * the current storage list, then binds the service. Once it connects, the service is shared
 * through App, and DeviceListRegistryListener adds and removes type-3 widgets on the UI thread as
 * the registry reports devices. A mount adds a type-2 widget, while an eject or unmount removes
 * widgets with the same path. A click opens VideoExplorerActivity, with the device's path and name
 * or, for a DLNA server, with empty strings after storing the device in App.
 */
package cn.prisarex.tplayer.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;

import cn.prisarex.lib.dlna.dmc.main.DLNADeviceItem;
import cn.prisarex.lib.dlna.dmc.main.PrisarexUpnpService;
import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.model.StorageDeviceModel;
import cn.prisarex.tplayer.utils.LogUtil;
import cn.prisarex.tplayer.utils.StorageDeviceUtil;
import cn.prisarex.tplayer.widget.DeviceWidget;

import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * 
 * 首页
 * 
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds one DeviceWidget per device. Every add and remove in this class goes through this
     * container, so each change must run on the UI thread.
     */
    private LinearLayout mDeviceContainer;
    private static boolean serverPrepared = false;
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Set only in onServiceConnected, so it is null until the binding completes; onDestroy checks
     * for that before removing the listener.
     */
    private AndroidUpnpService upnpService;
    /**
     * Shares the UPnP service and the selected DLNA device with VideoExplorerActivity.
     */
    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        setContentView(R.layout.activity_main);
        // The receiver is delivered on the main thread, so it cannot fire before initView, later
        // in this same onCreate call, assigns mDeviceContainer.
        registeStorageDeviceBroadcast();
        initView();
        // Runs after initView because onServiceConnected walks and fills mDeviceContainer.
        initLogic();
    }

    private DeviceListRegistryListener deviceListRegistryListener;

    private void initLogic() {
        // Created before binding, so onServiceConnected always has a listener to register.
        deviceListRegistryListener = new DeviceListRegistryListener();
        // Bound through the application context, and onDestroy unbinds through the same context;
        // BIND_AUTO_CREATE starts the service if it is not already running.
        getApplicationContext().bindService(new Intent(this, PrisarexUpnpService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            // VideoExplorerActivity reads this through app.getUpnpService() when it browses a DLNA
            // server.
            app.setUpnpService(upnpService);
            LogUtil.i("dlna", "onServiceConnected");
            // Drop the DLNA widgets left from an earlier connection
            int childCount = mDeviceContainer.getChildCount();
            // Walks from the last child to the first, so removing a child never shifts a child
            // that is still to be visited; with three children, removing index 2 leaves 0 and 1 in
            // place.
            for (int i = childCount - 1; i >= 0; i--) {
                View view = mDeviceContainer.getChildAt(i);
                if (view == null || !(view instanceof DeviceWidget)) {
                    continue;
                }
                DeviceWidget widget = (DeviceWidget) view;
                if (widget == null || widget.getDevice() == null) {
                    continue;
                }
                StorageDeviceModel temp = widget.getDevice();
                // Only type-3 widgets, the ones deviceAdded builds from DLNA items, are dropped;
                // storage widgets stay.
                if (temp.getType() == 3) {
                    mDeviceContainer.removeView(widget);
                }
            }
            // Add the devices already known, then listen for future device advertisements. As in
            // remoteDeviceAdded, only UPnP MediaServer devices get a widget.
            for (Device device : upnpService.getRegistry().getDevices())
                if (isMediaServer(device))
                    deviceListRegistryListener.deviceAdded(new DLNADeviceItem(device));
            // Registry callbacks may arrive off the UI thread, which is why deviceAdded and
            // deviceRemoved post their view changes with runOnUiThread.
            upnpService.getRegistry().addListener(deviceListRegistryListener);

            // Search asynchronously for all devices, they will respond soon
            upnpService.getControlPoint().search();

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Nothing is cleared here: upnpService and the copy in App keep their last reference.
            LogUtil.i("dlna", "onServiceDisconnected");
        }
    };

    /*
     * 初始化试图数据
     */
    private void initView() {
        mDeviceContainer = (LinearLayout) findViewById(R.id.deviceContainer);
        // These WRAP_CONTENT params apply only to the initial list; widgets added later take the
        // container's default layout params.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        List<StorageDeviceModel> devicelist = StorageDeviceUtil.getDeviceList(this);
        // A null or empty list leaves the container empty, but mounts and DLNA discovery can still
        // add widgets.
        if (devicelist == null || devicelist.size() <= 0) {
            return;
        }
        for (StorageDeviceModel device : devicelist) {
            mDeviceContainer.addView(newWidget(device), lp);
        }
    }

    private DeviceWidget newWidget(StorageDeviceModel device) {
        DeviceWidget deviceWidget = new DeviceWidget(this, device);
        // Every widget sends its clicks to this activity's onClick.
        deviceWidget.setOnClickListener(this);
        return deviceWidget;
    }

    /*
     * 监听存储设备广播
     */
    private void registeStorageDeviceBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);

        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        filter.addAction(Intent.ACTION_MEDIA_NOFS);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file URI for the volume; a filter with no data scheme matches
        // only intents without data, so none of these would arrive.
        filter.addDataScheme("file");
        registerReceiver(mStorageDeviceBroadcastReceiver, filter);
    }

    /*
     * 取消存储设备广播
     */
    private void unregisteStorageDeviceBroadcast() {
        // Pairs with the registration in onCreate and is called once from onDestroy.
        unregisterReceiver(mStorageDeviceBroadcastReceiver);
    }

    private BroadcastReceiver mStorageDeviceBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String path = null;
            if (intent.getData() != null) {
                path = intent.getData().getPath();
            }
            // This chain only logs the action; widgets change only in the branches below.
            if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_BUTTON");
            } else if (Intent.ACTION_MEDIA_CHECKING.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_CHECKING");
            } else if (Intent.ACTION_MEDIA_NOFS.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_NOFS");
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_REMOVED");
            } else if (Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_UNMOUNTABLE");
            } else if (Intent.ACTION_MEDIA_SHARED.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_SHARED");
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_MOUNTED");
            } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_EJECT");
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_UNMOUNTED");
            } else if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_SCANNER_SCAN_FILE");
            } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_SCANNER_STARTED");
            } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_SCANNER_FINISHED");
            } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                LogUtil.i("ds", "ACTION_MEDIA_REMOVED");
            }
            // A mount adds one type-2 widget named "USB" for the path, with no check for an
            // existing widget with the same path, so each mount broadcast adds one.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                if (path != null) {
                    showToast(R.string.add_storagedevice);
                    StorageDeviceModel sm = new StorageDeviceModel("USB", path);
                    sm.setType(2);
                    mDeviceContainer.addView(newWidget(sm));
                }
            } else if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                if (path != null) {
                    int childCount = mDeviceContainer.getChildCount();
                    // Iterates backwards for the same reason as in onServiceConnected.
                    for (int i = childCount - 1; i >= 0; i--) {
                        View view = mDeviceContainer.getChildAt(i);
                        if (view == null || !(view instanceof DeviceWidget)) {
                            continue;
                        }
                        DeviceWidget widget = (DeviceWidget) view;
                        if (widget == null || widget.getDevice() == null)
                            continue;
                        if (path.equals(widget.getDevice().getPath())) {
                            mDeviceContainer.removeView(widget);
                            showToast(R.string.delete_storagedevice);
                        }

                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisteStorageDeviceBroadcast();
        // Unbinds through the application context to match the bind in initLogic.
        getApplicationContext().unbindService(serviceConnection);
        // The registry outlives this activity, so its listener must not post to it any more.
        if (upnpService != null) {
            // The listener is registered only once the service connects; removing it when nothing
            // was registered is skipped because upnpService is still null.
            upnpService.getRegistry().removeListener(deviceListRegistryListener);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof DeviceWidget) {
            DeviceWidget widget = (DeviceWidget) v;
            StorageDeviceModel device = widget.getDevice();
            // For a DLNA server the device goes through App, and the empty path and name tell
            // VideoExplorerActivity to browse it instead of a folder.
            if (device.isDlnaServer()) {
                app.setDeviceItem(device.getDlnaDevice());
                VideoExplorerActivity.start(this, "", "");
            } else
                VideoExplorerActivity.start(this, device.getPath(), device.getName());
        }
    }

    /** Whether the device is a UPnP MediaServer, the only kind that gets a widget. */
    private static boolean isMediaServer(Device device) {
        // Compares only the namespace and type name, so any version matches; for example
        // urn:schemas-upnp-org:device:MediaServer:1 has namespace schemas-upnp-org and type
        // MediaServer.
        return device.getType().getNamespace().equals("schemas-upnp-org")
                && device.getType().getType().equals("MediaServer");
    }

    public static void start(Context ctx) {
        // Launches through BaseActivity's start helper with no extras.
        start(ctx, MainActivity.class);
    }
    /**
     * Turns registry events into widget changes: MediaServer devices are added as type-3 widgets,
     * and reported removals drop the matching ones.
     */
    public class DeviceListRegistryListener extends DefaultRegistryListener {

        /**
         * Discovery start and failure are ignored; only additions and removals change the screen.
         */
        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            // Remote devices that are not MediaServers are ignored.
            if (isMediaServer(device)) {
                DLNADeviceItem display = new DLNADeviceItem(device, device.getDetails().getFriendlyName(),
                        device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());

                deviceAdded(display);
            }
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            // Removal relies on DLNADeviceItem.equals, because this new item is compared against
            // the one stored in each type-3 widget.
            DLNADeviceItem display = new DLNADeviceItem(device, device.getDisplayString());
            deviceRemoved(display);
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            DLNADeviceItem display = new DLNADeviceItem(device, device.getDetails().getFriendlyName(),
                    device.getDisplayString(), "(REMOTE) " + device.getType().getDisplayString());
        }

        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            // Local devices leave the screen the same way remote ones do.
            DLNADeviceItem display = new DLNADeviceItem(device, device.getDisplayString());
            deviceRemoved(display);
        }

        /**
         * Called both from onServiceConnected, for devices already known, and from registry
         * callbacks; it always posts to the UI thread, and each call adds one widget with the
         * container's default layout params.
         */
        public void deviceAdded(final DLNADeviceItem di) {
            runOnUiThread(new Runnable() {
                public void run() {
                    LogUtil.i("dlna", "add device:" + di.toString());
                    StorageDeviceModel sm = new StorageDeviceModel(di);
                    sm.setType(3);
                    mDeviceContainer.addView(newWidget(sm));
                }
            });
        }

        /**
         * Removes every type-3 widget whose device equals the item, not only the first one.
         */
        public void deviceRemoved(final DLNADeviceItem di) {
            runOnUiThread(new Runnable() {
                public void run() {
                    int childCount = mDeviceContainer.getChildCount();
                    for (int i = childCount - 1; i >= 0; i--) {
                        View view = mDeviceContainer.getChildAt(i);
                        if (view == null || !(view instanceof DeviceWidget)) {
                            continue;
                        }
                        DeviceWidget widget = (DeviceWidget) view;
                        if (widget == null || widget.getDevice() == null) {
                            continue;
                        }
                        StorageDeviceModel temp = widget.getDevice();
                        if (temp.getType() == 3) {
                            // getDlnaDevice is only called on type-3 widgets, which deviceAdded
                            // builds from a DLNA item.
                            if (temp.getDlnaDevice().equals(di)) {
                                mDeviceContainer.removeView(widget);
                            }
                        }
                    }
                }
            });
        }
    }
}
