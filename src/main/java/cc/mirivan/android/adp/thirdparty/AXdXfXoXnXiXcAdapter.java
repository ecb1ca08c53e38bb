/*
 * Banner adapter for the network reported as NETWORK_TYPE_ADFONIC. handle checks the config, fixes
 * a 320x50 banner size, stores a URL-encoded WebView user agent and schedules AdfonicStartTask
 * with this adapter. showHtmlAd prefixes the given HTML with a charset meta tag and a zero-margin
 * style, then loads it in a transparent WebView. When the page finishes loading, finishRequest
 * reports success. Scheduling failure or timeout report failure through the same method, and it
 * answers the core only once.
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

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.AndroidCore;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.L;
import cc.mirivan.android.util.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class AXdXfXoXnXiXcAdapter extends AndroidAdapter {
  String userAgent = "";
	private int bannerWidth;
	private int bannerHeight;
	private double density;
	private WebView webView;
	/**
	 * Held only while reading the user agent, then dropped.
	 */
	private WebView probeWebView;
	Activity activity;
	AndroidConfigInterface configInterface;
	private AndroidConfigCenter configCenter;

	public AXdXfXoXnXiXcAdapter(AndroidConfigInterface configInterface,Ration ration) {
		super(configInterface, ration);
		L.v("AdsMOGO SDK", "AdfonicAdapter API start");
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
		// Only banners (type 2) are handled. Other types fail immediately.
		if(configCenter.getAdType()!=2){
			L.e("AdsMOGO SDK", "nonsupport type");
			finishRequest(false, null);
			return;
		}
		// Covers the request and the page load. When it fires, requestTimeOut fails the request.
		startTimer(TIMEOUT_TIME+8000);
		density = AndroidScreenCalc.getDensity(activity);
		probeWebView = new WebView(activity);
		// Stored already URL-encoded, so it must not be encoded again when placed in a URL.
		userAgent = urlEncode(probeWebView.getSettings().getUserAgentString());
		probeWebView = null;
		// The banner is 320x50 density-independent units in pixels, the size reported on success.
		bannerHeight = AndroidScreenCalc.convertToScreenPixels(50,density);
		bannerWidth = AndroidScreenCalc.convertToScreenPixels(320, density);
		// a true result means the request task could not be started
		if (scheduler.schedule(new AdfonicStartTask(this), 0,
				TimeUnit.SECONDS)) {
			finishRequest(false, null);
			return;
		}
	}

	public class AdfonicWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// An empty URL is swallowed and not counted as a click.
			if(TextUtils.isEmpty(url)) return true;
			// Any failure to open the URL, such as no app handling it, is ignored, and the click
			// is still counted.
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				activity.startActivity(intent);
			}catch (Exception e) {
			}
			reportClick();
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Any finished page, including a failed load, is reported as success.
			finishRequest(true, webView);
		}
	}

	/**
	 * After the first report the listener is null, so later calls only stop the timer.
	 */
	final void finishRequest(boolean success, ViewGroup adView) {		
		this.shoutdownTimer();
		if (activity == null || activity.isFinishing()
				|| adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			adsMogoCoreListener.requestAdSuccess(adView, NETWORK_TYPE_ADFONIC, bannerWidth,
					bannerHeight);
		}
		adsMogoCoreListener = null;
	}
	
	private static String urlEncode(String source) {
		try {
			return URLEncoder.encode(source,"utf-8");
		} catch (UnsupportedEncodingException e) {
			return source;
		}
	}

	final void reportClick() {
		AndroidCore adsMogoCore = adsMogoCoreReference.get();
		if(adsMogoCore != null){
			adsMogoCore.countClick(getRation());
		}
		
	}
	
	public final void showHtmlAd(String adContent){
		if(!TextUtils.isEmpty(adContent)&&activity!=null){
			// Zero padding and margin make the content fill the WebView edge to edge.
			adContent = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>" + adContent;

				webView = new WebView(activity);  
				// Transparent, so the host layout's background shows around the ad.
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setWebViewClient(new AdfonicWebViewClient());   
				webView.getSettings().setJavaScriptEnabled(true);   
				//开始时是加载自己首先读取到的html代码
				webView.loadDataWithBaseURL(null,adContent, "text/html", "UTF-8",null);  
			    webView.getSettings().setDefaultTextEncodingName("UTF-8");
			    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}
	
	}

	@Override
	public void clearCache() {
		if (webView != null) {
			webView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}
	@Override
	public void finish() {

	}
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "adfonic time out");
		// Fails with the current WebView, which is null if the page was never built.
		finishRequest(false, webView);
	}

	@Override
	public void onPageComplete() {
		// Counts a click in the same way as a link tap does.
		reportClick();
	}
}
