/*
 * Fetches a 320x50 text or image banner from the AnMob API and shows it in a WebView. handle
 * checks the config interface, activity, scheduler and config center, accepts only ad type 2,
 * starts the timer, attaches an empty centred adLayout and schedules the fetch. loadAd fills
 * adResponse and showAd reads it, so showAd does nothing until loadAd has run. finishRequest is
 * the single exit: it stops the timer and answers the core listener once, clearing it so that
 * later calls from the timeout or a failed step do nothing.
 */
package cc.mirivan.android.adp.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.AndroidCore;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.AndroidHttp;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.L;
import cc.mirivan.android.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * AnMob banner API adapter (network 39). The ad is fetched on the scheduler (AnMobStatusTask) and
 * shown on the handler of adLayout (AnMobCallbackTask), so adLayout is attached to the banner
 * before the request starts.
 */
public class AnMobAPIAdapter extends AndroidAdapter {

	/**
	 * The API's answer; status "0" means there is an ad.
	 */
	public static class AdResponse {
		/**
		 * Stays "-1" (no ad) unless the answer sets another value; loadAd forces it back to "-1"
		 * on any failure.
		 */
		public String status = "-1";
		public String text = "";
		public String image = "";
		public String link = "";
	}

	/**
	 * A new object is assigned on each load, so readers such as the click client copy the
	 * reference before using it.
	 */
	AdResponse adResponse;
	RelativeLayout adLayout;
	private WebView webView;
	private Activity activity;
	private AndroidConfigInterface configInterface;
	private AndroidConfigCenter configCenter;
	/**
	 * Physical pixels for 320x50 dp, set in handle; density 2.0 gives 640x100. Used as the
	 * WebView's size and reported to the core on success.
	 */
	private int bannerWidth;
	private int bannerHeight;

	public AnMobAPIAdapter(AndroidConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		L.v("AdsMOGO SDK", "AnMob API start");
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
		// Only banners are served; any other type fails at once, before the timer is started.
		if (configCenter.getAdType() != 2) {
			L.e("AdsMOGO SDK", "nonsupport type");
			finishRequest(false, null);
			return;
		}
		// Allows 8000 ms more than the default TIMEOUT_TIME, after which requestTimeOut fails the
		// request.
		startTimer(TIMEOUT_TIME + 8000);
		double density = AndroidScreenCalc.getDensity(activity);
		bannerWidth = AndroidScreenCalc.convertToScreenPixels(320, density);
		bannerHeight = AndroidScreenCalc.convertToScreenPixels(50, density);
		adLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		// Attaching it here also gives finishRequest a view to pass back on failure from this
		// point on.
		configInterface.addMogoView(adLayout, params);
		// a true result means the request task could not be started
		if (scheduler.schedule(new AnMobStatusTask(this, getRation()), 0,
				TimeUnit.SECONDS)) {
			finishRequest(false, adLayout);
		}
	}

	/**
	 * Fetches the ad of the key. adResponse is never null afterwards; any failure, or a status
	 * other than "0", fails the request.
	 */
	void loadAd(String key) {
		// Filled locally and published to adResponse only at the end, so showAd never reads a
		// half-filled answer.
		AdResponse response = new AdResponse();
		try {
			String body = AndroidHttp.get("http://api.anmob.example/ad?appkey=" + AXdXCXhXiXnXaApiAdapter.urlEncode(key));
			if (TextUtils.isEmpty(body)) {
				L.e("AdsMOGO SDK", "anmob return is null");
			} else {
				JSONObject json = new JSONObject(body);
				response.status = json.optString("status", "-1");
				response.text = json.optString("text", "");
				response.image = json.optString("image", "");
				response.link = json.optString("link", "");
				// Status "0" with neither image nor text is treated as no ad;
				// {"status":"0","link":"x"} ends with status "-1" and fails.
				if ("0".equals(response.status) && TextUtils.isEmpty(response.image)
						&& TextUtils.isEmpty(response.text)) {
					// nothing to show
					response.status = "-1";
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "anmob request err:" + e);
			response.status = "-1";
		}
		adResponse = response;
		// Success is not reported here; with status "0" the request stays open until showAd or the
		// timeout finishes it.
		if (!"0".equals(response.status)) {
			L.e("AdsMOGO SDK", "anmob no ad, status:" + response.status);
			finishRequest(false, adLayout);
		}
	}

	/**
	 * Shows the ad in a WebView inside adLayout, on its handler, and succeeds at once.
	 */
	void showAd() {
		if (activity == null || adLayout == null || adResponse == null) {
			return;
		}
		String content;
		// Image wins over text when both are present. Every field is HTML-escaped, so characters
		// such as ' or < in the answer stay text inside the markup.
		if (!TextUtils.isEmpty(adResponse.image)) {
			content = String.format("<img width='320' height='50' src='%s'/>",
					htmlEncode(adResponse.image));
		} else {
			content = String.format(
					"<div style='width:320px;height:50px;line-height:50px;text-align:center;overflow:hidden'>%s</div>",
					htmlEncode(adResponse.text));
		}
		if (!TextUtils.isEmpty(adResponse.link)) {
			content = String.format("<a href='%s'>%s</a>", htmlEncode(adResponse.link), content);
		}
		// Zero padding and margin keep the 320x50 content flush with the WebView's edges.
		String html = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
				+ content;
		try {
			webView = new WebView(activity);
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.setWebViewClient(new AnMobWebViewClient());
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// With a null base URL the page has no origin of its own; any link tap goes through
			// AnMobWebViewClient.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					bannerWidth, bannerHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			adLayout.addView(webView, params);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "anmob show err:" + e);
			finishRequest(false, adLayout);
			return;
		}
		// Success is reported as soon as the WebView is added, not when its page has finished
		// loading.
		finishRequest(true, adLayout);
	}

	/**
	 * A click on the ad's link: counted, then the link is opened.
	 */
	private final class AnMobWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any navigation the page attempts counts as a click. The requested URL is ignored and
			// adResponse.link is opened instead; returning true stops the WebView from loading it.
			reportClick();
			AdResponse response = adResponse;
			String link = response == null ? null : response.link;
			if (!TextUtils.isEmpty(link) && activity != null) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					activity.startActivity(intent);
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "anmob open link err:" + e);
				}
			}
			return true;
		}
	}

	/**
	 * Answers the core once; the timer is stopped either way.
	 */
	synchronized void finishRequest(boolean success, ViewGroup adView) {
		// synchronized because this is reached from the scheduler (loadAd), the handler (showAd)
		// and the timeout. Since adsMogoCoreListener is cleared after the first answer, the first
		// caller wins and later ones return early.
		shoutdownTimer();
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}
		if (success) {
			adsMogoCoreListener.requestAdSuccess(adView, 39, bannerWidth, bannerHeight);
		} else {
			adsMogoCoreListener.requestAdFail(adView);
		}
		adsMogoCoreListener = null;
	}

	private void reportClick() {
		if (adsMogoCoreReference == null) {
			return;
		}
		AndroidCore adsMogoCore = adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}
	}

	/**
	 * TextUtils.htmlEncode with null mapped to an empty string, so String.format never prints
	 * "null".
	 */
	private static String htmlEncode(String source) {
		return source == null ? "" : TextUtils.htmlEncode(source);
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Drops only the reference; the WebView is left inside adLayout.
		webView = null;
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "anmob time out");
		finishRequest(false, adLayout);
	}
}
