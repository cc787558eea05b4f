/*
 * Serializable holder for a DLNA item's URI, title, object class and raw metadata text. Metadata
 * given through setMeta or the two-argument constructor also yields the title from its dc:title
 * element. The media-type checks search the metadata, not the objectclass field, which only the
 * three-argument constructor and its setter fill.
 */
package cn.prisarex.tplayer.lib.dlna;

import java.io.Serializable;

/**
 * the media info used in dlna
 * 
 */
public class DlnaMediaInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String uri;
	private String title;
	private String objectclass;
	private String meta;
	public static final String OBJECTCLASS_VIDEO = "object.item.videoItem";
	public static final String OBJECTCLASS_AUDIO = "object.item.audioItem";
	public static final String OBJECTCLASS_IMAGE = "object.item.imageItem";

	public DlnaMediaInfo() {
	}

	/**
	 * example:
	 * 
	 * <pre>
	 * String postData =
	 * "<res protocolInfo=\"http-get:*:video/x-mkv:*\">http:"
	 * 		+ ip + ":" + port + "/" + objectID + "?.mkv</res>"
	 * 		+ "<res protocolInfo=\"http-get:*:image/jpeg:*\">http:"
	 * 		+ ip + ":" + "1111" + "/" + subtitleID + "?.srt" + "</res>";
	 * </pre>
	 * 
	 * @param uri
	 *            uri
	 * @param meta
	 *            meta
	 */
	public DlnaMediaInfo(String uri, String meta) {
		setUri(uri);
		setMeta(meta);
	}

	/**
	 * 
	 * @param uri
	 * @param title
	 * @param objectclass
	 *            video, audio or image
	 */
	public DlnaMediaInfo(String uri, String title, String objectclass) {
		this.uri = uri;
		this.title = title;
		this.objectclass = objectclass;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
		parseTitle();
	}

	public String getObjectclass() {
		return objectclass;
	}

	public void setObjectclass(String objectclass) {
		this.objectclass = objectclass;
	}

	/**
	 * A substring match on meta, so it is false when only objectclass was set, and several of
	 * these checks can be true together if meta names several classes.
	 */
	public boolean isImage() {
		return meta != null && meta.contains(OBJECTCLASS_IMAGE);
	}

	public boolean isVideo() {
		return meta != null && meta.contains(OBJECTCLASS_VIDEO);
	}

	public boolean isAudio() {
		return meta != null && meta.contains(OBJECTCLASS_AUDIO);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Takes the text between the first opening and first closing tag; 10 is the length of
	 * "<dc:title>". For meta "<dc:title>Movie</dc:title>", the start is 0+10=10 and the end 15,
	 * giving "Movie". Without both tags the previous title is kept.
	 */
	private void parseTitle() {
		if (meta != null && meta.contains("<dc:title>")
				&& meta.contains("</dc:title>")) {
			title = meta.substring(meta.indexOf("<dc:title>") + 10,
					meta.indexOf("</dc:title>"));
		}
	}

	@Override
	public String toString() {
		return "DlnaMediaInfo [uri=" + uri + ", title=" + title + ", meta="
				+ meta + "]";
	}

}
