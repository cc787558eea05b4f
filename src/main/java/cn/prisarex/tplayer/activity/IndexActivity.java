/*
 * Launch entry that starts the main screen, the DLNA renderer service, an update check and the
 * media scan service, then finishes so it does not stay on the back stack.
 */
package cn.prisarex.tplayer.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.prisarex.tplayer.service.DlnaService;
import cn.prisarex.tplayer.service.MediaScanService;
import cn.prisarex.tplayer.service.TPlayerService;

/**
 * ------------------------------------------------------
 * 
 * navigate to MainActivity
 * start DlnaService
 * check update 
 * start MediaScanService
 * 
 *
 * ------------------------------------------------------
 */
public class IndexActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.start(this);
		DlnaService.doStartDMR(this);
		TPlayerService.checkAppUpdate(this);
		startService(new Intent(this, MediaScanService.class));
		finish();
	}

}
