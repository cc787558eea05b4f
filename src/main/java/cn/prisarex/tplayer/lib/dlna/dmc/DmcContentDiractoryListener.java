/*
 * Receives browse and search results; fileList may be null when the native side supplied none.
 */
package cn.prisarex.tplayer.lib.dlna.dmc;

import cn.prisarex.tplayer.lib.dlna.DlnaFile;

import java.util.List;

public interface DmcContentDiractoryListener {

	void OnBrowseResult(String selectMsip, List<DlnaFile> fileList);

	void OnSearchResult(String selectMsip, List<DlnaFile> fileList);

}
