/*
 * Browses a local storage folder for videos. The intent supplies a display name and a root path,
 * the list adapter tracks the current folder, taps descend into folders or open videos, and Back
 * climbs out again. A broadcast receiver closes the screen when that storage is ejected or
 * unmounted; it is registered only once the view is built and is unregistered on destroy.
 */
package cn.prisarex.tplayer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.lib.Constants;
import cn.prisarex.tplayer.adapter.FilesListViewAdapter;
import cn.prisarex.tplayer.utils.MediaUtil;
import cn.prisarex.tplayer.utils.ResourceUtil;
import cn.prisarex.tplayer.utils.Utils;

import java.io.File;

/**
 * ------------------------------------------------------
 * open local sdfile video files
 * 
 * 
 * ------------------------------------------------------
 */

public class FileExplorerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private FilesListViewAdapter mFilesListViewAdapter;

	private TextView mTvName;
	private TextView mTvCurrentPath;
	private ListView mFilesListView;

	private String mDeviceName;
	private String mRootPath;

	/**
	 * True only while the storage receiver is registered, so onDestroy unregisters it only when
	 * registration happened.
	 */
	private boolean mReceiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_explorer);
		mDeviceName = getIntent().getStringExtra(Constants.IntentKey.NAME);
		mRootPath = getIntent().getStringExtra(Constants.IntentKey.PATH);

		// Only an existing directory gets a view. A missing path or a plain file shows a toast
		// naming the path and closes the activity, and the receiver is never registered.
		File file = new File(mRootPath);
		if (!file.exists()) {
			Utils.showToast(this,
					ResourceUtil.getResStr(this, R.string.path_not_exist, mRootPath));
			finish();
		} else if (!file.isDirectory()) {
			Utils.showToast(this,
					ResourceUtil.getResStr(this, R.string.path_not_folder, mRootPath));
			finish();
		} else {
			initView();
		}
	}

	private void initView() {
		mTvName = (TextView) findViewById(R.id.deviceName);
		mTvCurrentPath = (TextView) findViewById(R.id.currentPath);
		mTvName.setText(mDeviceName);
		mTvCurrentPath.setText(mRootPath);
		mFilesListViewAdapter = new FilesListViewAdapter(this);
		mFilesListView = (ListView) findViewById(R.id.listview);
		mFilesListView.setAdapter(mFilesListViewAdapter);
		mFilesListView.setOnItemClickListener(this);

		// The adapter starts at the root path; later folder changes go through setPath and doBack.
		mFilesListViewAdapter.setStoragePath(mRootPath);

		registeStorageDeviceBroadcast();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		File file = (File) parent.getItemAtPosition(position);
		// Folders replace the listing and the path label. Files open in the player only when
		// MediaUtil judges them to be video; otherwise a toast says they are not videos.
		if (file.isDirectory()) {
			mTvCurrentPath.setText(file.getAbsolutePath());
			mFilesListViewAdapter.setPath(file.getAbsolutePath());
		} else {
			if (MediaUtil.isVideo(file)) {
				VideoPlayerActivity.start(this, file.getAbsolutePath());
			} else {
				showToast(R.string.show_not_videofiles);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// doBack reports whether the adapter could move up a level. If it could, the label is
			// refreshed and Back is consumed; if not, default handling closes the activity.
			if (mFilesListViewAdapter.doBack()) {
				mTvCurrentPath.setText(mFilesListViewAdapter.getPath());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// closes the explorer when the storage it browses is ejected or unmounted
	private BroadcastReceiver mStorageDeviceBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			String action = intent.getAction();
			String path = null;
			if (intent.getData() != null)
				path = intent.getData().getPath();
			if (!Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				if (Intent.ACTION_MEDIA_EJECT.equals(action)
						|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action))
					if (path != null) {
						if(path.equals(mRootPath)){
							finish();
						}
					}
			}
		}
	};

	private void registeStorageDeviceBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry file: data URIs, and a filter with no data scheme would not match
		// intents that have data.
		intentFilter.addDataScheme("file");
		registerReceiver(mStorageDeviceBroadcastReceiver, intentFilter);
		mReceiverRegistered = true;
	}

	private void unregisteStorageDeviceBroadcast() {
		if (!mReceiverRegistered) {
			return;
		}
		unregisterReceiver(mStorageDeviceBroadcastReceiver);
		mReceiverRegistered = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisteStorageDeviceBroadcast();
	}

}
