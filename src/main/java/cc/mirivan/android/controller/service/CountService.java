/*
 * A service that only has to be declared. AndroidSplash checks that it resolves, and each start
 * just stops it again.
 */
package cc.mirivan.android.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The second service the SDK looks for in the manifest; with UpdateService it makes the cpa flag
 * "0". It does no work of its own.
 */
public class CountService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stopping with this startId ends the service without any work. Because the result is not
		// sticky, the system doesn't restart it.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
