/*
 * Drives a rotation of ad sources for one interstitial or video slot. requestNextRation asks the
 * ration manager for the next ration and posts an AdapterRequestTask, and the adapter reports back
 * through the callbacks here. Adapters are held weakly in an insertion-ordered map keyed by their
 * toString; currentKey names the one being loaded or shown and succeedKey the last one that
 * succeeded. Requests, successes and first clicks are reported on new threads, and a Timer reruns
 * requestNextRation after failures, and after closes when rotation is enabled. Each constructor
 * sets only one of the two listeners.
 */
package cc.mirivan.android.interstitial;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.RationManager;
import cc.mirivan.android.controller.listener.AndroidCoreListener;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.L;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Timer;

public class AndroidInterstitialCore implements AndroidCoreListener,
		AndroidInterstitialCloseedListener, AndroidReadyCoreListener {

	/**
	 * A requestType equal to this marks an initial request for the ration manager. Rotation after
	 * failure or close passes it, while scheduleRotate(0, 0) after a failed or missing adapter
	 * passes 0.
	 */
	private int initialType = 1;
	private int rotateCount = 0;
	private boolean clickReported = false;
	/**
	 * Set while a request is in flight and cleared on success, failure or a null adapter;
	 * package-visible so AdapterRequestTask can clear it.
	 */
	protected boolean requesting = false;
	/**
	 * Seconds returned by the listener on success, used as the rotation delay after the ad closes;
	 * values outside 0..600 become 10.
	 */
	private int succeedRotateTime = 0;
	private AndroidVideoListener videoListener;
	String currentKey;
	private String succeedKey;
	/**
	 * Insertion order matters: AdapterRequestTask treats the last key as the most recent adapter.
	 * Entries are weak, so every lookup checks for a collected adapter.
	 */
	LinkedHashMap<String, WeakReference<AndroidAdapter>> adapterMap;
	/**
	 * Only one rotation is pending at a time, because scheduleRotate cancels the previous timer.
	 */
	private Timer rotateTimer;
	private RationManager rationManager;
	private AndroidInterstitialListener listener;
	AndroidInterstitial interstitial;

	public AndroidInterstitialCore(AndroidInterstitial interstitial,
			AndroidInterstitialListener listener) {
		this.interstitial = interstitial;
		this.listener = listener;
		rationManager = new RationManager(interstitial.getAndroidConfigCenter());
		adapterMap = new LinkedHashMap<String, WeakReference<AndroidAdapter>>();
	}

	/**
	 * Video variant: listener stays null, so interstitial callbacks are skipped and onVideoError
	 * sets the failure delay.
	 */
	public AndroidInterstitialCore(AndroidInterstitial interstitial,
			AndroidVideoListener videoListener) {
		this.interstitial = interstitial;
		this.videoListener = videoListener;
		rationManager = new RationManager(interstitial.getAndroidConfigCenter());
		adapterMap = new LinkedHashMap<String, WeakReference<AndroidAdapter>>();
	}

	/**
	 * Picks the next ration and starts its adapter. If no ration is returned, it reports the
	 * current adapter's ration with request type 3, drops that adapter and schedules a retry.
	 * Returns without rescheduling when there is no ration manager or no weighted ration.
	 */
	final void requestNextRation(int requestType) {
		if (rationManager == null) {
			L.e("AdsMOGO SDK", "full core rationManager is null");
			return;
		}
		if (!rationManager.hasRations()) {
			L.e("AdsMOGO SDK",
					"Sum of ration weights is 0 - no ads to be shown");
			return;
		}
		boolean initial = requestType == initialType;
		this.requesting = true;
		Ration nextRation = null;
		// An exception from the manager is treated as no ration and takes the failure path.
		try {
			nextRation = this.rationManager.getNextRation(initial);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "full core getNextRation err:"
					+ e);
			nextRation = null;
		}
		L.i("AdsMOGO SDK", "private void core ration -->" + nextRation);
		if (nextRation != null) {
			// The current entry is removed before the new task adds its own; the old adapter's
			// cleanup runs later on the handler.
			clearCurrentAdapter();
			this.interstitial.handler.post(new AdapterRequestTask(this, nextRation));
			return;
		}
		if ((adapterMap != null) && (!adapterMap.isEmpty()) && currentKey != null) {
			WeakReference<AndroidAdapter> adapterRef = adapterMap
					.get(currentKey);
			if (adapterRef != null) {
				AndroidAdapter adapter = adapterRef.get();
				if (adapter != null) {
					Ration ration = (Ration) adapter.getRation().clone();
					// For these network types the reported nid is replaced with a fixed value.
					// Types above 2000 are capped, so 2300 is reported as 2000.
					if ((AndroidAdapter.NETWORK_TYPE_CUSTOM == ration.type) || (AndroidAdapter.NETWORK_TYPE_MOGO == ration.type)
							|| (AndroidAdapter.NETWORK_TYPE_EXCHANGE == ration.type) || (AndroidAdapter.NETWORK_TYPE_PREMIUMAD == ration.type)
							|| (AndroidAdapter.NETWORK_TYPE_RECOMMENDAD == ration.type)) {
						ration.nid = "00000000000000000000000000000000";
					}
					if (ration.type > 2000) {
						ration.type = 2000;
					}
					reportRequest(ration, 3);
				}
			}
		}
		clearCurrentAdapter();
		currentKey = null;
		this.requesting = false;
		// Default delay in seconds, which a listener may override; a returned value outside
		// 0..600, such as 900 or -1, falls back to 10.
		int rotateTime = 10;
		if (this.listener != null) {
			rotateTime = this.listener.onInterstitialFailed();
			L.i("AdsMOGO SDK", "onInterstitialFailed return rotateTime:"
					+ rotateTime + "s");
			if ((rotateTime < 0) || (rotateTime > 600)) {
				rotateTime = 10;
			}
			L.i("AdsMOGO SDK", "rotateTime:" + rotateTime + "s");
		}
		if (this.videoListener != null) {
			rotateTime = this.videoListener.onVideoError();
			L.i("AdsMOGO SDK", "onVideoError return rotateTime:"
					+ rotateTime + "s");
			if ((rotateTime < 0) || (rotateTime > 600)) {
				rotateTime = 10;
			}
			L.i("AdsMOGO SDK", "rotateTime:" + rotateTime + "s");
		}

		// A retry is scheduled only when rotation is enabled; otherwise no timer is set.
		if ((interstitial != null) && (interstitial.configCenter != null)
				&& (interstitial.getAndroidConfigCenter().isRotate())) {
			scheduleRotate(rotateTime * 1000, initialType);
		}

	}

	/**
	 * Cancels any pending timer and runs requestNextRation on a new Timer after delay
	 * milliseconds; a cancelled Timer cannot be reused, hence the new instance.
	 */
	void scheduleRotate(int delay, int requestType) {
		if (rotateTimer != null) {
			rotateTimer.cancel();
		}
		rotateTimer = new Timer();
		rotateTimer.schedule(new RotateTask(this, requestType),
				delay);
	}

	/**
	 * Builds a RequestInfo from the ration, app id and current config data and sends it on a new
	 * thread. type is passed on as the request type: 1 on request or first show, 2 on success or
	 * play end, 3 when no ration is left.
	 */
	void reportRequest(Ration ration, int type) {
		RequestInfo requestInfo = new RequestInfo((Context) interstitial
				.getActivityReference().get());
		requestInfo.setRation(ration);
		requestInfo.setAppId(interstitial.getAndroidConfigCenter().getAppid());
		requestInfo.setConfigData(interstitial.getAndroidConfigCenter().adsMogoConfigDataList
				.getCurConfigData().getData());
		int adType = 0;
		// Config ad type 128 is reported as 6, 8 as 11, anything else as 0.
		if (interstitial.configCenter.getAdType() == 128) {
			adType = 6;
		} else if (interstitial.configCenter.getAdType() == 8) {
			adType = 11;
		}
		requestInfo.setAdType(adType);
		requestInfo.setRequestType(type);
		Context context = null;
		if (interstitial != null) {
			context = (Context) interstitial.getActivityReference().get();
		}
		new Thread(new InfoSendTask(requestInfo,
				context)).start();
	}

	/**
	 * Removes the current key from the map at once and posts the adapter's finish and cache
	 * clearing to the handler. With a null handler the entry is dropped without cleanup;
	 * currentKey itself is left unchanged.
	 */
	private void clearCurrentAdapter() {
		if (interstitial == null) {
			return;
		}
		WeakReference<AndroidAdapter> adapterRef = adapterMap
				.remove(currentKey);
		Handler handler = interstitial.getHandler();
		if (handler != null) {
			handler.post(new AdapterCleanupTask(adapterRef));
		}
	}

	@Override
	public void ErrorPlayEnd() {
	}

	/**
	 * Starts playback only when the current adapter is still reachable and ready. Adapters that do
	 * not support loading ahead are reported with type 1 here, since AdapterRequestTask reported
	 * only those that do.
	 */
	public final void startVideo() {
		if (adapterMap == null) {
			return;
		}
		WeakReference<AndroidAdapter> adapterRef = adapterMap
				.get(currentKey);
		if (adapterRef == null) {
			return;
		}
		AndroidAdapter adapter = adapterRef.get();
		if (adapter == null) {
			return;
		}
		if (!(adapter.isReadyed())) {
			return;
		}
		if (!(adapter.isSupportLoad())) {
			reportRequest((Ration) adapter.getRation().clone(),
					1);
		}
		adapter.startVideo();
	}

	/**
	 * Forwards to the current adapter when it is still reachable; otherwise does nothing.
	 */
	public final void pauseVideo() {
		if (adapterMap != null) {
			WeakReference<AndroidAdapter> adapterRef = adapterMap
					.get(currentKey);
			if (adapterRef == null) {
				return;
			}
			AndroidAdapter adapter = adapterRef.get();
			if (adapter != null) {
				adapter.PauseVideo();
			}
		}
	}

	public final void resumeVideo() {
		if (adapterMap != null) {
			WeakReference<AndroidAdapter> adapterRef = adapterMap
					.get(currentKey);
			if (adapterRef != null) {
				AndroidAdapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.ResumeVideo();
				}
			}
		}
	}

	/**
	 * Handles a click on the adapter that last succeeded. Every click is forwarded as a real
	 * click. Only the first click since the last success fires the click callback and starts a
	 * ClickReportTask; requestAdSuccess resets clickReported.
	 */
	public void countClick(Ration ration) {
		if ((TextUtils.isEmpty(succeedKey)) || (adapterMap == null)
				|| (adapterMap.isEmpty())) {
			return;
		}
		WeakReference<AndroidAdapter> adapterRef = adapterMap
				.get(succeedKey);
		if (adapterRef == null) {
			return;
		}
		AndroidAdapter adapter = adapterRef.get();

		if (adapter == null) {
			return;
		}
		if (this.listener != null) {
			String adName = "";
			if (ration != null) {
				// A null ration gives an empty name, and an empty ration name becomes a fixed
				// placeholder name.
				adName = ration.name.equals("") ? "补余" : ration.name;
			}
			this.listener.onInterstitialRealClickAd(adName);
			if (!(this.clickReported)) {
				this.clickReported = true;
				this.listener.onInterstitialClickAd(adName);
				new Thread(new ClickReportTask(
						interstitial, ration)).start();
			}
		}
		if (this.videoListener != null) {
			String adName = "";
			if (ration != null) {
				adName = ration.name.equals("") ? "补余" : ration.name;
			}
			this.videoListener.onVideoRealClickAd(adName);
			if (!(this.clickReported)) {
				this.clickReported = true;
				this.videoListener.onVideoClickAd(adName);
				new Thread(new ClickReportTask(
						interstitial, ration)).start();
			}
		}
	}

	/**
	 * Same gating and request reporting as startVideo, but shows the interstitial.
	 */
	public final void showInterstitial() {
		if (adapterMap != null) {
			WeakReference<AndroidAdapter> adapterRef = adapterMap
					.get(currentKey);
			if (adapterRef == null) {
				return;
			}
			AndroidAdapter adapter = adapterRef.get();
			if (adapter != null) {
				if (!adapter.isReadyed()) {
					return;
				}
				if (!(adapter.isSupportLoad())) {
					reportRequest((Ration) adapter.getRation().clone(),
							1);
				}
				adapter.showInterstitialAd();
			}
		}
	}

	/**
	 * False when there is no current entry or its adapter has been collected.
	 */
	public final boolean isReady() {
		if (adapterMap != null) {
			WeakReference<AndroidAdapter> adapterRef = adapterMap
					.get(currentKey);
			if (adapterRef != null) {
				AndroidAdapter adapter = adapterRef.get();
				if (adapter != null) {
					return adapter.isReadyed();
				}
			}
		}
		return false;

	}

	public final void closeInterstitial() {
		if (adapterMap != null) {
			WeakReference<AndroidAdapter> adapterRef = adapterMap
					.get(currentKey);
			if (adapterRef != null) {
				AndroidAdapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.closeInterstitialAD();
				}
			}
		}

	}

	/**
	 * False when only a video listener is set.
	 */
	public final boolean isCloseButtonClicked() {
		if (listener != null) {
			return listener.onInterstitialClickCloseButtonAd();
		}
		return false;
	}

	/**
	 * After an automatic close, notifies listeners with true and, with rotation on, schedules the
	 * next request. The delay is succeedRotateTime clamped to 10 when outside 0..600; for example,
	 * 30 gives 30000 ms.
	 */
	@Override
	public void onInterstitialAutomaticClosingCloseed() {
		L.d("AdsMOGO SDK", "onInterstitialAutomaticClosingCloseed");
		if (this.videoListener != null) {
			this.videoListener.OnVideoEnd();
		}
		if (listener != null) {
			listener.onInterstitialCloseAd(true);
		}
		if ((interstitial != null)
				&& (interstitial.getAndroidConfigCenter().isRotate())) {
			if ((succeedRotateTime < 0) || (succeedRotateTime > 600)) {
				succeedRotateTime = 10;
			}
			L.i("AdsMOGO SDK", "succeedRotateTime:" + succeedRotateTime + "s");
			scheduleRotate(succeedRotateTime * 1000, initialType);
		}
	}

	/**
	 * Same as the automatic close path, but passes false to onInterstitialCloseAd.
	 */
	@Override
	public void onInterstitialCloseed() {
		L.d("AdsMOGO SDK", "onInterstitialCloseed");
		if (this.videoListener != null) {
			this.videoListener.OnVideoEnd();
		}
		if (listener != null) {
			listener.onInterstitialCloseAd(false);
		}
		if ((interstitial != null)
				&& (interstitial.getAndroidConfigCenter().isRotate())) {
			if ((succeedRotateTime < 0) || (succeedRotateTime > 600)) {
				succeedRotateTime = 10;
			}
			L.i("AdsMOGO SDK", "succeedRotateTime:" + succeedRotateTime + "s");
			scheduleRotate(succeedRotateTime * 1000, initialType);
		}
	}

	/**
	 * Null when no interstitial listener is set.
	 */
	public View onInterstitialGetView() {
		if (listener != null) {
			return listener.onInterstitialGetView();
		}
		return null;
	}

	@Override
	public void onReadyed(String adName) {
		if (listener != null) {
			listener.onInterstitialReadyed(adName);
		}
		if (videoListener != null) {
			videoListener.onVideoLoadingFinished(adName);
		}
	}

	@Override
	public void onStartReady(String adName) {
		if (listener != null) {
			listener.onInterstitialStartReady(adName);
		}
		if (videoListener != null) {
			videoListener.onVideoStartLoading(adName);
		}

	}

	/**
	 * Reports the succeeded adapter's ration with request type 2; adapterMap is read directly
	 * because every constructor creates it.
	 */
	@Override
	public void playEnd() {
		WeakReference<AndroidAdapter> adapterRef = adapterMap
				.get(succeedKey);
		if (adapterRef == null) {
			return;
		}
		AndroidAdapter adapter = adapterRef
				.get();
		if (adapter == null) {
			return;
		}
		Ration ration = (Ration) adapter.getRation().clone();
		reportRequest(ration, 2);
	}

	/**
	 * Clears the in-flight flag and retries at once with a non-initial request type.
	 */
	@Override
	public void requestAdFail(ViewGroup adsMogoLayout) {
		this.requesting = false;
		scheduleRotate(0, 0);
	}

	/**
	 * Promotes the current adapter to succeeded. The previously succeeded adapter is removed and
	 * its cache cleared, then succeedKey takes currentKey and the click flag resets. The success
	 * is reported with type 2, and the listener's returned seconds become succeedRotateTime for
	 * use when the ad closes.
	 */
	@Override
	public void requestAdSuccess(ViewGroup adsMogoLayout, int type) {
		this.requesting = false;

		// If currentKey equals the old succeedKey, this removal also drops the current entry, so
		// the lookup below finds nothing.
		if (!(TextUtils.isEmpty(succeedKey))) {
			WeakReference<AndroidAdapter> adapterRef = adapterMap
					.remove(succeedKey);
			if (adapterRef != null) {
				AndroidAdapter adapter = adapterRef.get();
				if (adapter != null) {
					adapter.clearCache();
				}
				adapterRef.clear();
			}
		}
		succeedKey = currentKey;
		this.clickReported = false;
		WeakReference<AndroidAdapter> adapterRef = adapterMap
				.get(succeedKey);
		if (adapterRef != null) {
			AndroidAdapter adapter = adapterRef.get();
			if (adapter != null) {
				reportRequest((Ration) adapter.getRation().clone(), 2);
			}
		}

		if (this.listener != null) {
			AndroidAdapter adapter = null;
			String adName = "";
			if ((adapterMap != null) && (adapterRef != null)) {
				adapter = adapterRef.get();
				if (adapter != null) {
					Ration ration = adapter.getRation();
					if (ration != null) {
						adName = ration.name.equals("") ? "补余" : ration.name;
					}
				}
			}
			succeedRotateTime = this.listener.onInterstitialSucceed(adName);
			L.i("AdsMOGO SDK",
					"onInterstitialSucceed return succeedRotateTime:"
							+ succeedRotateTime + "s");
		}

		if (this.videoListener != null) {
			AndroidAdapter adapter = null;
			String adName = "";
			if ((adapterMap != null) && (adapterRef != null)) {
				adapter = adapterRef.get();
				if (adapter != null) {
					Ration ration = adapter.getRation();
					if (ration != null) {
						adName = ration.name.equals("") ? "补余" : ration.name;
					}
				}
			}
			succeedRotateTime = this.videoListener.OnVideoPlay(adName);
			L.i("AdsMOGO SDK", "onInterstitialSucceed return succeedRotateTime:" + succeedRotateTime + "s");
		}

	}

	@Override
	public void requestAdSuccess(ViewGroup adsMogoLayout, int type,
			int width, int height) {
	}

	/**
	 * Entry point that makes an initial request and catches any exception so it does not reach the
	 * caller.
	 */
	public void startRotate() {
		L.d_developer("AdsMOGO SDK", "core startRotate");
		try {
			requestNextRation(initialType);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "full Core core err:" + e);
		}
	}
}
