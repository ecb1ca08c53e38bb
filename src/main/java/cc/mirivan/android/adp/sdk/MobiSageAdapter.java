/*
 * Connects the MobiSage banner and poster classes to the host's adapter contract. handle
 * initializes the SDK manager with the ration key. By the config center's ad type it then either
 * creates a poster (128), or builds a banner wrapped in a centered RelativeLayout and hands it to
 * the host (2); other types fail. The SDK listener callbacks decide the outcome: banner show or
 * error calls sendResult, poster pre-show calls sendReadyed, and poster close calls sendCloseed.
 * Clicks are counted on the core or the interstitial core. showInterstitialAd displays the poster
 * and reports success.
 */
package cc.mirivan.android.adp.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.AndroidCore;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.interstitial.AndroidInterstitialCore;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.L;

import com.mobisage.android.MobiSageAdBanner;
import com.mobisage.android.MobiSageAdBannerListener;
import com.mobisage.android.MobiSageAdPoster;
import com.mobisage.android.MobiSageAdPosterListener;
import com.mobisage.android.MobiSageManager;

import java.lang.ref.WeakReference;

public class MobiSageAdapter extends AndroidAdapter implements MobiSageAdBannerListener,MobiSageAdPosterListener{

	private AndroidConfigInterface adsMogoConfigInterface;
	
	private Activity activity;
	
	private AndroidConfigCenter configCenter;

	/**
	 * SDK banner. Its view sits inside adView, and adView is the layout reported to the host.
	 */
	private MobiSageAdBanner adMobiSageView;

	/**
	 * Wrapper that is passed to addMogoView and to sendResult. It stays null on the poster path.
	 */
	private RelativeLayout adView;

	/**
	 * Created on the 128 path and displayed by showInterstitialAd.
	 */
	private MobiSageAdPoster adPoster;

	
	/**
	 * The pre-show event stands for the poster being ready, so it calls sendReadyed rather than
	 * sendResult.
	 */
	@Override
	public void onMobiSagePosterPreShow() {
		 L.d("AdsMOGO SDK", "onMobiSagePosterPreShow sendReadyed");
		 sendReadyed();
	}
	
	@Override
	public void onMobiSagePosterClose() {
		L.e("AdsMOGO SDK", "onMobiSagePosterClose");
		sendCloseed();
	}
	
	/**
	 * Counts a poster click on the interstitial core. It skips silently if the weak reference or
	 * its target is gone.
	 */
	@Override
	public void onMobiSagePosterClick() {
		
		L.d("AdsMOGO SDK", "MobiSage onInterstitialAdClicked");
		WeakReference<AndroidInterstitialCore> interstitalCore = getAndroidInterstitialCore();
		if(interstitalCore == null)
			return;
		
		AndroidInterstitialCore adsMogoInterstitialCore = interstitalCore.get();
		if (adsMogoInterstitialCore != null) {
			adsMogoInterstitialCore.countClick(getRation());
		}
	}

	/**
	 * Banner clicks are counted on the core, not on the interstitial core, and are skipped if the
	 * reference or its target is gone.
	 */
	@Override
	public void onMobiSageBannerClick(MobiSageAdBanner adBanner) {
		
		if(adsMogoCoreReference == null)
			return;
		AndroidCore adsMogoCore = adsMogoCoreReference.get();
		if (adsMogoCore != null) {
			adsMogoCore.countClick(getRation());
		}
		
	}

	@Override
	public void onMobiSageBannerClose(MobiSageAdBanner adBanner) {
		
	}

	@Override
	public void onMobiSageBannerError(MobiSageAdBanner adBanner) {
		
		// Failure reports the wrapper layout, not the SDK banner.
		sendResult(false, adView);
		
		L.e( "AdsMOGO SDK", "onMobiSageBannerError");
	}
	
	@Override
	public void onMobiSagePosterError() {
		 L.e("AdsMOGO SDK", "onMobiSagePosterError");
		 sendResult(false, null);
	}

	@Override
	public void onMobiSageBannerHide(MobiSageAdBanner adBanner) {
		
	}

	@Override
	public void onMobiSageBannerHideWindow(MobiSageAdBanner adBanner) {
		
	}

	@Override
	public void onMobiSageBannerPopupWindow(MobiSageAdBanner adBanner) {
		
	}

	@Override
	public void onMobiSageBannerShow(MobiSageAdBanner adBanner) {
		
		// A banner counts as loaded only when the SDK shows it. This is the only success path for
		// banners.
		sendResult(true,adView);
		
		L.d_developer("AdsMOGO SDK", "onMobiSageBannerShow");
	}

	
	public MobiSageAdapter(AndroidConfigInterface adsMogoConfigInterface,Ration ration) {
		
		super(adsMogoConfigInterface,ration);
		
	}
	
	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "mobisage clearCache");
		// With the core listener gone, later banner callbacks reach sendResult but report nothing.
		this.adsMogoCoreListener = null;
		if (this.adMobiSageView != null) {
			this.adMobiSageView.destroyAdView();
			adMobiSageView = null;
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "mobisage finish");
	}

	@Override
	public void handle() {
		
		// Each guard below returns without reporting, so a missing interface, activity reference,
		// activity or config center yields no result.
		adsMogoConfigInterface = adsMogoConfigInterfaceReference.get();
		
		if(adsMogoConfigInterface == null)
			return;
		WeakReference<Activity> activityReference = adsMogoConfigInterface.getActivityReference();
		if(activityReference == null)
			return;
		activity = activityReference.get();
		
		if(activity == null)
			return;
		configCenter = adsMogoConfigInterface.getAndroidConfigCenter();
		if(configCenter == null){
			return;
		}
		
		// The manager is initialized with the ration key before the type check, so this also
		// happens for an unsupported type.
		MobiSageManager.getInstance().initMobiSageManager(activity, getRation().key);
		
		try{
			if(configCenter.getAdType() == 128){
				try {
					startFullTimer();
				} catch (Exception e) {
					startTimer();
				}
				// Only the poster and its listener are set up here. Readiness comes later through
				// onMobiSagePosterPreShow.
				adPoster = new MobiSageAdPoster(activity);
				adPoster.setMobiSageAdPosterListener(this);
				
			}else if (configCenter.getAdType() == 2) {
				
				startTimer();
				
				adMobiSageView = new MobiSageAdBanner(activity);
				
				//设置自动刷新的时间间隔,0即不自动刷新
				adMobiSageView.setAdRefreshInterval(0);
				
				adMobiSageView.setMobiSageAdBannerListener(this);
				
				adView = new RelativeLayout(activity);
				RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The SDK banner view is centered horizontally inside the wrapper, and addMogoView
				// centers the wrapper in its parent.
				adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				adView.addView(adMobiSageView.getAdView(), adViewParams);
				RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogoConfigInterface.addMogoView(adView, adLayoutParams);
				
			}else {
				L.e("AdsMOGO SDK", "nonsupport type");
				sendResult(false, null);
				return;
			}
			
		}catch (Exception e) {
			// Any exception while building either path is logged and reported as a failure with
			// whatever adView holds, which is null on the poster path.
			L.e( "AdsMOGO SDK", "mobisage failure at new adView()："+e);
			e.printStackTrace();
			sendResult(false,adView);
		}
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "MobiSage time out");
		// A timeout reports failure. If a result was already sent, the listener is null and
		// nothing more happens.
		sendResult(false, adView);
	}

	@Override
	public void sendMogoCloseed() {
		// A close from the host goes through the same sendCloseed as the SDK close callback. The
		// closed listener is cleared after one notification, so only the first close reaches it.
		super.sendMogoCloseed();
		sendCloseed();
	}
	
	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		try {
			// The timer is started again before showing, with the same startTimer fallback that
			// handle uses.
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		if (activity.isFinishing())
			return;
		L.d_developer("AdsMOGO SDK", "Mobisage FullScreenAd success");
		// Showing the poster is reported as success at once, with a null layout.
		adPoster.show();
		sendResult(true, null);
	}
	
	/**
	 * Success is reported with NETWORK_TYPE_MOBISAGE and no size. Clearing the listener means only the
	 * first result counts.
	 */
	private void sendResult(boolean success, ViewGroup layout) {
		shoutdownTimer();
		// Returning here keeps the listener set, so a later call made while the activity is alive
		// can still report.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(adsMogoCoreListener != null) {
			if (!success) {
				adsMogoCoreListener.requestAdFail(layout);
			} else {
				adsMogoCoreListener.requestAdSuccess(layout, NETWORK_TYPE_MOBISAGE);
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
		// empty is replaced by a fixed placeholder label.
		setReadyed(true);
		if(adsMogoReadyCoreListener != null) {
			String rationName = getRation().name.trim();
			adsMogoReadyCoreListener.onReadyed(TextUtils.isEmpty(rationName)?"补余":rationName);
			
		}
		adsMogoReadyCoreListener = null;
	}
	
	public void sendCloseed() {
		// shoutdownTimer runs before the activity check, so it runs even when the closed listener
		// cannot be notified.
		shoutdownTimer();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(adsMogoInterstitialCloseedListener != null) {
			adsMogoInterstitialCloseedListener.onInterstitialCloseed();
		}
		adsMogoInterstitialCloseedListener = null;
	}
}
