/*
 * Runs two steps in order: AndroidLayout.loadInstalledApps for the layout, then ConfigLoader.load
 * with the given config interface.
 */
package cc.mirivan.android.av;

import cc.mirivan.android.controller.loader.ConfigLoader;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.util.L;

/**
 * The process's first load, on the scheduler: reads the installed apps and sends the stored
 * offline data.
 */
final class FirstLoadRunnable implements Runnable {
	private final AndroidLayout layout;
	private final AndroidConfigInterface aci;

	FirstLoadRunnable(AndroidLayout layout, AndroidConfigInterface aci) {
		this.layout = layout;
		this.aci = aci;
	}

	@Override
	public void run() {
		try {
			AndroidLayout.loadInstalledApps(layout);
			new ConfigLoader(aci).load();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "banner first load err:" + e);
		}
	}
}
