/*
 * Exposes a DLNA media server. A Builder collects a content path and device description strings,
 * each with a default, and the constructor hands them straight to native_setup. The static block
 * calls native_init once when the class loads, before any instance exists. start and stop run the
 * base class step first and then pass the manager's context id to native_start or native_stop.
 */
package cn.prisarex.tplayer.lib.dlna.dms;

import cn.prisarex.tplayer.lib.dlna.BaseDlnaCenter;
import cn.prisarex.tplayer.lib.dlna.DlnaManager;

public class DMSCenter extends BaseDlnaCenter {
	
	private String friendlyname;
	private String path;
	private String modelDescription;
	private String modelURL;
	private String modelNumber;
	private String modelName;
	private String manufacturer;
	private String manufacturerURL;
	
	
	private int mDmsCenterContext;
	
	public static class Builder{
		private DlnaManager manager;
		
		public Builder(DlnaManager manager) {
			this.manager = manager;
		}
		
		private String friendlyname = "TPlayer Media Server";
		public Builder friendlyname(String friendlyname){
			this.friendlyname = friendlyname;
			return this;
		}
		
		private String path = "/";
		public Builder path(String path){
			this.path = path;
			return this;
		}
		
		private String modelDescription = "TPlayer File Media Server";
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
		
		private String modelName = "TPlayer File Media Server";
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
		 * Copies the values into the new object, but native_setup has already received them from
		 * the Builder inside the constructor.
		 */
		public DMSCenter build(){
			DMSCenter dms = new DMSCenter(this);
			dms.friendlyname = friendlyname;
			dms.manufacturer = manufacturer;
			dms.manufacturerURL = manufacturerURL;
			dms.modelDescription = modelDescription;
			dms.modelName = modelName;
			dms.modelNumber = modelNumber;
			dms.modelURL = modelURL;
			dms.path = path;
			return dms;
		}
	}
	
	/**
	 * native_setup reads the Builder's fields directly, so the server is configured at
	 * construction even without build. Changing the Builder afterwards does not reconfigure it.
	 */
	public DMSCenter(Builder builder) {
		super(builder.manager);
		native_setup(builder.friendlyname, builder.path, builder.modelDescription, builder.modelURL, builder.modelNumber, builder.modelName, builder.manufacturer, builder.manufacturerURL);
	}
	
	@Override
	public void start() {
		super.start();
		native_start(getManager().getContextId());
	}

	@Override
	public void stop() {
		super.stop();
		native_stop(getManager().getContextId());
	}

	static {
		// Runs once per class load, so native_init comes before every native_setup call made by
		// the constructor.
		native_init();
	}
	
	private static native void native_init();
	private native void native_setup(String friendlyname, String path, String modelDescription, String modelURL, String modelNumber, String modelName, String manufacturer, String manufacturerURL);
	private native void native_start(int contextId);
	private native void native_stop(int contextId);
}
