/*
 * run() sleeps one second, then looks up the adapter stored in InterstitialManager under
 * owner.host.adapterKey. If that adapter is present and non-null, it calls
 * onInterstitialVideoSendResult(true). An interruption is printed and the lookup still proceeds.
 */
package cc.mirivan.android.av;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.interstitial.InterstitialManager;

import java.util.HashMap;

final class DelayedResultRunnable implements Runnable {
	private InterstitialVideoListener owner;

	DelayedResultRunnable(InterstitialVideoListener listener) {
		this.owner = listener;
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		HashMap<String, AndroidAdapter> adapters = InterstitialManager.getAdapters();
		if ((adapters != null)
				&& (adapters.containsKey(owner.host.adapterKey)))
			if (adapters
					.get(owner.host.adapterKey) != null)
				adapters
						.get(owner.host.adapterKey).onInterstitialVideoSendResult(true);
	}
}
