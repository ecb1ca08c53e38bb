/*
 * Connects the MobiSage splash SDK to the adapter framework. handle() pulls the activity, config
 * center and splash core from weak references, initializes the MobiSage manager with the ration
 * key, starts the timer and builds a splash ad inside the config center's view. The SDK listener
 * turns show, error and close callbacks into sendResult and sendPlayEnd. These report one request
 * result to adsMogoCoreListener and then a play end. A timeout instead detaches the listener and
 * reports ErrorPlayEnd.
 */
package cc.mirivan.android.adp.sdk;

import android.app.Activity;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.splash.AndroidSplashCore;
import cc.mirivan.android.util.L;

import com.mobisage.android.MobiSageAdSplash;
import com.mobisage.android.MobiSageAdSplashListener;
import com.mobisage.android.MobiSageManager;

import java.lang.ref.WeakReference;

public class MobiSageSplashAdapter extends AndroidAdapter {
	private MobiSageAdSplash splashAd;
	private AndroidSplashCore core;
	/**
	 * Set by sendResult after the first reported result, so any later show or error callback
	 * reports nothing more.
	 */
	private boolean isSend = false;
	private Activity activity;
	private AndroidConfigCenter configCenter;
	private AndroidConfigInterface adsMogoConfigInterface;

	public MobiSageSplashAdapter(AndroidConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	/**
	 * 人为点击
	 */
	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "mobisage splash finish");
		if (splashAd != null) {
			splashAd.destroyAdView();
		}
	}

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "mobisage splash handle");
		try {
			// Each dependency comes from a weak reference, and if any is gone the method returns
			// without reporting a result or starting the timer.
			adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
			if (adsMogoConfigInterface == null) {
				return;
			}
			WeakReference<Activity> activityReference = adsMogoConfigInterface
					.getActivityReference();
			if (activityReference == null) {
				return;
			}
			activity = activityReference.get();
			if (activity == null) {
				return;
			}
			configCenter = adsMogoConfigInterface.getAndroidConfigCenter();
			if (configCenter == null) {
				return;
			}
			core = adsmogosplashCoreReference.get();
			if (core == null) {
				return;
			}
			MobiSageManager.getInstance().initMobiSageManager(activity,
					getRation().key);
			// The timer starts before the ad object is built, and every result path below calls
			// shoutdownTimer first.
			startSplashTimer();
			splashAd = new MobiSageAdSplash(activity,
					configCenter.getView(), (byte) 1);
			splashAd.setMobiSageAdSplashListener(new MobiSageAdSplashListener() {
				@Override
				public void onMobiSageSplashShow() {
					L.d_developer("AdsMOGO SDK",
							"mobisage splash onMobiSageSplashShow");
					sendResult(true);

				}

				@Override
				public void onMobiSageSplashError() {
					L.e("AdsMOGO SDK",
							"mobisage splash onMobiSageSplashError");
					sendResult(false);

				}

				@Override
				public void onMobiSageSplashClose() {
					L.d("AdsMOGO SDK",
							"mobisage splash onMobiSageSplashClose");
					sendPlayEnd();
				}
			});

		} catch (Exception e) {
			L.e("AdsMOGO SDK", "mobisage splash err" + e);
			sendResult(false);
		}

	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "mobisage splash Time out");
		sendErrorPlayEnd();
	}

	public void sendErrorPlayEnd() {
		// Detaching the SDK listener keeps a late show, error or close callback from reporting
		// after the timeout; dropping the core listener then turns sendResult and sendPlayEnd into
		// no-ops.
		splashAd.setMobiSageAdSplashListener(null);
		try {
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.ErrorPlayEnd();
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "mobisage splash " + e.getMessage());
		}
		adsMogoCoreListener = null;
	}

	public void sendPlayEnd() {
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			adsMogoCoreListener.playEnd();
			adsMogoCoreListener = null;
		}
	}

	public void sendResult(boolean success) {
		shoutdownTimer();
		// On failure the core listener is released, so a later close callback sends no playEnd; on
		// success it is kept so onMobiSageSplashClose can still deliver playEnd.
		if (adsMogoCoreListener != null && !isSend) {
			if (success) {
				adsMogoCoreListener.requestAdSuccess(null, NETWORK_TYPE_MOBISAGE);
			} else {
				adsMogoCoreListener.requestAdFail(null);
				adsMogoCoreListener = null;
			}
			isSend = true;
		}
	}
}
