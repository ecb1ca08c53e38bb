/*
 * Sends the reports stored offline for the config center's app id by running OfflineDataSender on
 * the caller's thread.
 */
package cc.mirivan.android.controller.loader;

import android.app.Activity;

import cc.mirivan.android.informationflow.util.OfflineDataSender;
import cc.mirivan.android.interstitial.AndroidConfigInterface;

/**
 * The first load's step: sends the stored offline data.
 */
public class ConfigLoader {
	private final AndroidConfigInterface configInterface;

	public ConfigLoader(AndroidConfigInterface configInterface) {
		this.configInterface = configInterface;
	}

	public void load() {
		// The weak reference may already be cleared, so the activity passed on can be null.
		Activity activity = (Activity) configInterface.getActivityReference().get();
		new OfflineDataSender(activity, configInterface.getAndroidConfigCenter().getAppid()).run();
	}
}
