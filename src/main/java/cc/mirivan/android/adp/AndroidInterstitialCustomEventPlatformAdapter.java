/*
 * Base class for custom platforms that deliver interstitial ads, in a request phase and a show
 * phase. handle starts the full timer and calls startRequestInterstitialAd; the subclass then
 * reports success, failure or readiness. Success also arms a 90-second close timer whose task
 * reports the ad closed if the platform never does. showInterstitialAd restarts the full timer and
 * calls startShowInterstitialAd, after which the subclass reports clicks and closing. The core,
 * ready and closed listeners are each called at most once and then cleared.
 */
package cc.mirivan.android.adp;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.interstitial.AndroidInterstitialCore;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 广告平台适配器：自定义平台适配器父类（自定义平台填充类型广告的基类）
 */
public abstract class AndroidInterstitialCustomEventPlatformAdapter extends
		AndroidAdapter {

	/**
	 * Close fallback timer; non-null only from a reported success until cancelCloseTimer.
	 */
	private Timer closeTimer = null;

	public AndroidInterstitialCustomEventPlatformAdapter(
			AndroidConfigInterface aci, Ration ration) {
		super(aci, ration);
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform start,name:"+ration.name);
	}
	
	/**
	 * 自定义平台可重写该方法获取APPID
	 */
	public String getAPPID_1() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform getAPPID_1");
		return readJsonField("APPID-1");
	}
	
	/**
	 * 自定义平台可重写该方法获取备用APPID
	 */
	public String getAPPID_2() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform getAPPID_2");
		return readJsonField("APPID-2");
	}
	
	/**
	 * 读取ration的key（JSON）中指定的字段，读取失败返回空字符串
	 */
	private String readJsonField(String field) {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform getAPPID");
		String retAppid = "";
		try {
			JSONObject keyJsonObject = new JSONObject(getRation().key);
			retAppid = keyJsonObject.getString(field);
		} catch (Exception e) {
			L.e("AdsMOGO SDK",
					"CustomEventPlatform getAPPID error:" + e.getMessage());
		}
		return retAppid;
	}

	@Override
	public void clearCache() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform onFinishClearCache");
		super.clearCache();
		onFinishClearCache();
	}

	/** 清除缓存后回调，由自定义平台实现 */
	public abstract void onFinishClearCache();

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {

	}

	/**
	 * 返回第三方广告网络的标识符
	 */
	protected String getAdsPlatformName() {
		String name = "";
		if (getRation() != null)
			name = getRation().name;
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform getAdsPlatformName:"+name);
		return name;
	}

	/**
	 * 返回当前的Activity，获取不到时返回null
	 */
	protected Activity getAndroidActivity() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform getAndroidActivity");
		Activity activity = null;
		// 没有Activity时无法回调结果，只停止计时器
		AndroidConfigInterface aci = adsMogoConfigInterfaceReference.get();
		// If any link to the activity is gone, the timer is stopped and null is returned, so
		// callers skip their listener.
		if (aci == null) {
			shoutdownTimer();
		} else {
			WeakReference<Activity> ref = aci.getActivityReference();
			if (ref == null) {
				shoutdownTimer();
			} else {
				activity = ref.get();
				if (activity == null)
					shoutdownTimer();
			}
		}
		return activity;
	}

	@Override
	public void handle() {
		// The full timer starts before the subclass request, so it covers the whole request.
		startFullTimer();
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform startRequestInterstitialAd");
		startRequestInterstitialAd();
	}

	/**
	 * 第三方网络广告广告请求超时后回调
	 */
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
		// A timeout is reported as a request failure.
		notifyRequestResult(false);
	}

	/**
	 * 请求第三方广告网络，开始请求广告
	 */
	public abstract void startRequestInterstitialAd();

	/**
	 * 插屏被点击后调用该方法
	 */
	protected void notifyAdsmogoAdClicked() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform notifyAdsmogoAdClicked");
		// The click is counted only while both the core reference and the core still exist;
		// otherwise it is dropped.
		WeakReference<AndroidInterstitialCore> ref = getAndroidInterstitialCore();
		if(ref != null) {
			AndroidInterstitialCore core = ref.get();
			if(core != null) {
				core.countClick(getRation());
			}
		}
		
	}
	
	/**
	 * 插屏广告加载完成后通知给底层框架
	 */
	protected void notifyAdsmogoAdReadyed() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform notifyAdsmogoAdReadyed");
		AndroidConfigInterface aci = adsMogoConfigInterfaceReference.get();
		// With a config interface and its handler, the callback is posted to that handler's
		// thread; otherwise it runs at once on the caller's thread.
		if (aci == null) {
			notifyReadyCallback();
		} else {
			Handler handler = aci.getHandler();
			if (handler == null) {
				notifyReadyCallback();
			} else {
				handler.post(new ReadyCallbackTask(this));
			}
		}
	}
	
	/**
	 * Stops the timer and marks the adapter ready only while the activity is alive. The ready
	 * listener gets the ration name, or a fixed fallback label when the name is null or empty, and
	 * is then cleared so it fires once.
	 */
	final void notifyReadyCallback() {
		shoutdownTimer();
		Activity activity = getAndroidActivity();
		if (activity != null && !activity.isFinishing()) {
			setReadyed(true);
			if(adsMogoReadyCoreListener != null) {
				String name = getRation().name;
				adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "补余"
						: name);
				adsMogoReadyCoreListener = null;
			}
		}
	}

	/**
	 * 及时view获取失败后通知给底层框架
	 */
	protected void notifyAdsmogoAdRequestAdFail() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		notifyRequestResult(false);
	}

	/**
	 * An interstitial has no banner view, so null is passed. The listener is cleared after one
	 * report and kept if the activity is gone.
	 */
	private void notifyRequestResult(boolean success) {
		shoutdownTimer();
		Activity activity = getAndroidActivity();
		if (activity != null) {
			if (!activity.isFinishing()) {
				if(adsMogoCoreListener != null) {
					if (!success)
						adsMogoCoreListener.requestAdFail(null);
					else
						adsMogoCoreListener.requestAdSuccess(null,
								getRation().type);
					adsMogoCoreListener = null;
				}
			}
		}
	}
	
	/**
	 * 及时view获取成功后通知给底层框架
	 */
	protected void notifyAdsmogoAdRequestAdSuccess() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform startColseedTimer");
		// Any earlier close timer is cancelled first, so only one can be armed; 90 * 1000 ms is 90
		// seconds.
		cancelCloseTimer();
		closeTimer = new Timer();
		closeTimer.schedule(new CloseTimeOutTask(this), 90 * 1000);
		// The close timer is armed before success is reported.
		notifyRequestResult(true);
	}

	/**
	 * 插屏被关闭后调用此接口
	 */
	protected void notifyAdsmogoAdCloseed() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform notifyAdsmogoAdCloseed");
		// Cancelling first keeps the fallback from firing later. Even if both paths run, the
		// listener is cleared after its first call.
		cancelCloseTimer();
		notifyInterstitialClosed();
	}

	/**
	 * Synchronized so the platform's close and the timer's close cannot both pass the null check
	 * and call the listener twice.
	 */
	final synchronized void notifyInterstitialClosed() {
		shoutdownTimer();
		Activity activity = getAndroidActivity();
		if (activity != null) {
			if (!activity.isFinishing()) {
				if (adsMogoInterstitialCloseedListener != null) {
					adsMogoInterstitialCloseedListener.onInterstitialCloseed();
					adsMogoInterstitialCloseedListener = null;
				}
			}
		}
	}

	/**
	 * 取消Closeed计时器
	 */
	final synchronized void cancelCloseTimer() {
		// Does nothing when no timer is armed.
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform shoutdownColseedTimer");
		if (closeTimer != null) {
			closeTimer.cancel();
			closeTimer = null;
		}
	}

	@Override
	public void showInterstitialAd() {
		L.d("AdsMOGO SDK", "AndroidInterstitialCustomEventPlatform startShowInterstitialAd");
		// The base show runs first, then the full timer is restarted to cover the show phase, then
		// the subclass shows the ad.
		super.showInterstitialAd();
		startFullTimer();
		startShowInterstitialAd();
	}

	public abstract void startShowInterstitialAd();

}
