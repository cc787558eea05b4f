/*
 * Receives the ConnectionManager results that DMCCenter forwards unchanged to every registered
 * listener.
 */
package cn.prisarex.tplayer.lib.dlna.dmc;

public interface DmcConnectionManagerListener {

	void OnGetCurrentConnectionIDsResult(boolean returnCode, String extra);

	void OnGetCurrentConnectionInfoResult(boolean returnCode, String extra);

	void OnGetProtocolInfoResult(boolean returnCode, String extra);

}
