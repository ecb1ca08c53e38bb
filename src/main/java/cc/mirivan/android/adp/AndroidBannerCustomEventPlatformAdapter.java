/*
 * Base class for custom platforms that deliver banner ads. handle starts the full timer and then
 * asks the subclass to request an ad. The subclass answers with addAdView and then
 * notifyAdsmogoAdRequestAdSuccess, or with notifyAdsmogoAdRequestAdFail, and a timeout reports
 * failure. Every outcome goes through notifyRequestResult, which stops the timer and calls the
 * core listener at most once, then drops it. App IDs come from the ration key read as JSON.
 */
package cc.mirivan.android.adp;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 广告平台适配器：自定义平台适配器父类（自定义平台填充类型广告的基类）
 */
public abstract class AndroidBannerCustomEventPlatformAdapter extends
		AndroidAdapter {

	/**
	 * Set only by addAdView; while it is null, notifyAdsmogoAdRequestAdSuccess reports nothing.
	 */
	private ViewGroup adView = null;
	
	public AndroidBannerCustomEventPlatformAdapter(AndroidConfigInterface aci,
			Ration ration) {
		super(aci, ration);
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform start,name:"+ration.name);
	}
	
	/**
	 * 自定义平台可重写该方法获取APPID
	 */
	public String getAPPID_1() {
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform getAPPID_1");
		return readJsonField("APPID-1");
	}
	
	/**
	 * 自定义平台可重写该方法获取备用APPID
	 */
	public String getAPPID_2() {
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform getAPPID_2");
		return readJsonField("APPID-2");
	}
	
	/**
	 * 读取ration的key（JSON）中指定的字段，读取失败返回空字符串
	 */
	private String readJsonField(String field) {
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform getAPPID");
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
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform onFinishClearCache");
		// The subclass hook runs only after the base clear returns.
		super.clearCache();
		onFinishClearCache();
	}
	
	/** 清除缓存后回调，由自定义平台实现 */
	public abstract void onFinishClearCache();

	@Override
	public Ration click() {
		return getRation();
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
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform getAdsPlatformName:"+name);
		return name;
	}
	
	/**
	 * 返回当前的Activity，获取不到时返回null
	 */
	protected Activity getAndroidActivity() {
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform getAndroidActivity");
		Activity activity = null;
		// 没有Activity时无法回调结果，只停止计时器
		AndroidConfigInterface aci = adsMogoConfigInterfaceReference.get();
		// Config interface, activity reference and activity may each be gone; at whichever link
		// breaks, the timer is stopped and null is returned, so no result can be delivered.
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
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform startRequestBannerAd");
		startRequestBannerAd();
	}

	/**
	 * 第三方网络广告广告请求超时后回调
	 */
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
		// A timeout is reported through the same once-only path as a platform failure.
		notifyRequestResult(false);
	}

	/**
	 * 请求第三方广告网络，开始请求广告
	 */
	public abstract void startRequestBannerAd();

	/**
	 * 及时view获取到后通知给底层框架
	 */
	protected void notifyAdsmogoAdRequestAdSuccess() {
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
		// Success counts only after addAdView has stored a view; calling these in the other order
		// silently drops the success.
		if(adView != null){
			notifyRequestResult(true);
		}
	}

	/**
	 * 及时view获取失败后通知给底层框架
	 */
	protected void notifyAdsmogoAdRequestAdFail() {
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform notifyAdsmogoAdRequestAdFail");
		notifyRequestResult(false);
	}

	/**
	 * Stops the timer, then reports only while the activity exists and is not finishing. The
	 * listener is cleared after one report, so a later success, failure or timeout does nothing.
	 * If the activity is gone, the listener is kept.
	 */
	private void notifyRequestResult(boolean success) {
		shoutdownTimer();
		Activity activity = getAndroidActivity();
		if (activity != null){
			if(!activity.isFinishing()) {
				if(adsMogoCoreListener != null) {
					if (!success)
						adsMogoCoreListener.requestAdFail(adView);
					else
						adsMogoCoreListener.requestAdSuccess(adView, getRation().type);
					adsMogoCoreListener = null;
				}
			}
		}
	}
	
	/**
	 * 自定义平台返回view后调用的方法(用于显示广告view)
	 * @param view
	 */
	public void addAdView(ViewGroup view) {
		L.d("AdsMOGO SDK", "AndroidBannerCustomEventPlatform adView:"+view);
		adView = view;
		// The view is centered in a wrap-content layout before being handed to the config
		// interface.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		AndroidConfigInterface aci = adsMogoConfigInterfaceReference.get();
		// Without a config interface the view cannot be shown, so failure is reported; addAdView
		// never reports success itself.
		if (aci == null) {
			notifyRequestResult(false);
		} else {
			aci.addMogoView(view, layout);
		}
	}

}
