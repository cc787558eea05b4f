/*
 * Holds the fields of one video exactly as given to the constructor; with no setters, an instance
 * never changes after creation.
 */
package cn.prisarex.tplayer.model;

public class VideoModel {

	/**
	 * Files found by MediaScanUtil get -1 here.
	 */
	private int id;
	private String title;
	private String album;
	private String artist;
	private String displayName;
	private String mimeType;
	private String path;
	/**
	 * In bytes when built by MediaScanUtil, which takes it from File.length().
	 */
	private long size;
	/**
	 * MediaScanUtil passes 0 here.
	 */
	private long duration;

	public VideoModel(int id, String title, String album, String artist, String displayName, String mimeType,
			String path, long size, long duration) {
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.path = path;
		this.size = size;
		this.duration = duration;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public long getDuration() {
		return duration;
	}
}
