/*
 * Groups shared constants in nested classes: display dimension modes, decoder choices and string
 * keys for passing values between components.
 */
package cn.prisarex.tplayer.lib;

public class Constants {

	/**
	 * Five distinct codes, 1 through 5, so a stored value can be compared with == or switched on.
	 */
	public class DimensionType {
		// 视频原始尺寸
		public final static int VIDEOBIGEST = 1;
		// 全屏显示屏幕
		public final static int FULLSCREEN = 2;
		// 16：9
		public final static int D_16_9 = 3;
		// 1：1显示
		public final static int D_1_1 = 4;
		// 4:3
		public final static int D_4_3 = 5;
	}

	/**
	 * @Description 解码器类型
	 */
	public class DecoderType {
		public final static int FFMPeg = 1;
		public final static int SMART = 2;
	}

	/**
	 * Code that stores a value and code that reads it back must use the same key constant, or the
	 * lookup will not match.
	 */
	public class IntentKey {
		public final static String DLNA_DEVICE = "DlnaDevice";
		public final static String MEDIA_TITLE = "media_title";
		public final static String MEDIA_VID = "media_vid";
		public final static String MEDIA_NUM = "media_num";
		// 命令
		public final static String COMMAND = "_command";

		public final static String PATH = "path";
		public final static String NAME = "name";
	}
}
