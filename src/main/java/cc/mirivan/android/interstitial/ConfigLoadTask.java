/*
 * Fetches configuration for the interstitial by running a ConfigFetcher on the calling thread, as
 * scheduled by ConfigInitTask.
 */
package cc.mirivan.android.interstitial;

import cc.mirivan.android.controller.adsmogoconfigsource.ConfigFetcher;

final class ConfigLoadTask implements Runnable {

	private AndroidInterstitial interstitial;

	ConfigLoadTask(AndroidInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public final void run() {
		new ConfigFetcher(interstitial).fetch();
	}
}
