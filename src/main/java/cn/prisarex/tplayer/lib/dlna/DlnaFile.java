package cn.prisarex.tplayer.lib.dlna;

/**
 * A file or folder of a media server, built by the native stack in browse and search results.
 */
public class DlnaFile {

	private String title;
	private String url;
	private boolean isItem;

	public DlnaFile(String title, String url, boolean isItem) {
		this.title = title;
		this.url = url;
		this.isItem = isItem;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isItem() {
		return isItem;
	}
}
