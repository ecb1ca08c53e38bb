package cc.mirivan.android.av;

import cc.mirivan.android.adp.AndroidAdapter;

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
		cc.mirivan.android.interstitial.InterstitialManager.getInstance();
		HashMap localHashMap = cc.mirivan.android.interstitial.InterstitialManager.getAdapters();
		if ((localHashMap != null)
				&& (localHashMap.containsKey(owner.host.adapterKey)))
			if ((AndroidAdapter)localHashMap
					.get(owner.host.adapterKey) != null)
				((AndroidAdapter)localHashMap
						.get(owner.host.adapterKey)).onInterstitialVideoSendResult(true);
	}
}
