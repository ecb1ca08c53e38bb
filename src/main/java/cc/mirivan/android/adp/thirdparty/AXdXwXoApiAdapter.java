/*
 * handle checks the config and requires banner type 2. It then stores the device ID and MAC, fixes
 * a 320x50 pixel size, starts the timer and schedules RationReportTask. loadAd fetches JSON
 * through AndroidHttp, parses it into an AdInfo shared with the loader and click code, then posts
 * WebViewLoader to the config's handler. sendResult is the single synchronized reporting point and
 * clears the listener so only the first result counts. After a tap, onAdClick either hands a
 * download ad to AdSlot or opens the click URL and fires the click beacons on a PreloadThread.
 */
package cc.mirivan.android.adp.thirdparty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.AndroidCore;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.AndroidHttp;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.GetUserInfo;
import cc.mirivan.android.util.L;
import cc.mirivan.android.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner API adapter of network 33. The ad info is fetched on the scheduler (RationReportTask),
 * its page is shown in a WebView (WebViewLoader, AdWebViewClient) and touches on the page are
 * clicks (WebViewTouchListener).
 */
public class AXdXwXoApiAdapter extends AndroidAdapter {

	/**
	 * One ad of the API's answer.
	 */
	public static class AdInfo {
		private String adurl;
		private String[] showbeaconurl;
		private String[] clickbeaconurl;
		private String clickurl;
		private String reqid;
		private String adid;
		private boolean download;

		public String getAdurl() {
			return adurl;
		}

		public String[] getShowbeaconurl() {
			return showbeaconurl;
		}

		public String[] getClickbeaconurl() {
			return clickbeaconurl;
		}

		public String getClickurl() {
			return clickurl;
		}

		public String getReqid() {
			return reqid;
		}

		public String getAdid() {
			return adid;
		}

		/* 点击后下载应用 */
		public boolean isDownload() {
			return download;
		}
	}

	/**
	 * Reset at the start of every loadAd. null means there is no ad to show or click.
	 */
	AdInfo adInfo;
	/* {设备号, MAC} */
	String[] uuids;
	Context context;
	Activity activity;
	WebView webView;
	private AndroidConfigInterface configInterface;
	private AndroidConfigCenter configCenter;
	private int bannerWidth;
	private int bannerHeight;

	public AXdXwXoApiAdapter(AndroidConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		L.v("AdsMOGO SDK", "axdxwxo API start");
	}

	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface
				.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null) {
			return;
		}
		TaskScheduler scheduler = configInterface.getScheduler();
		if (scheduler == null) {
			return;
		}
		configCenter = configInterface.getAndroidConfigCenter();
		if (configCenter == null) {
			return;
		}
		// Any type other than banner fails at once through sendResult.
		if (configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
			return;
		}
		context = activity;
		// Only the device ID (index 0) is sent by loadAd as the uuid.
		uuids = new String[] { GetUserInfo.getDeviceID(activity),
				GetUserInfo.getIDByMAC(activity) };
		double density = AndroidScreenCalc.getDensity(activity);
		bannerWidth = AndroidScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = AndroidScreenCalc.convertToScreenPixels(50, density);
		// Covers the fetch and the page load. When it fires, requestTimeOut reports failure.
		startTimer(TIMEOUT_TIME + 8000);
		// a true result means the request task could not be started
		if (scheduler.schedule(new RationReportTask(this, getRation()), 0,
				TimeUnit.SECONDS)) {
			sendResult(false, null);
		}
	}

	/**
	 * Fetches the ad info of the key, then posts the WebView's loading to the handler; the loader
	 * reports the failure when there is no ad info.
	 */
	void loadAd(String key) {
		adInfo = null;
		try {
			// uuid is empty when the ids are missing.
			String uuid = uuids != null && uuids.length > 0 ? uuids[0] : "";
			// Both values are URL-encoded, so spaces become "+".
			String url = "http://api.axdxwxo.example/ad?pid=" + AXdXCXhXiXnXaApiAdapter.urlEncode(key)
					+ "&uuid=" + AXdXCXhXiXnXaApiAdapter.urlEncode(uuid);
			String body = AndroidHttp.get(url);
			if (TextUtils.isEmpty(body)) {
				L.e("AdsMOGO SDK", "axdxwxo return is null");
			} else {
				adInfo = parseAdInfo(body);
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "axdxwxo request err:" + e);
			adInfo = null;
		}
		// With no handler the request fails at once. Otherwise the loader is posted even when
		// adInfo is null.
		Handler handler = configInterface == null ? null : configInterface.getHandler();
		if (handler == null) {
			sendResult(false, null);
			return;
		}
		handler.post(new WebViewLoader(this));
	}

	private static AdInfo parseAdInfo(String body) {
		try {
			JSONObject json = new JSONObject(body);
			AdInfo info = new AdInfo();
			// Missing fields become "" (or null for the beacon arrays). download is true only when
			// the value is exactly 1. Input that is not valid JSON gives null.
			info.adurl = json.optString("adurl", "");
			info.showbeaconurl = toArray(json.optJSONArray("showbeaconurl"));
			info.clickbeaconurl = toArray(json.optJSONArray("clickbeaconurl"));
			info.clickurl = json.optString("clickurl", "");
			info.reqid = json.optString("reqid", "");
			info.adid = json.optString("adid", "");
			info.download = json.optInt("download", 0) == 1;
			return info;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "axdxwxo parse err:" + e);
			return null;
		}
	}

	private static String[] toArray(JSONArray array) {
		// A missing array stays null. Each entry is read as a string, with "" for null entries.
		if (array == null) {
			return null;
		}
		String[] values = new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			values[i] = array.optString(i, "");
		}
		return values;
	}

	/**
	 * Answers the core once; the timer is stopped either way.
	 */
	synchronized void sendResult(boolean ok, ViewGroup view) {
		// Synchronized so two callers cannot both pass the listener check and report twice. The
		// timer is stopped even when nothing is reported.
		shoutdownTimer();
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}
		if (ok) {
			adsMogoCoreListener.requestAdSuccess(view, 33, bannerWidth, bannerHeight);
		} else {
			adsMogoCoreListener.requestAdFail(view);
		}
		adsMogoCoreListener = null;
	}

	/**
	 * A touch on the ad: counted, then a download ad starts its download (maybe after a dialog)
	 * and any other ad opens its click url.
	 */
	void onAdClick() {
		reportClick();
		if (adInfo == null) {
			return;
		}
		if (adInfo.isDownload()) {
			// A download ad returns here, so this method sends no click beacons for it.
			new AdSlot(this).show(adInfo.getClickurl());
			return;
		}
		String clickurl = adInfo.getClickurl();
		if (!TextUtils.isEmpty(clickurl) && activity != null) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickurl));
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				L.e("AdsMOGO SDK", "axdxwxo open clickurl err:" + e);
			}
		}
		onClickHandled();
	}

	/**
	 * Sends the click beacons.
	 */
	void onClickHandled() {
		if (adInfo == null) {
			return;
		}
		String[] beacons = adInfo.getClickbeaconurl();
		if (beacons != null && beacons.length > 0) {
			// The beacon array and its length are handed to one PreloadThread, so the calling
			// thread does not wait for them.
			new PreloadThread(this, beacons.length, beacons).start();
		}
	}

	/**
	 * A GET whose answer is not used.
	 */
	static void requestUrl(String url) {
		try {
			AndroidHttp.get(url);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "axdxwxo request url err:" + e);
		}
	}

	private void reportClick() {
		// Guards against a missing core reference before counting the click.
		if (adsMogoCoreReference == null) {
			return;
		}
		AndroidCore adsMogoCore = adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		webView = null;
	}

	@Override
	public void clearCache() {
		super.clearCache();
		webView = null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "axdxwxo time out");
		// Fails with the current WebView, which is null if the page was never built.
		sendResult(false, webView);
	}
}
