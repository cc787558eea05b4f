/*
 * Event carrying one path string, set at construction and never changed.
 */
package cn.prisarex.tplayer.eventbus;

public class ScannerVideoEvent extends BaseEvent {
	private String scanPath = "";

	public ScannerVideoEvent(String scanPath) {
		this.scanPath = scanPath;
	}

	public String getScanPath() {
		return scanPath;
	}
}
