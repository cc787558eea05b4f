/*
 * Receives the AVTransport results that DMCCenter fans out from its native callbacks. Each method
 * gets returnCode plus the raw string or values exactly as delivered, once for every time the
 * listener was registered.
 */
package cn.prisarex.tplayer.lib.dlna.dmc;

public interface DmcAVTransportListener {

	void OnGetCurrentTransportActionsResult(boolean returnCode, String actions);

	void OnGetDeviceCapabilitiesResult(boolean returnCode,
			String deviceCapabilities);

	void OnGetMediaInfoResult(boolean returnCode, String mediaInfo);

	/**
	 * duration and elapsedTime arrive unchanged from DMCCenter's callback, with no unit conversion
	 * in Java.
	 */
	void OnGetPositionInfoResult(boolean returnCode, String currentURI, int duration, int elapsedTime);

	void OnGetTransportInfoResult(boolean returnCode, String transportInfo);

	void OnGetTransportSettingsResult(boolean returnCode,
			String transportSettings);

	void OnNextResult(boolean returnCode, String extra);

	void OnPauseResult(boolean returnCode, String extra);

	void OnPlayResult(boolean returnCode, String extra);

	void OnPreviousResult(boolean returnCode, String extra);

	void OnSeekResult(boolean returnCode, String extra);

	void OnSetAVTransportURIResult(boolean returnCode, String extra);

	void OnSetPlayModeResult(boolean returnCode, String extra);

	void OnStopResult(boolean returnCode, String extra);
	
	void OnGetMediaVidResult(boolean returnCode, String extra, String mediavid);
	
	void OnGetMediaUrlResult(boolean returnCode, String extra, String mediaUrl);
}
