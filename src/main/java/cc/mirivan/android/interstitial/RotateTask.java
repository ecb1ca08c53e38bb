package cc.mirivan.android.interstitial;

import cc.mirivan.android.util.L;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread. Exceptions are logged here so they do not end that thread.
 */
final class RotateTask extends TimerTask {
	private AndroidInterstitialCore core;
	private int requestType = 0;

	public RotateTask(AndroidInterstitialCore pFullCore, int pRequestType) {
		super();
		core = pFullCore;
		requestType = pRequestType;
	}

	@Override
	public final void run() {
		try {
			core.requestNextRation(requestType);
		} catch (Exception lException) {
			L.e("AdsMOGO SDK", "full or video Core RotateTimerTask err:"
					+ lException);
		}
	}
}
