/*
 * Builds the list of storage roots to scan from the external storage state and the StorageManager
 * volumes, each entry carrying a name, an absolute path and a type.
 */
package cn.prisarex.tplayer.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import cn.prisarex.tplayer.model.StorageDeviceModel;

import java.util.ArrayList;
import java.util.List;

public class StorageDeviceUtil {

	/** 已挂载的存储设备：外部存储为SD卡(1)，其它可移除卷为USB(2) */
	public static List<StorageDeviceModel> getDeviceList(Context ctx) {
		List<StorageDeviceModel> list = new ArrayList<StorageDeviceModel>();
		// Added only while mounted read-write.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			StorageDeviceModel sdcard = new StorageDeviceModel("SD卡",
					Environment.getExternalStorageDirectory().getAbsolutePath());
			sdcard.setType(1);
			list.add(sdcard);
		}
		StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		for (StorageVolume volume : sm.getStorageVolumes()) {
			// isPrimary keeps the SD card from being listed twice; a volume with no directory or
			// not mounted is skipped.
			if (!volume.isPrimary() && volume.isRemovable() && volume.getDirectory() != null
					&& Environment.MEDIA_MOUNTED.equals(volume.getState())) {
				StorageDeviceModel usb = new StorageDeviceModel("USB", volume.getDirectory().getAbsolutePath());
				usb.setType(2);
				list.add(usb);
			}
		}
		return list;
	}
}
