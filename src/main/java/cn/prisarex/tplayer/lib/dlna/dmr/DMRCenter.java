/*
 * Exposes a DLNA media renderer to the app. A Builder collects device description strings, each
 * with a default, and build copies them into a DMRCenter. start passes those strings, the
 * manager's context id and this object to native_start_dlna; stop runs the base class stop and
 * then native_stop_dlna. The private handlers forward renderer requests to listeners the app
 * registers. Play and stop go to every DmrProcessListener. Pause, seek, volume, mute, time and
 * media queries go to the single DmrFillDataListener, which fall back to 0, false or an empty
 * string when none is set.
 */
package cn.prisarex.tplayer.lib.dlna.dmr;

import cn.prisarex.tplayer.lib.dlna.BaseDlnaCenter;
import cn.prisarex.tplayer.lib.dlna.DlnaManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DMRCenter extends BaseDlnaCenter {
	
	private static final String TAG = DMRCenter.class.getSimpleName();
	
	/**
	 * Set only by Builder.build and read only by start, which sends them to native_start_dlna.
	 */
	private String friendlyname;
	private String ip;
	private String uuid;
	private String modelDescription;
	private String modelURL;
	private String modelNumber;
	private String modelName;
	private String manufacturer;
	private String manufacturerURL;
	
	/**
	 * The one receiver for state queries and control requests. setDmrFillDataListener replaces it
	 * rather than adding to it, and it stays null until set.
	 */
	private DmrFillDataListener mDmrFillDataListener;
	/**
	 * Created lazily by the first addDmrProcessListener, so null means no listener was ever added.
	 * Duplicates are kept, and each copy is notified.
	 */
	private List<DmrProcessListener> mDmrProcessListenerList;

	public static class Builder{
		private DlnaManager manager;
		
		public Builder(DlnaManager manager) {
			this.manager = manager;
		}
		private String friendlyname = "TPlayer Renderer";
		public Builder friendlyname(String friendlyname){
			this.friendlyname = friendlyname;
			return this;
		}
		
		private String ip = "127.0.0.1";
		public Builder ip(String ip){
			this.ip = ip;
			return this;
		}
		
		/**
		 * Generated once when the Builder is created, so every DMRCenter built from the same
		 * Builder shares this id unless uuid is called; a fresh Builder yields a fresh id.
		 */
		private String uuid = UUID.randomUUID().toString();
		public Builder uuid(String uuid){
			this.uuid = uuid;
			return this;
		}
		
		private String modelDescription = "TPlayer Renderer";
		public Builder modelDescription(String modelDescription){
			this.modelDescription = modelDescription;
			return this;
		}
		
		private String modelURL = "http://www.vendor.example";
		public Builder modelURL(String modelURL){
			this.modelURL = modelURL;
			return this;
		}
		
		private String modelNumber = "1.0";
		public Builder modelNumber(String modelNumber){
			this.modelNumber = modelNumber;
			return this;
		}
		
		private String modelName = "TPlayer Renderer";
		public Builder modelName(String modelName){
			this.modelName = modelName;
			return this;
		}
		
		private String manufacturer = "Examplevendor";
		public Builder manufacturer(String manufacturer){
			this.manufacturer = manufacturer;
			return this;
		}
		
		private String manufacturerURL = "http://www.vendor.example";
		public Builder manufacturerURL(String manufacturerURL){
			this.manufacturerURL = manufacturerURL;
			return this;
		}
		
		/**
		 * Constructs first and then copies the fields, so the constructor itself never sees these
		 * values. Later setter calls on the Builder do not change a DMRCenter that is already
		 * built.
		 */
		public DMRCenter build(){
			DMRCenter dmr = new DMRCenter(this);
			dmr.friendlyname = friendlyname;
			dmr.manufacturer = manufacturer;
			dmr.manufacturerURL = manufacturerURL;
			dmr.modelDescription = modelDescription;
			dmr.modelName = modelName;
			dmr.modelNumber = modelNumber;
			dmr.modelURL = modelURL;
			dmr.ip = ip;
			dmr.uuid = uuid;
			return dmr;
		}
	}
	
	/**
	 * Passes only the manager to the base class. The description fields stay null unless build
	 * fills them, so calling this constructor directly makes start send nulls to
	 * native_start_dlna.
	 */
	public DMRCenter(Builder builder) {
		super(builder.manager);
	}
	
	@Override
	public void start() {
		super.start();
		// Sends this object along with the description and context id, which gives native code a
		// reference on which to call the private handlers below; no Java code calls them.
		native_start_dlna(this, friendlyname, ip, uuid, modelDescription, modelURL, modelNumber, modelName, manufacturer, manufacturerURL, getManager().getContextId());
	}
	
	@Override
	public void stop() {
		super.stop();
		native_stop_dlna();
	}
	
	/**
	 * Notifies process listeners in insertion order. A listener that adds or removes listeners
	 * during this loop makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	private void onPlay(String uri, String meta, int startRat, int instanceId){
		if(mDmrProcessListenerList != null) {
			for(DmrProcessListener listener : mDmrProcessListenerList) {
				listener.onPlay(uri, meta, startRat, instanceId);
			}
		}
	}
	
	private void onStop(){
		if(mDmrProcessListenerList != null) {
			for(DmrProcessListener listener : mDmrProcessListenerList) {
				listener.onStop();
			}
		}
	}
	
	/**
	 * Pause goes to the fill-data listener, not to the process listeners that receive play and
	 * stop.
	 */
	private void onPause(){
		if(mDmrFillDataListener != null) {
			mDmrFillDataListener.onPause();
		}
	}
	
	private void onSeekTime(int seekToTime){
		if(mDmrFillDataListener != null) {
			mDmrFillDataListener.onSeekTime(seekToTime);
		}
	}
	
	/**
	 * Returns 0 when no fill-data listener is set, the same fallback used by the current-time,
	 * volume and max-volume queries.
	 */
	private int onGetTotalTime(){
		if(mDmrFillDataListener != null) {
			return mDmrFillDataListener.onGetTotalTime();
		}
		
		return 0;
	}
	
	private int onGetCurrentTime(){
		if(mDmrFillDataListener != null) {
			return mDmrFillDataListener.onGetCurrentTime();
		}
		
		return 0;
	}
	
	private int onGetVolume(){
		if(mDmrFillDataListener != null) {
			return mDmrFillDataListener.onGetVolume();
		}
		
		return 0;
	}
	
	private int getMaxVolume() {
		if(mDmrFillDataListener != null) {
			return mDmrFillDataListener.onGetMaxVolume();
		}
		
		return 0;
	}
	
	private void onSetVolume(int value){
		if(mDmrFillDataListener != null) {
			mDmrFillDataListener.onSetVolume(value);
		}
	}
	
	private void onSetMute(boolean value) {
		if(mDmrFillDataListener != null) {
			mDmrFillDataListener.onSetMute(value);
		}
	}
	
    /**
     * Reports not playing when no fill-data listener is set.
     */
    private boolean isPlaying() {
		if(mDmrFillDataListener != null) {
			return mDmrFillDataListener.isPlaying();
		}
		
    	return false;
	}
    
	/**
	 * Always true, whether or not any listener is set.
	 */
	private boolean isMediaPlayer() {
		return true;
	}
	
	/**
	 * Returns an empty string, not null, when no fill-data listener is set; onGetMediaUrl does the
	 * same.
	 */
	private String onGetMediaVid() {
		if(mDmrFillDataListener != null) {
			return mDmrFillDataListener.onGetMediaVid();
		}
		
		return "";
	}
	
	private String onGetMediaUrl() {
		if(mDmrFillDataListener != null) {
			return mDmrFillDataListener.onGetMediaUrl();
		}
		
		return "";
	}
	
	public DmrFillDataListener getDmrFillDataListener() {
		return mDmrFillDataListener;
	}

	public void setDmrFillDataListener(DmrFillDataListener mDmrFillDataListener) {
		this.mDmrFillDataListener = mDmrFillDataListener;
	}

	public void addDmrProcessListener(DmrProcessListener dmrProcessListener) {
		if(mDmrProcessListenerList == null) {
			mDmrProcessListenerList = new ArrayList<DmrProcessListener>();
		}
		mDmrProcessListenerList.add(dmrProcessListener);
	}

	/**
	 * List.remove drops only the first matching entry, so a listener added twice stays registered
	 * once. A listener that was never added is ignored.
	 */
	public void removeDmrProcessListener(DmrProcessListener dmrProcessListener) {
		if(mDmrProcessListenerList != null) {
			mDmrProcessListenerList.remove(dmrProcessListener);
		}
	}

	/**
	 * Static, so the native side receives the renderer only through the dmr argument.
	 */
	private native static void native_start_dlna(DMRCenter dmr, String friendlyname, String ip, String uuid, String modelDescription, String modelURL, String modelNumber, String modelName, String manufacturer, String manufacturerURL, int contextId);
	private native static void native_stop_dlna();
}
