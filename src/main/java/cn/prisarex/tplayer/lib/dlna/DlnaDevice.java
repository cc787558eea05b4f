package cn.prisarex.tplayer.lib.dlna;

import java.io.Serializable;

/**
 * A DLNA device found by the controller; the usn serves as its uuid.
 */
public class DlnaDevice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String usn;
	private String usnType;
	private String friendlyName;

	public DlnaDevice(String usn, String usnType, String friendlyName) {
		this.usn = usn;
		this.usnType = usnType;
		this.friendlyName = friendlyName;
	}

	public String getUuid() {
		return usn;
	}

	public String getName() {
		return friendlyName;
	}
}
