/*
 * Creates a new config center for the interstitial, fills it from the constructor arguments and
 * device data, then schedules ConfigLoadTask to fetch the configuration at once. Because it
 * replaces configCenter, it must run before anything reads that field.
 */
package cc.mirivan.android.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

import cc.mirivan.android.controller.CountryCodeUtil;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.L;

import java.util.concurrent.TimeUnit;

final class ConfigInitTask implements Runnable {
	private boolean rotate;
	private int adType;
	private Activity activity;
	private String appId;
	private ViewGroup view;
	private AndroidInterstitial interstitial;

	public ConfigInitTask(AndroidInterstitial interstitial,
			Activity activity,
			String appId, boolean rotate, int adType, ViewGroup container
			) {
		this.interstitial = interstitial;
		this.activity = activity;
		this.appId = appId;
		this.rotate = rotate;
		this.adType = adType;
		view = container;

	}

	@Override
	public final void run() {
		interstitial.configCenter = new AndroidConfigCenter();
		interstitial.configCenter.setAppid(appId);
		// adType 1 is stored as config ad type 128 and 3 as 8, the values the core maps back when
		// reporting; any other value leaves the ad type unset here.
		if (adType == 1) {
			interstitial.configCenter.setAdType(128);
		} else if (adType == 3) {
			interstitial.configCenter.setAdType(8);
			if (view != null) {
				interstitial.configCenter.setView(view);
			}
		}
		interstitial.configCenter.setRotate(rotate);
		interstitial.configCenter.setExpressMode(true);
		interstitial.configCenter.setCountryCode(CountryCodeUtil.getCountryCode(activity));
		interstitial.configCenter.setPngSize(AndroidScreenCalc.getPngSize(activity));
		L.d_developer("AdsMOGO SDK", "getInfo start");
		interstitial.scheduler.schedule(new ConfigLoadTask(
				interstitial), 0L, TimeUnit.SECONDS);
	}
}
