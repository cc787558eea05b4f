/*
 * Classifies files by filename suffix against fixed lists of video, image and audio extensions,
 * and formats file names and byte sizes for display.
 */
package cn.prisarex.tplayer.utils;

import java.io.File;
import java.text.DecimalFormat;

public class MediaUtil {

	/**
	 * Matched without regard to case, so "MKV" and "mkv" both count.
	 */
	private static final String[] VIDEO_SUFFIX = { "mp4", "mkv", "avi", "rmvb", "rm", "wmv", "mov", "flv", "f4v",
			"3gp", "3g2", "m4v", "mpg", "mpeg", "ts", "m2ts", "mts", "vob", "asf", "webm", "divx", "dat" };

	private static final String[] IMAGE_SUFFIX = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	private static final String[] AUDIO_SUFFIX = { "mp3", "wav", "wma", "aac", "flac", "ape", "ogg", "m4a", "amr",
			"mid", "midi" };

	public static boolean isVideo(File file) {
		// isFile keeps out directories whose name ends in a video suffix.
		return file.isFile() && isVideoBySuffix(getSuffix(file.getName()));
	}

	public static boolean isVideoBySuffix(String suffix) {
		return contains(VIDEO_SUFFIX, suffix);
	}

	public static boolean isImageBySuffix(String suffix) {
		return contains(IMAGE_SUFFIX, suffix);
	}

	public static boolean isAudioBySuffix(String suffix) {
		return contains(AUDIO_SUFFIX, suffix);
	}

	private static boolean contains(String[] list, String suffix) {
		if (suffix == null) {
			return false;
		}
		for (String s : list) {
			if (s.equalsIgnoreCase(suffix)) {
				return true;
			}
		}
		return false;
	}

	/** 文件后缀（不含点），没有时为空串 */
	public static String getSuffix(String path) {
		if (path == null) {
			return "";
		}
		// Only the part after the last '/' is searched, so a dot in a folder name is ignored:
		// "a.b/clip" gives "" and "/x/Clip.MP4" gives "MP4".
		String name = path.substring(path.lastIndexOf('/') + 1);
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index + 1);
	}

	/** 可读的文件大小，如 1.5 MB */
	public static String getFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.##");
		// Each unit is 1024 of the one before: 1023 gives "1023 B", 1536 gives "1.5 KB", and
		// "0.##" drops trailing zeros, so 1048576 gives "1 MB".
		if (size < 1024) {
			return size + " B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024.0) + " KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + " MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + " GB";
	}

	/** 路径或URI中的文件名，去掉后缀 */
	public static String getFileNameWithoutSuffix(String uri) {
		// "/a/b.c.mp4" gives "b.c", since only the part after the last dot is removed.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		int index = name.lastIndexOf('.');
		return index < 0 ? name : name.substring(0, index);
	}
}
