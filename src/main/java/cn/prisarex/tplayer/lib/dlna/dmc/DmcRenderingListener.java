/*
 * Receives mute and volume results, forwarded by DMCCenter with channel and values as the native
 * side sent them.
 */
package cn.prisarex.tplayer.lib.dlna.dmc;

public interface DmcRenderingListener {

	void OnSetMuteResult(boolean returnCode, String extra);

	void OnGetMuteResult(boolean returnCode, String extra, String channel,
			boolean currentMute);

	void OnSetVolumeResult(boolean returnCode, String extra);

	void OnGetVolumeResult(boolean returnCode, String extra, String channel,
			int currentVolume);

}
