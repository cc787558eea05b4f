/*
 * Runs start and stop requests for the DLNA controller, renderer and server through DlnaManager,
 * chosen by an int command from 1 to 6 sent via BaseService. Starting the renderer also registers
 * this service as its process listener. A remote play request then opens VideoPlayerActivity with
 * the media info, and a remote stop posts a player event.
 */
package cn.prisarex.tplayer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.prisarex.tplayer.App;
import cn.prisarex.tplayer.activity.VideoPlayerActivity;
import cn.prisarex.tplayer.eventbus.PlayerEvent;
import cn.prisarex.tplayer.lib.dlna.DlnaManager;
import cn.prisarex.tplayer.lib.dlna.DlnaMediaInfo;
import cn.prisarex.tplayer.lib.dlna.dmr.DmrProcessListener;
import cn.prisarex.tplayer.lib.dlna.dms.DMSCenter;

public class DlnaService extends BaseService implements DmrProcessListener {

	public static void doStartDMR(Context ctx) {
		// Command 3 reaches exeStartDMR in onCommand.
		doStart(ctx, 3);
	}

	protected static void doStart(Context ctx, int command) {
		doStart(ctx, DlnaService.class, command);
	}

	@Override
	protected void onCommand(int command, Intent intent) {

		switch (command) {
		case 1:
			exeStartDMC();
			break;
		case 2:
			exeStopDMC();
			break;
		case 3:
			exeStartDMR();
			break;
		case 4:
			exeStopDMR();
			break;
		case 5:
			exeStartDMS();
			break;
		case 6:
			exeStopDMS();
			break;
		// Unknown commands, including the 0 that a missing extra gives, are ignored.
		default:
			break;
		}

	}

	private void exeStartDMC() {
		DlnaManager.getInstance().startDMC();
	}

	private void exeStopDMC() {
		DlnaManager.getInstance().stopDMC();
	}

	private void exeStartDMR() {
		// every command 3 comes here (launch and boot): listen once, or each play opens twice
		DlnaManager.getInstance().getDMRCenter().removeDmrProcessListener(this);
		DlnaManager.getInstance().getDMRCenter().addDmrProcessListener(this);
		DlnaManager.getInstance().startDMR();
	}

	private void exeStopDMR() {
		DlnaManager.getInstance().stopDMR();
	}

	private void exeStartDMS() {
		DMSCenter.Builder builder = new DMSCenter.Builder(DlnaManager.getInstance());
		// The server is given the external storage root as its path before the builder is handed
		// to DlnaManager and the server starts.
		builder.path(Environment.getExternalStorageDirectory().getAbsolutePath());
		DlnaManager.getInstance().configDmsBuilder(builder);
		DlnaManager.getInstance().startDMS();
	}

	private void exeStopDMS() {
		DlnaManager.getInstance().stopDMS();
	}

	@Override
	public void onPlay(String uri, String metadata, int time, int flag) {
		// Listener callback for a play request: the uri and metadata are wrapped into a
		// DlnaMediaInfo and passed to the player screen.
		VideoPlayerActivity.start(this, new DlnaMediaInfo(uri, metadata));
	}

	@Override
	public void onStop() {
		App.postEvent(new PlayerEvent(1));
	}
}
