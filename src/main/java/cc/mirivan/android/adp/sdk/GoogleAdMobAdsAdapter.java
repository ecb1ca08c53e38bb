/*
 * Connects the com.google.ads SDK to the host's adapter contract, picking a path by the config
 * center's ad type: 128 loads a DfpInterstitialAd, 2 loads a banner AdView, and any other type
 * fails at once. handle stores the activity and config center in fields that the SDK callbacks
 * read later. The callbacks feed sendResult, sendReadyed and sendCloseed. Each of these clears its
 * listener after firing, so an outcome is reported at most once. clearCache drops the views and
 * the core listener, so callbacks that arrive afterwards report nothing.
 */
package cc.mirivan.android.adp.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.interstitial.AndroidInterstitialCore;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.AndroidTargeting;
import cc.mirivan.android.util.Gender;
import cc.mirivan.android.util.L;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.doubleclick.DfpInterstitialAd;

import java.lang.ref.WeakReference;

public class GoogleAdMobAdsAdapter extends AndroidAdapter implements AdListener {

	/**
	 * Set by handle from the config interface's weak reference. Every send method and
	 * showInterstitialAd give up when it is null or finishing.
	 */
	private Activity activity;

	/**
	 * Created only on the ad-type 2 path. It is also the layout passed to every failure report, so
	 * those reports may carry null.
	 */
	private AdView adView;

	/**
	 * Created only on the ad-type 128 path. onReceiveAd compares the callback's Ad to it by
	 * identity to tell the interstitial from the banner.
	 */
	private DfpInterstitialAd interstitial;
	
	/**
	 * Read by onLeaveApplication and sendResult, which expect handle to have set it already.
	 */
	private AndroidConfigCenter configCenter;
	
	private AndroidConfigInterface adsMogoConfigInterface;
	
	public GoogleAdMobAdsAdapter(AndroidConfigInterface adsMogoConfigInterface,Ration ration){
		super(adsMogoConfigInterface,ration);
		
	}


	@Override
	public void clearCache() {
		super.clearCache();
		if (interstitial != null) {
			interstitial = null;
		}

		// The banner is detached from its parent, emptied and destroyed, then the field is
		// dropped, so the host layout no longer holds it.
		if (adView != null) {
			if(adView.getParent() != null){
				((ViewGroup)adView.getParent()).removeView(adView);
			}
			adView.removeAllViews();
			adView.destroy();
			adView = null;
		}
		// With the core listener gone, sendResult finds it null and reports nothing for callbacks
		// that arrive after clearing.
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "AdMob Finished");
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "GoogleAdMob finish");
	}

	/**
	 * Maps the host targeting gender to the SDK enum. Any value other than MALE or FEMALE gives
	 * null, and requestForAndroidLayout passes that null to setGender unchanged.
	 */
	protected AdRequest.Gender genderForAndroidTargeting() {
		if (AndroidTargeting.getGender() == Gender.MALE) {
			return AdRequest.Gender.MALE;
		} else if (AndroidTargeting.getGender() == Gender.FEMALE) {
			return AdRequest.Gender.FEMALE;
		} else {
			return null;
		}
	}
	
	@Override
	public void handle() {
		
		// Each guard below returns without calling sendResult, so a missing interface, activity
		// reference, activity or config center produces no result at all.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		
		if(adsMogoConfigInterface == null)
			return;

		WeakReference<Activity> wrActivity = adsMogoConfigInterface.getActivityReference();
		if(wrActivity == null)
			return;
		activity = wrActivity.get();
		
		if (activity == null)
			return;

		configCenter = adsMogoConfigInterface.getAndroidConfigCenter();
		if(configCenter == null)
			return;
		// If startFullTimer throws, the code falls back to startTimer, so the interstitial path
		// still starts one of the two.
		if (configCenter.getAdType() == 128) {
			try {
				startFullTimer();
			} catch (Exception e) {
				startTimer();
			}
			try {
				// Readiness arrives later through onReceiveAd. It sees this same object and calls
				// sendReadyed, not sendResult.
				interstitial = new DfpInterstitialAd(activity, getRation().key);
				AdRequest request = new AdRequest();
				interstitial.setAdListener(this);
				interstitial.loadAd(request);
			} catch (Exception e) {
				L.e( "AdsMOGO SDK",e.toString());
				sendResult(false, adView);
			}
		} else if (configCenter.getAdType() == 2) {
			// A banner construction failure is reported and the method returns, so setAdListener
			// and loadAd are never called on a null view.
			startTimer();
			try {
				adView = new AdView(activity, AdSize.BANNER, getRation().key);
			} catch (Exception e) {
				L.e( "AdsMOGO SDK", e.toString());
				sendResult(false, adView);
				return;
			}
			adView.setAdListener(this);
			// The banner request carries the targeting gender and keywords. The interstitial
			// request above is sent with neither.
			adView.loadAd(requestForAndroidLayout());
		} else {
			L.e("AdsMOGO SDK", "nonsupport type");
			sendResult(false, null);
		}
	}

	protected void log(String msg) {
		L.d("AdsMOGO SDK", "GoogleAdapter " + msg);
	}

	/**
	 * Dismissal of the full-screen ad goes through sendCloseed, which notifies the closed listener
	 * once.
	 */
	public void onDismissScreen(Ad ad) {
		L.i("AdsMOGO SDK", "admob onDismissScreen");
		sendCloseed();
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		L.d("AdsMOGO SDK", "GoogleAdMob failure , code is " + errorCode);
		sendResult(false, adView);

	}

	public void onLeaveApplication(Ad ad) {
		L.i("AdsMOGO SDK", "admob onDismissScreen");
		// Leaving the app counts a click only on the interstitial path, and only while the
		// interstitial core reference still holds its target.
		if (configCenter.getAdType() == 128) {
			if(adsMogoConfigInterface != null) {
				AndroidInterstitialCore adsMogoInterstitialCore = adsMogoInterstitialCoreReference.get();
				if (adsMogoInterstitialCore != null) {
					adsMogoInterstitialCore.countClick(getRation());
				}
			}
		}
	}

	public void onPresentScreen(Ad ad) {
	}

	public void onReceiveAd(Ad requestAd) {
		L.d_developer("AdsMOGO SDK", "GoogleAdMob success");
		// Identity decides the path: the interstitial becomes ready but is not shown. A banner
		// must still be the current adView with a live activity, or the callback is dropped and no
		// result is sent.
		if(requestAd == interstitial) {
			sendReadyed();
		} else {
			if(adView != requestAd || activity.isFinishing()) {
				return;
			}
			if(requestAd instanceof AdView) {
				sendResult(true, adView);
			} else {
				log("invalid AdView");
				sendResult(false, adView);
			}	
		}
	}

	protected AdRequest requestForAndroidLayout() {
		AdRequest adRequest = new AdRequest();
		adRequest.setGender(genderForAndroidTargeting());
		adRequest.setKeywords(AndroidTargeting.getKeywordSet());
		return adRequest;
	}
	
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Admob Time out");
		// A timeout reports failure. If a result was already sent, the core listener is null and
		// nothing more is reported.
		sendResult(false, adView);
	}
	
	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		L.d("AdsMOGO SDK", "Admob FullScreenAd success");
		// Shows the loaded interstitial and reports success with a null layout. Nothing happens
		// once the activity is gone or finishing.
		if (activity == null || activity.isFinishing())
			return;
		interstitial.show();
		sendResult(true, null);
	}

	private void sendResult(boolean success, ViewGroup layout) {
		// shoutdownTimer runs before the activity check, so it runs even when no result can be
		// delivered.
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(adsMogoCoreListener != null) {
			if (!success) {
				adsMogoCoreListener.requestAdFail(layout);
			} else {
				// Interstitial success carries no size. Banner success adds WRAP_CONTENT for both
				// width and height.
				if(configCenter.getAdType() == 128){
					adsMogoCoreListener.requestAdSuccess(layout, NETWORK_TYPE_ADMOB);
				} else {
					adsMogoCoreListener.requestAdSuccess(layout, NETWORK_TYPE_ADMOB, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
			}
			adsMogoCoreListener = null;
		}
	}
	
	private void sendReadyed() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The adapter is marked ready before the listener is told. A ration name that trims to
		// empty, such as "  ", is replaced by a fixed placeholder label.
		setReadyed(true);
		if(adsMogoReadyCoreListener != null) {
			String rationName = getRation().name.trim();
			adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(rationName)?"补余":rationName);
			
		}
		adsMogoReadyCoreListener = null;
	}
	
	private void sendCloseed() {
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		// Cleared after one notification, so a later close from another callback reaches no
		// listener.
		adsMogoInterstitialCloseedListener = null;
	}
}
