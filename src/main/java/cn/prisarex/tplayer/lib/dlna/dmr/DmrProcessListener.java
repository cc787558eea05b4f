/*
 * Receives play and stop from DMRCenter, which notifies every registered implementation.
 */
package cn.prisarex.tplayer.lib.dlna.dmr;

public interface DmrProcessListener {
	
	public void onPlay(String uri, String meta, int startRat, int instanceId);
	
	public void onStop();

}
