/*
 * Public entry for splash ads and the AndroidConfigInterface of their flow. The constructor fills
 * a new AndroidConfigCenter, sets the shared cpa flag from whether both services resolve, and
 * schedules a ConfigFetcher. The fetcher calls back isReadyLoadAd or isSplashNotGetInfo. Both post
 * to the handler: the first creates and starts an AndroidSplashCore, the second reports the error.
 * Adapters place their view through addMogoView at the constructor's size. The listener is read
 * when results fire, so set it right after construction.
 */
package cc.mirivan.android.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.mirivan.android.controller.CountryCodeUtil;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.controller.adsmogoconfigsource.ConfigFetcher;
import cc.mirivan.android.controller.service.CountService;
import cc.mirivan.android.controller.service.UpdateService;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.AndroidUtil;
import cc.mirivan.android.util.L;
import cc.mirivan.android.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Entry point for splash ads: fetches the splash configuration and shows the chosen ad in the
 * container it is given.
 */
public class AndroidSplash implements AndroidConfigInterface {
	/** 闪屏广告类型 */
	public static final int AD_TYPE = 4;

	public AndroidConfigCenter configCenter;
	private final WeakReference<Activity> activityReference;
	private final ViewGroup container;
	private final int width;
	private final int height;
	/**
	 * Created on the constructing thread, so posted callbacks run on that thread's looper. The
	 * constructor must therefore run on a thread with a looper, normally the main one.
	 */
	private final Handler handler = new Handler();
	private final TaskScheduler scheduler = new TaskScheduler();
	private AndroidSplashListener listener;
	private AndroidSplashCore core;

	/**
	 * @param width
	 *            the ad's width in the container, -1 to fill it
	 * @param height
	 *            the ad's height in the container, -1 to fill it
	 */
	public AndroidSplash(Activity activity, String appId, ViewGroup container, int width, int height) {
		L.d_developer("AdsMOGO SDK", "Welcome to use MogoSplash SDK 1.4.5\nYour appId is " + appId);
		this.activityReference = new WeakReference<Activity>(activity);
		this.container = container;
		this.width = width;
		this.height = height;
		configCenter = new AndroidConfigCenter();
		configCenter.setAppid(appId);
		configCenter.setAdType(AD_TYPE);
		configCenter.setRotate(false);
		configCenter.setExpressMode(true);
		configCenter.setCountryCode(CountryCodeUtil.getCountryCode(activity));
		configCenter.setPngSize(AndroidScreenCalc.getPngSize(activity));
		configCenter.setView(container);
		Intent updateServiceIntent = new Intent(activity, UpdateService.class);
		Intent countServiceIntent = new Intent(activity, CountService.class);
		// Both services must resolve; if either is missing the flag becomes "1". The flag is
		// static, so the most recently constructed splash sets it for every report.
		if ((activity.getPackageManager().resolveService(updateServiceIntent, 0) != null) && (activity.getPackageManager().resolveService(countServiceIntent, 0) != null)) {
			L.d("AdsMOGO SDK", "cpaServiec  is  configured");
			AndroidUtil.cpaServiceFlag = "0";
		} else {
			L.e("AdsMOGO SDK", "cpaServiec  is not configured");
			AndroidUtil.cpaServiceFlag = "1";
		}
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				new ConfigFetcher(AndroidSplash.this).fetch();
			}
		}, 0L, TimeUnit.SECONDS);
	}

	/**
	 * The core reads the listener each time a result fires, and each new adapter gets it at
	 * creation, so a later change affects only results from then on.
	 */
	public void setAndroidSplashListener(AndroidSplashListener listener) {
		this.listener = listener;
	}

	public AndroidSplashListener getAndroidSplashListener() {
		return listener;
	}

	@Override
	public void addMogoView(ViewGroup view, RelativeLayout.LayoutParams params) {
		// The params argument is ignored. The view always gets the constructor's width and height,
		// where -1 is MATCH_PARENT.
		container.addView(view, new ViewGroup.LayoutParams(width, height));
	}

	@Override
	public WeakReference getActivityReference() {
		return activityReference;
	}

	@Override
	public AndroidConfigCenter getAndroidConfigCenter() {
		return configCenter;
	}

	@Override
	public boolean getDownloadIsShowDialog() {
		return false;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public boolean isGetinfoRefresh() {
		// The activity is held weakly. A collected or finishing activity stops the ad from loading
		// after the configuration arrives.
		Activity activity = activityReference.get();
		return activity != null && !activity.isFinishing();
	}

	@Override
	public void isReadyLoadAd() {
		L.i("AdsMOGO SDK", "splash getInfo finish");
		// Posted so that the core and its first adapter start on the handler's thread rather than
		// the fetch thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				core = new AndroidSplashCore(AndroidSplash.this);
				core.start();
			}
		});
	}

	@Override
	public void isSplashNotGetInfo() {
		L.e("AdsMOGO SDK", "splash getInfo fail");
		// Posted so the listener hears the error on the handler's thread. With no listener set,
		// the error goes nowhere.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSplashError("splash config not found");
				}
			}
		});
	}

	@Override
	public void setCloseButtonVisibility(int visibility) {
	}
}
