/*
 * Started service that, according to the int command sent through BaseService, checks for an app
 * update or starts or stops the embedded HTTP server. An update check builds a URL from the
 * channel, version code and SVN code, flags any running check task to stop and launches a new one
 * on the thread pool.
 */
package cn.prisarex.tplayer.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.prisarex.tplayer.lib.httpserver.THttpServer;
import cn.prisarex.tplayer.task.TPlayerUpdateCheckTask;
import cn.prisarex.tplayer.utils.PackageUtils;

public class TPlayerService extends BaseService {

	public static void checkAppUpdate(Context ctx) {

		doStart(ctx, 1);
	}

	private static void doStart(Context ctx, int command) {
		doStart(ctx, TPlayerService.class, command);
	}

	@Override
	protected void onCommand(int command, Intent intent) {
		switch (command) {
		case 1:
			doCheckAppUpdate();
			break;
		case 2:
			THttpServer.startHttpServer();
			break;
		case 3:
			THttpServer.stopHttpServer();
			break;
		default:
			break;
		}

	}

	private TPlayerUpdateCheckTask updateCheckTask;

	private void doCheckAppUpdate() {
		String channelName = PackageUtils.getCHANNEL(this);
		int versionCode = PackageUtils.getVersionCode(this);
		int svnCode = PackageUtils.getSVNCode(this);
		String url = buildUpdateUrl(channelName, versionCode, svnCode);
		if (updateCheckTask != null) {
			// The old task is only flagged; it exits at its next isBreak check.
			updateCheckTask.doBreak();
		}
		updateCheckTask = new TPlayerUpdateCheckTask(this);
		// The thread-pool executor runs this check alongside other AsyncTasks rather than queueing
		// it behind them.
		updateCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

	}

	private String buildUpdateUrl(String channelName, int versionCode, int svnCode) {
		String url = "http://update.example/apituzi/index/p/superplayer{channelName}/v/{versionCode}";
		// Without a channel name the placeholder is dropped, so the URL asks for the plain product.
		url = url.replace("{channelName}",
				channelName != null && channelName.trim().length() > 0 ? "-" + channelName : "");
		url = url.replace("{versionCode}", versionCode + "");
		// For example, channel "a", version 12 and SVN code 345 give .../p/superplayer-a/v/12.345.
		return url + "." + svnCode;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
