/*
 * handle picks a timer by ad type, then takes the ad from AdCache by the ration key or has
 * FetchTask fetch and cache it. Either way it posts ShowTask to the handler, which branches by
 * type. Results go out through notifyReady and notifyResult, each of which stops the timer and
 * clears its listener after the first call. Close, click and video events from
 * ShowFullScreenDialog and AndroidWebView come back through the public methods. activity,
 * configInterface, adType and custom are set in handle or FetchTask before ShowTask reads them.
 */
package cc.mirivan.android.adp.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.av.AndroidWebView;
import cc.mirivan.android.av.ShowFullScreenDialog;
import cc.mirivan.android.informationflow.util.AndroidRequestDomain;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.interstitial.AndroidInterstitialCore;
import cc.mirivan.android.interstitial.InterstitialManager;
import cc.mirivan.android.model.obj.PublicCustom;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.splash.AndroidSplash;
import cc.mirivan.android.util.AdCache;
import cc.mirivan.android.util.AndroidHttp;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.AndroidUtilTool;
import cc.mirivan.android.util.L;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 自有广告（house ad）适配器：横幅、全屏、视频和闪屏。广告内容从SDK服务器获取。
 * Full screen: loaded into ShowFullScreenDialog, ready once the dialog has laid it out, success
 * reported when shown. Video: ready once fetched, played in AndroidWebView. Banner, full screen in
 * the layout (16) and splash: a WebView, success once its page has loaded.
 */
public class PublicCustomAdapter extends AndroidAdapter {
	private Activity activity;
	private AndroidConfigInterface configInterface;
	private int adType;
	/**
	 * Set from the cache or by FetchTask on the scheduler, then read on the handler by ShowTask
	 * and by the view callbacks.
	 */
	private PublicCustom custom;
	private ShowFullScreenDialog dialog;
	private WebView webView;
	/**
	 * Weak, so the adapter does not keep AndroidWebView's VideoView reachable; PauseVideo and
	 * ResumeVideo do nothing once it has been collected.
	 */
	private WeakReference<VideoView> videoViewReference;

	public PublicCustomAdapter(AndroidConfigInterface configInterface, Ration ration) {
		super(configInterface, ration);
		L.v("AdsMOGO SDK", "start PublicCustomAdapter");
	}

	@Override
	public void handle() {
		configInterface = adsMogoConfigInterfaceReference.get();
		if (configInterface == null) {
			return;
		}
		WeakReference<Activity> activityReference = configInterface.getActivityReference();
		if (activityReference == null) {
			return;
		}
		activity = activityReference.get();
		if (activity == null || configInterface.getAndroidConfigCenter() == null) {
			return;
		}
		adType = configInterface.getAndroidConfigCenter().getAdType();
		// Full screen (128), video (8) and full screen in the layout (16) use the full-screen
		// timer; banners and splash use the default timer.
		if (adType == 128 || adType == 8 || adType == 16) {
			startFullTimer();
		} else {
			startTimer();
		}
		// A cached ad skips the network, but it is still shown through the handler so all view
		// work stays on that thread.
		custom = AdCache.getCustom(getRation().key);
		if (custom != null) {
			configInterface.getHandler().post(new ShowTask());
		} else if (configInterface.getScheduler().schedule(new FetchTask(), 0, TimeUnit.SECONDS)) {
			notifyResult(false, null);
		}
	}

	private final class FetchTask implements Runnable {
		@Override
		public void run() {
			try {
				// appid and key are URL-encoded as UTF-8; adtype is the raw number, for example
				// "&adtype=2" for a banner.
				String url = AndroidRequestDomain.getUrl(AndroidRequestDomain.customPath) + "?appid="
						+ URLEncoder.encode(configInterface.getAndroidConfigCenter().getAppid(), "UTF-8") + "&key="
						+ URLEncoder.encode(getRation().key, "UTF-8") + "&adtype=" + adType;
				String data = AndroidHttp.get(url);
				// Only null counts as no answer here; an empty body goes on to the JSON parse,
				// throws there and fails through the catch.
				if (data == null) {
					notifyResult(false, null);
					return;
				}
				JSONObject json = new JSONObject(data);
				PublicCustom fetched = new PublicCustom();
				// type is required: getInt throws if it is missing, which fails the request. The
				// other fields default when absent (empty strings, 0, false).
				fetched.type = json.getInt("type");
				fetched.imageLink = json.optString("imageLink");
				fetched.imageLink1 = json.optString("imageLink1");
				fetched.adText = json.optString("adText");
				fetched.link = json.optString("link");
				fetched.videoLink = json.optString("videoLink");
				fetched.fullScreen = json.optInt("fullScreen") == 1;
				fetched.closeDelay = json.optInt("closeDelay");
				fetched.closeMode = json.optInt("closeMode");
				// Cached before showing, so a later request with the same key is served from
				// AdCache even if this one is never shown.
				AdCache.putCustom(getRation().key, fetched);
				custom = fetched;
				configInterface.getHandler().post(new ShowTask());
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "PublicCustom fetch err:" + e);
				notifyResult(false, null);
			}
		}
	}

	private final class ShowTask implements Runnable {
		@Override
		public void run() {
			// notifyResult would ignore a finishing activity anyway, so returning without a report
			// is enough.
			if (activity.isFinishing()) {
				return;
			}
			if (adType == 128) {
				// The dialog lays the ad out and calls notifyReady; success is reported only
				// later, from showInterstitialAd.
				dialog = new ShowFullScreenDialog(activity, PublicCustomAdapter.this, custom, custom.fullScreen,
						custom.closeDelay, custom.closeMode);
				dialog.showMogoFullAdDialog();
			} else if (adType == 8) {
				// A video counts as ready as soon as it has a link; nothing is downloaded here,
				// and playback starts in startVideo.
				if (TextUtils.isEmpty(custom.videoLink)) {
					notifyResult(false, null);
				} else {
					notifyReady();
				}
			} else {
				showInWebView();
			}
		}
	}

	/**
	 * Banner (2), full screen in the layout (16) and splash.
	 */
	private void showInWebView() {
		// HTML ads use adText as the page; other ads wrap imageLink in a link to custom.link,
		// scaled to fill the WebView ("%%" is a literal % in String.format). An empty imageLink
		// still yields markup, so only an HTML ad with empty adText fails below.
		String html = custom.type == CUSTOM_TYPE_HTML ? custom.adText
				: String.format("<a href='%s'><img width='100%%' height='100%%' src='%s'></img></a>",
						TextUtils.htmlEncode(custom.link), TextUtils.htmlEncode(custom.imageLink));
		if (TextUtils.isEmpty(html)) {
			notifyResult(false, null);
			return;
		}
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient());
		// Only splash attaches the WebView here; banners and layout ads pass it to the core
		// through notifyResult(true, webView).
		if (adType == AndroidSplash.AD_TYPE) {
			configInterface.addMogoView(webView, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		webView.loadDataWithBaseURL(null, "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
				+ "<style type='text/css'>*{padding:0px;margin:0px;}</style>" + html, "text/html", "UTF-8", null);
	}

	private final class CustomWebViewClient extends WebViewClient {
		private boolean loaded = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			onAdClick();
			// HTML ads open the URL their page navigated to; image ads always open custom.link.
			openLink(custom.type == CUSTOM_TYPE_HTML ? url : custom.link);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// onPageFinished can fire more than once for one WebView, for example on redirects;
			// loaded makes only the first call report.
			if (loaded) {
				return;
			}
			loaded = true;
			if (adType == AndroidSplash.AD_TYPE) {
				// Splash reports a null view because its WebView is already in the layout.
				notifyResult(true, null);
				// 闪屏展示 closeDelay 毫秒（默认3秒）后结束
				configInterface.getHandler().postDelayed(new SplashEndTask(), custom.closeDelay > 0 ? custom.closeDelay : 3000);
			} else {
				notifyResult(true, webView);
			}
		}
	}

	private final class SplashEndTask implements Runnable {
		@Override
		public void run() {
			// Removes the splash WebView from whatever holds it, then tells the play-end listener,
			// once.
			if (webView != null && webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			if (adsMogoCorePlayEndListener != null) {
				adsMogoCorePlayEndListener.playEnd();
				adsMogoCorePlayEndListener = null;
			}
		}
	}

	/**
	 * The ad can be shown; called by ShowFullScreenDialog once it has laid the ad out.
	 */
	public void notifyReady() {
		// Being ready ends the wait, so the timer stops here even when no listener is set.
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		setReadyed(true);
		if (adsMogoReadyCoreListener != null) {
			String name = getRation().name;
			adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(name) ? "补余" : name);
			adsMogoReadyCoreListener = null;
		}
	}

	/**
	 * Answers the core once: success with the ad's view, or failure.
	 */
	public void notifyResult(boolean success, ViewGroup view) {
		shoutdownTimer();
		// A null listener means the core was already answered or was never set, so every later
		// call, including requestTimeOut, does nothing.
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!success) {
			adsMogoCoreListener.requestAdFail(view);
		} else if (adType == 2) {
			// Banner size is 320x50 dp in pixels; density 1.5 gives 480x75.
			double density = AndroidScreenCalc.getDensity(activity);
			adsMogoCoreListener.requestAdSuccess(view, getRation().type,
					AndroidScreenCalc.convertToScreenPixels(320, density), AndroidScreenCalc.convertToScreenPixels(50, density));
		} else if (adType == 16) {
			// the full-screen ad fills the layout
			ViewGroup layout = configInterface.getAndroidConfigCenter().getView();
			adsMogoCoreListener.requestAdSuccess(view, getRation().type, layout.getWidth(), layout.getHeight());
		} else {
			// Splash, full screen (128) and video report without a size.
			adsMogoCoreListener.requestAdSuccess(view, getRation().type);
		}
		adsMogoCoreListener = null;
	}

	/**
	 * Counts a click on the core that requested this ad.
	 */
	public void onAdClick() {
		// Each core that is still set has the click counted.
		if (adsMogoInterstitialCoreReference != null && adsMogoInterstitialCoreReference.get() != null) {
			adsMogoInterstitialCoreReference.get().countClick(getRation());
		}
		if (adsMogoCoreReference != null && adsMogoCoreReference.get() != null) {
			adsMogoCoreReference.get().countClick(getRation());
		}
		if (adsmogosplashCoreReference != null && adsmogosplashCoreReference.get() != null) {
			adsmogosplashCoreReference.get().countClick(getRation());
		}
	}

	/**
	 * An APK link is downloaded, any other page opens in AndroidWebView.
	 */
	public void openLink(String url) {
		if (TextUtils.isEmpty(url) || activity == null) {
			return;
		}
		if (url.toLowerCase().endsWith(".apk")) {
			AndroidUtilTool.downloadAPK(adType, getRation().key, url, getRation().name, activity);
		} else {
			Intent intent = new Intent(activity, AndroidWebView.class);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}

	public PublicCustom getCustom() {
		return custom;
	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// dialog exists only for type 128, so other types do nothing here beyond the super call.
		if (dialog == null || activity.isFinishing()) {
			return;
		}
		dialog.showInterstitalAd();
		// For the dialog ad, showing it is what counts as success.
		notifyResult(true, null);
	}

	@Override
	public void closeInterstitialAD() {
		if (dialog != null) {
			dialog.closeDialog();
		}
	}

	@Override
	public boolean onClickCloseButton() {
		// true tells CloseClickListener the interstitial core took the close itself, so the dialog
		// is not closed there.
		AndroidInterstitialCore core = adsMogoInterstitialCoreReference == null ? null : adsMogoInterstitialCoreReference.get();
		return core != null && core.isCloseButtonClicked();
	}

	@Override
	public void sendMogoCloseed() {
		sendClosed(false);
	}

	@Override
	public void sendMogoAutomaticCloseed() {
		sendClosed(true);
	}

	/**
	 * Tells the core once that the ad was closed, by the user or by its countdown.
	 */
	private void sendClosed(boolean automatic) {
		if (dialog != null) {
			// Runs even when the listener has already been cleared.
			dialog.setFullAdIsLoadFinish(true);
		}
		if (adsMogoInterstitialCloseedListener == null) {
			return;
		}
		if (automatic) {
			adsMogoInterstitialCloseedListener.onInterstitialAutomaticClosingCloseed();
		} else {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		// Cleared so a user close followed by the countdown's automatic close reports only the
		// first.
		adsMogoInterstitialCloseedListener = null;
	}

	/**
	 * Plays the video in AndroidWebView, which finds this adapter by its adapterKey.
	 */
	@Override
	public void startVideo() {
		super.startVideo();
		if (custom == null || activity == null) {
			return;
		}
		// Success is reported when playback is requested, before AndroidWebView has opened.
		notifyResult(true, null);
		// Registered under toString() so AndroidWebView can find this instance from the intent
		// extra; clearCache removes the entry.
		InterstitialManager.getAdapters().put(toString(), this);
		Intent intent = new Intent(activity, AndroidWebView.class);
		intent.putExtra("adapterKey", toString());
		activity.startActivity(intent);
	}

	public void setVideoView(VideoView videoView) {
		videoViewReference = new WeakReference<VideoView>(videoView);
	}

	@Override
	public void PauseVideo() {
		VideoView videoView = videoViewReference == null ? null : videoViewReference.get();
		if (videoView != null) {
			videoView.pause();
		}
	}

	@Override
	public void ResumeVideo() {
		VideoView videoView = videoViewReference == null ? null : videoViewReference.get();
		if (videoView != null) {
			videoView.start();
		}
	}

	/**
	 * The video has ended: reports the play end, then the close.
	 */
	@Override
	public void onInterstitialVideoSendResult(boolean islt) {
		// Both notices are posted to the handler: play end first, then the close through
		// sendMogoCloseed.
		Handler handler = configInterface == null ? null : configInterface.getHandler();
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adsMogoCorePlayEndListener != null) {
					adsMogoCorePlayEndListener.playEnd();
					adsMogoCorePlayEndListener = null;
				}
				sendMogoCloseed();
			}
		});
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "PublicCustom time out");
		notifyResult(false, null);
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "PublicCustom finish");
	}

	@Override
	public void clearCache() {
		super.clearCache();
		// Undoes the registration made by startVideo.
		InterstitialManager.getAdapters().remove(toString());
		if (dialog != null) {
			dialog.closeDialog();
			dialog = null;
		}
		// Only a splash WebView was attached by this adapter; other WebViews were handed to the
		// core.
		if (webView != null && adType == AndroidSplash.AD_TYPE && webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView = null;
	}
}
