package cn.prisarex.tplayer.service;

import android.content.Intent;

import cn.prisarex.tplayer.db.DatabaseManager;
import cn.prisarex.tplayer.model.StorageDeviceModel;
import cn.prisarex.tplayer.utils.StorageDeviceUtil;

/**
 * Scans every storage device into Media.db in the background. Any command starts a scan, since
 * it is started with a plain intent (command 0).
 */
public class MediaScanService extends BaseService {

	@Override
	protected void onCommand(int command, Intent intent) {
		new Thread() {
			public void run() {
				DatabaseManager dbm = DatabaseManager.getInstance(MediaScanService.this);
				// one scan at a time, so two starts do not store the same files twice
				synchronized (MediaScanService.class) {
					for (StorageDeviceModel device : StorageDeviceUtil.getDeviceList(MediaScanService.this)) {
						// old rows go first, so a second scan does not add them twice
						dbm.delectMedia(device.getPath());
						dbm.scanMediaAndInsert(device.getPath());
					}
				}
			}
		}.start();
	}

}
