/*
 * Timer task that, when run, calls the adapter's requestTimeOut to report the request as timed
 * out.
 */
package cc.mirivan.android.adp;

import java.util.TimerTask;

final class AdapterTimeOutTask extends TimerTask {
	
	private AndroidAdapter adapter = null;
	
	AdapterTimeOutTask(AndroidAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.requestTimeOut();
	}
}
