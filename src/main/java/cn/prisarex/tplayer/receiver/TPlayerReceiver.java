/*
 * Routes broadcasts: the player-command action becomes a PlayerEvent posted through App, and any
 * other action starts the DLNA renderer and the media scan service.
 */
package cn.prisarex.tplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.eventbus.PlayerEvent;
import cn.prisarex.tplayer.service.DlnaService;
import cn.prisarex.tplayer.service.MediaScanService;

public class TPlayerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("com.luxtone.tplayer.action.PLAYER_COMMAND".equals(intent.getAction())) {
			// A missing command extra gives 0.
			int command = intent.getIntExtra("command", 0);
			App.postEvent(new PlayerEvent(command));
		} else {
			DlnaService.doStartDMR(context);
			context.startService(new Intent(context, MediaScanService.class));

		}

	}

}
