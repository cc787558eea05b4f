/*
 * Base for command-driven started services: doStart puts an int command into an intent extra and
 * starts the target class, and onStartCommand reads it back and hands it to the subclass's
 * onCommand.
 */
package cn.prisarex.tplayer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import cn.prisarex.tplayer.lib.Constants;

public abstract class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The system can pass a null intent here, and then no command runs.
		if (intent != null) {
			int command = intent.getIntExtra(Constants.IntentKey.COMMAND, 0);
			onCommand(command, intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	protected static void doStart(Context ctx, Class<?> cls, int command) {
		doStart(ctx, cls, command, null);
	}

	protected static void doStart(Context ctx, Class<?> cls, int command, Intent baseIntent) {
		Intent intent;
		if (baseIntent == null) {
			intent = new Intent();
		} else {
			// Extras of baseIntent are kept, but its target class is replaced by cls.
			intent = new Intent(baseIntent);
		}
		intent.setClass(ctx, cls);
		intent.putExtra(Constants.IntentKey.COMMAND, command);
		ctx.startService(intent);
	}

	protected abstract void onCommand(int command, Intent intent);

}
