/*
 * Callback contract through which DMRCenter pulls playback state and pushes pause, seek, volume
 * and mute requests; DMRCenter holds one implementation at a time.
 */
package cn.prisarex.tplayer.lib.dlna.dmr;

public interface DmrFillDataListener {
	
	public int onGetTotalTime();
	
	public int onGetCurrentTime();
	
	public void onSeekTime(int seekToTime);
	
	public void onPause();
	
	public String onGetMediaUrl();
	
	public String onGetMediaVid();
	
	public void onSetVolume(int volume);
	
	public void onSetMute(boolean isMute);
	
	public int onGetMaxVolume();
	
	public int onGetVolume();
	
	public boolean isPlaying();

}
