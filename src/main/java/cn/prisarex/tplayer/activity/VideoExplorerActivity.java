/*
 * Lists the videos of one source and plays the chosen one. onCreate reads the NAME and PATH
 * extras: when both are empty it browses the DLNA device stored in App through that device's
 * ContentDirectory service and the UPnP service held by App; otherwise it lists a local folder
 * through VideoListViewAdapter and watches for that volume being ejected. A click starts
 * VideoPlayerActivity with either the DLNA item's first resource URI or the local file path.
 * onDestroy undoes the setup done only in local-folder mode.
 */
package cn.prisarex.tplayer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prisarex.lib.dlna.dmc.main.ContentItem;
import cn.prisarex.lib.dlna.dmc.main.DLNADeviceItem;
import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.lib.Constants;
import cn.prisarex.tplayer.adapter.DlnaVideoListViewAdapter;
import cn.prisarex.tplayer.adapter.VideoListViewAdapter;
import cn.prisarex.tplayer.model.VideoModel;
import cn.prisarex.tplayer.utils.ResourceUtil;
import cn.prisarex.tplayer.utils.Utils;
import cn.prisarex.tplayer.widget.CustomProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;

/**
 * 视频浏览界面
 * 
 * 
 */
public class VideoExplorerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private DlnaVideoListViewAdapter mDlnaVideoListAdapter;
    private TextView mTvName;
    private ListView mFilesListView;
    private VideoListViewAdapter mVideoListViewAdapter;
    private String mDeviceName;
    private String mRootPath;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Decides both how a clicked item is cast in onItemClick and whether onDestroy has
     * local-folder setup to undo.
     */
    private boolean isDlnaDevice = false;
    /**
     * The DLNA device selected on the home screen, read from App in DLNA mode.
     */
    private DLNADeviceItem dlnaDevict;
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_explorer);
        mFilesListView = (ListView) findViewById(R.id.listview);
        mFilesListView.setOnItemClickListener(this);
        app = (App) getApplication();
        mDeviceName = getIntent().getStringExtra(Constants.IntentKey.NAME);
        mRootPath = getIntent().getStringExtra(Constants.IntentKey.PATH);
        // Both extras must be non-null; start always puts them, and MainActivity passes empty
        // strings for both only for a DLNA server.
        if (mDeviceName.equals("") && mRootPath.equals("")) {
            isDlnaDevice = true;
            dlnaDevict = app.getDeviceItem();
            // With no device stored in App there is nothing to browse, so the screen closes before
            // any view setup.
            if (dlnaDevict == null) {
                finish();
                return;
            }
            initDlnaVideo();
        } else {
            initFileVideo();
        }
    }

    private void initFileVideo() {
        File f = new File(mRootPath);
        // A missing path or a path that is not a folder shows a toast naming the path and finishes
        // the activity.
        if (!f.exists()) {
            Utils.showToast(VideoExplorerActivity.this, ResourceUtil.getResStr(VideoExplorerActivity.this,
                    R.string.path_not_exist, mRootPath));
            finish();
        } else if (!f.isDirectory()) {
            Utils.showToast(VideoExplorerActivity.this, ResourceUtil.getResStr(VideoExplorerActivity.this,
                    R.string.path_not_folder, mRootPath));
            finish();
        }
        mCustomProgressDialog = (CustomProgressDialog) findViewById(R.id.customProgressDialog);
        mTvName = (TextView) findViewById(R.id.deviceName);
        mTvName.setText(mDeviceName);
        mVideoListViewAdapter = new VideoListViewAdapter(this, mCustomProgressDialog);
        mFilesListView.setAdapter(mVideoListViewAdapter);
        // The adapter is attached first and then given the root folder to list; it also receives
        // the progress dialog view.
        mVideoListViewAdapter.setStoragePath(mRootPath);
        // The receiver is registered only in local-folder mode, which is why onDestroy unregisters
        // it only when isDlnaDevice is false.
        registeStorageDeviceBroadcast();
    }

    private void initDlnaVideo() {
        Device device = dlnaDevict.getDevice();
        // ContentDirectory is the UPnP service used to browse a media server's content; the
        // adapter receives it together with the shared UPnP service.
        Service service = device.findService(new UDAServiceType("ContentDirectory"));
        AndroidUpnpService upnpService = app.getUpnpService();
        mTvName = (TextView) findViewById(R.id.deviceName);
        mTvName.setText(mDeviceName);
        mDlnaVideoListAdapter = new DlnaVideoListViewAdapter(this);
        mFilesListView.setAdapter(mDlnaVideoListAdapter);
        mDlnaVideoListAdapter.setUpnpService(upnpService, service);
    }

    /*
     * 文件浏览
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (isDlnaDevice) {
            // In DLNA mode the adapter supplies ContentItem objects, otherwise VideoModel; the
            // cast depends on isDlnaDevice matching the adapter set in onCreate.
            ContentItem item = (ContentItem) adapterView.getItemAtPosition(position);
            // The value of the item's first resource is its media URI; the item's toString is
            // passed as the title.
            String uri = item.getItem().getFirstResource().getValue();
            VideoPlayerActivity.start(this, uri, item.toString());
        } else {
            VideoModel videoFile = (VideoModel) adapterView.getItemAtPosition(position);
            Intent i = new Intent(this, VideoPlayerActivity.class);
            // A plain path such as /mnt/usb/a.mp4 parses into a Uri with no scheme, carried as the
            // intent data.
            i.setData(Uri.parse(videoFile.getPath()));
            i.putExtra(Constants.IntentKey.MEDIA_TITLE, videoFile.getTitle());
            startActivity(i);
        }
    }

    /*
     * 监听存储设备广播
     */
    private void registeStorageDeviceBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // As on the home screen, the file scheme is needed for media broadcasts to match.
        filter.addDataScheme("file");
        registerReceiver(mStorageDeviceBroadcastReceiver, filter);
    }

    /*
     * 取消存储设备广播
     */
    private void unregisteStorageDeviceBroadcast() {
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
            // A mount does nothing here. Only an eject whose path equals mRootPath exactly closes
            // the screen, so with a root of /mnt/usb/movies an eject of /mnt/usb does not match.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                if (path != null) {
                    if (path.equals(mRootPath)) {
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // DLNA mode registers no receiver and has no file adapter, so this cleanup runs only for a
        // local folder.
        if (!isDlnaDevice) {
            unregisteStorageDeviceBroadcast();
            mVideoListViewAdapter.doscan = false;
            // The default EventBus keeps registered subscribers until they are unregistered.
            EventBus.getDefault().unregister(mVideoListViewAdapter);
        }

    }

    /**
     * Passing empty strings for both path and name selects DLNA mode, which then reads the device
     * from App.
     */
    public static void start(Context ctx, String path, String name) {
        Intent intent = new Intent();
        intent.putExtra(Constants.IntentKey.PATH, path);
        intent.putExtra(Constants.IntentKey.NAME, name);
        start(ctx, VideoExplorerActivity.class, intent);
    }
}
