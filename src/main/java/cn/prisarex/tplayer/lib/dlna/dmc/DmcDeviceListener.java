/*
 * Receives server and renderer add, remove and state-change events. Added devices are the
 * instances DMCCenter stores; removed devices are newly built.
 */
package cn.prisarex.tplayer.lib.dlna.dmc;

import cn.prisarex.tplayer.lib.dlna.DlnaDevice;

public interface DmcDeviceListener {

	public void OnMSAdded(DlnaDevice device);

	public void OnMSRemoved(DlnaDevice device);

	public void OnMSStateVariablesChanged();

	public void OnMRAdded(DlnaDevice device);

	public void OnMRRemoved(DlnaDevice device);

	public void OnMRStateVariablesChanged();

}
