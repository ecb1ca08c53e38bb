/*
 * Runs when the 90-second close timer fires: it clears that timer and reports the interstitial
 * closed, in case the platform never signals closing.
 */
package cc.mirivan.android.adp;

import java.util.TimerTask;

import cc.mirivan.android.util.L;

final class CloseTimeOutTask extends TimerTask {
	
	private AndroidInterstitialCustomEventPlatformAdapter adapter = null;
	
	CloseTimeOutTask(AndroidInterstitialCustomEventPlatformAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform colseedTimeOut");
		adapter.cancelCloseTimer();
		adapter.notifyInterstitialClosed();
	}
}
