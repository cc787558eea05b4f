/*
 * Base center that only tracks a started flag and keeps the manager it was built with; start and
 * stop just flip that flag.
 */
package cn.prisarex.tplayer.lib.dlna;

public class BaseDlnaCenter implements IDlnaCenter {
	private boolean isStart;
	private DlnaManager mManager;

	public BaseDlnaCenter(DlnaManager manager) {
		this.mManager = manager;
	}

	@Override
	public void start() {
		isStart = true;
	}

	@Override
	public void stop() {
		isStart = false;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public DlnaManager getManager() {
		return mManager;
	}
}
