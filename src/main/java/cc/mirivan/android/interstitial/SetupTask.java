package cc.mirivan.android.interstitial;

import cc.mirivan.android.controller.loader.ConfigLoader;

/**
 * Loads the configuration through ConfigLoader on whichever thread runs this task.
 */
final class SetupTask implements Runnable {
	private AndroidInterstitial cloudInterstitial;

	SetupTask(AndroidInterstitial cloudInterstitial) {
		this.cloudInterstitial = cloudInterstitial;
	}

	@Override
	public final void run() {
		new ConfigLoader(cloudInterstitial).load();
	}
}
