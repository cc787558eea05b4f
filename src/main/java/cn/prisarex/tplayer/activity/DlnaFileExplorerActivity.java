/*
 * Browses a DLNA media server's files. The device arrives serialized in the launching intent, a
 * list adapter built for it loads and shows the entries, and tapping a playable item opens its URL
 * in the video player. The adapter is released when the activity is destroyed.
 */
package cn.prisarex.tplayer.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.lib.Constants;
import cn.prisarex.tplayer.adapter.DlnaFilesListViewAdapter;
import cn.prisarex.tplayer.lib.dlna.DlnaDevice;
import cn.prisarex.tplayer.lib.dlna.DlnaFile;

/**
 * ------------------------------------------------------
 * open dlna server video files
 * 
 *
 * ------------------------------------------------------
 */
public class DlnaFileExplorerActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private TextView mTvName;
    private TextView mTvCurrentPath;
    private ListView mFilesListView;

	private DlnaDevice mDlnaDevice;
	private DlnaFilesListViewAdapter mFilesListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        mDlnaDevice = (DlnaDevice) getIntent().getSerializableExtra(
				Constants.IntentKey.DLNA_DEVICE);
		// A missing device, or one without a uuid, cannot be browsed, so the activity shows an
		// error toast and closes before any view is set up.
		if (mDlnaDevice == null || mDlnaDevice.getUuid() == null) {
			showToast(R.string.data_error);
			finish();
			return;
		}
        initView();
    }

    private void initView() {
        mTvName = (TextView) findViewById(R.id.deviceName);
        mTvCurrentPath = (TextView) findViewById(R.id.currentPath);
        mTvName.setText(mDlnaDevice.getName());
		mTvCurrentPath.setText("");
		mFilesListViewAdapter = new DlnaFilesListViewAdapter(this, mDlnaDevice);
        mFilesListView = (ListView) findViewById(R.id.listview);
		mFilesListView.setAdapter(mFilesListViewAdapter);
		mFilesListView.setOnItemClickListener(this);
		// Browsing is started last, once the adapter and click listener are in place.
		mFilesListViewAdapter.initDlna();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DlnaFile dlnaFile = (DlnaFile) mFilesListViewAdapter.getItem(position);
		// Only entries reporting isItem are played; other entries do nothing on tap.
		if (dlnaFile != null && dlnaFile.isItem()) {
			VideoPlayerActivity.start(this, dlnaFile.getUrl());
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is still null when onCreate returned early on bad data.
		if (mFilesListViewAdapter != null) {
			mFilesListViewAdapter.destroy();
		}
	}
}
