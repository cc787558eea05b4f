/*
 * Walks a directory tree depth-first and appends a VideoModel for each file MediaUtil treats as
 * video.
 */
package cn.prisarex.tplayer.utils;

import cn.prisarex.tplayer.model.VideoModel;

import java.io.File;
import java.util.List;

public class MediaScanUtil {

	/** 遍历目录树，把每个视频文件加入list */
	public void getVideoFile(List<VideoModel> list, File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a non-directory or on an I/O error; such a path adds nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				getVideoFile(list, file);
			} else if (MediaUtil.isVideo(file)) {
				String name = file.getName();
				// Example: "Clip.MP4" gives title "Clip" and mime type "video/mp4", with id -1 and
				// duration 0.
				list.add(new VideoModel(-1, MediaUtil.getFileNameWithoutSuffix(name), "", "", name,
						"video/" + MediaUtil.getSuffix(name).toLowerCase(), file.getAbsolutePath(), file.length(), 0));
			}
		}
	}
}
