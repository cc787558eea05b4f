/*
 * Process-wide singleton that loads the native DLNA library and lazily creates the DMR, DMS and
 * DMC centers. Each startX call starts the native stack once, builds its center if absent, then
 * starts it unless already running. Builders configured before a center's first build decide how
 * it is made; afterwards they have no effect.
 */
package cn.prisarex.tplayer.lib.dlna;

import cn.prisarex.tplayer.lib.dlna.dmc.DMCCenter;
import cn.prisarex.tplayer.lib.dlna.dmr.DMRCenter;
import cn.prisarex.tplayer.lib.dlna.dms.DMSCenter;

public class DlnaManager {
	private static DlnaManager instance;

	static {
		System.loadLibrary("tplayerDlna");
		native_init();
		instance = new DlnaManager();
	}

	private DMRCenter mDMRCenter;
	private DMCCenter mDMCCenter;
	private DMSCenter mDMSCenter;
	private DMRCenter.Builder mDmrBuilder;
	private DMSCenter.Builder mDmsBuilder;

	private int mUpnpContext;
	private boolean isStart = false;

	private DlnaManager() {
		native_setup();
	}

	public static DlnaManager getInstance() {
		return instance;
	}

	/**
	 * configure builder for dmr
	 * 
	 * @param builder
	 */
	public void configDmrBuilder(DMRCenter.Builder builder) {
		mDmrBuilder = builder;
	}

	/**
	 * configure builder for dms
	 * 
	 * @param builder
	 */
	public void configDmsBuilder(DMSCenter.Builder builder) {
		mDmsBuilder = builder;
	}

	/**
	 * Repeated calls neither rebuild nor restart the center, since both steps are guarded.
	 */
	public void startDMR() {
		start();
		buildDmr();
		if (!mDMRCenter.isStart())
			mDMRCenter.start();
	}

	/**
	 * Falls back to a default builder bound to this manager when none was configured.
	 */
	private void buildDmr() {
		if (mDMRCenter == null) {
			if (mDmrBuilder == null) {
				mDmrBuilder = new DMRCenter.Builder(this);
			}
			mDMRCenter = mDmrBuilder.build();
		}
	}

	public void stopDMR() {
		if (mDMRCenter != null && mDMRCenter.isStart()) {
			mDMRCenter.stop();
		}
	}

	public void startDMC() {
		start();
		buildDmc();
		if (!mDMCCenter.isStart())
			mDMCCenter.start();
	}

	private void buildDmc() {
		if (mDMCCenter == null) {
			mDMCCenter = new DMCCenter(this);
		}
	}

	public void stopDMC() {
		if (mDMCCenter != null && mDMCCenter.isStart()) {
			mDMCCenter.stop();
		}
	}

	public void startDMS() {
		start();
		buildDms();
		if (!mDMSCenter.isStart())
			mDMSCenter.start();
	}

	private void buildDms() {
		if (mDMSCenter == null) {
			if (mDmsBuilder == null) {
				mDmsBuilder = new DMSCenter.Builder(this);
			}
			mDMSCenter = mDmsBuilder.build();
		}
	}

	public void stopDMS() {
		if (mDMSCenter != null && mDMSCenter.isStart()) {
			mDMSCenter.stop();
		}
	}

	public int getContextId() {
		return mUpnpContext;
	}

	public DMCCenter getDMCCenter() {
		buildDmc();
		return mDMCCenter;
	}

	public DMRCenter getDMRCenter() {
		buildDmr();
		return mDMRCenter;
	}

	public DMSCenter getDMSCenter() {
		buildDms();
		return mDMSCenter;
	}

	/**
	 * native_start runs only on the first call after construction or after stop.
	 */
	public void start() {
		if (!isStart)
			native_start();
		isStart = true;
	}

	/**
	 * Stops the native stack but leaves each center's own started flag as it was.
	 */
	public void stop() {
		if (isStart)
			native_stop();
		isStart = false;
	}

	private native void native_setup();

	private native void native_start();

	private native void native_stop();

	private static native void native_init();
}
