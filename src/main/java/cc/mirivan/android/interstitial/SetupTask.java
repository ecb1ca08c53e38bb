/*
 * Loads configuration for the interstitial through a ConfigLoader on whichever thread runs the
 * task.
 */
package cc.mirivan.android.interstitial;

import cc.mirivan.android.controller.loader.ConfigLoader;

final class SetupTask implements Runnable {
	private AndroidInterstitial interstitial;

	SetupTask(AndroidInterstitial interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public final void run() {
		new ConfigLoader(interstitial).load();
	}
}
