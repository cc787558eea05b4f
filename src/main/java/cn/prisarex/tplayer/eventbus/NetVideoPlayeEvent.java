/*
 * Event carrying a NetVideoModel list; the getter returns the same list reference given.
 */
package cn.prisarex.tplayer.eventbus;

import cn.prisarex.tplayer.model.NetVideoModel;

import java.util.List;

public class NetVideoPlayeEvent extends BaseEvent {

	List<NetVideoModel> netVideoList;

	public NetVideoPlayeEvent(List<NetVideoModel> list) {
		netVideoList = list;
	}

	public List<NetVideoModel> getNetVideoList() {
		return netVideoList;
	}
}
