/*
 * Timer task that reruns the core's requestNextRation with its request type, catching any
 * exception so it does not end the Timer thread.
 */
package cc.mirivan.android.interstitial;

import cc.mirivan.android.util.L;

import java.util.TimerTask;

final class RotateTask extends TimerTask {
	private AndroidInterstitialCore core;
	private int requestType = 0;

	public RotateTask(AndroidInterstitialCore core, int requestType) {
		super();
		this.core = core;
		this.requestType = requestType;
	}

	@Override
	public final void run() {
		try {
			core.requestNextRation(requestType);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "full or video Core RotateTimerTask err:"
					+ e);
		}
	}
}
