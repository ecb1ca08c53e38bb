/*
 * Starts a new configuration fetch for the layout, on the scheduler's thread. Any fetch error is
 * logged and not thrown.
 */
package cc.mirivan.android.av;

import cc.mirivan.android.controller.adsmogoconfigsource.ConfigFetcher;
import cc.mirivan.android.util.L;

/**
 * Fetches the layout's configuration again, on the scheduler.
 */
final class RefreshRunnable implements Runnable {
	private final AndroidLayout layout;

	RefreshRunnable(AndroidLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		// nothing to refresh before InitRunnable has made the config center
		if (layout.configCenter == null) {
			return;
		}
		try {
			// Here ConfigFetcher gets the layout itself, while InitRunnable passes it the config
			// interface.
			new ConfigFetcher(layout).fetch();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "banner refresh config err:" + e);
		}
	}
}
