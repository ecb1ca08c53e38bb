/*
 * Runs the banner request cycle. requestNextRation gets a ration from RationManager and posts
 * BuildAdapterTask, which builds that ration's adapter, makes it current and calls handle. The
 * adapter answers through requestAdSuccess or requestAdFail. Each answer captures the current
 * adapter and posts a check that it is still current and still requesting, so stale answers are
 * dropped. A success shows the view through pushSubView and schedules a refresh. A failure moves
 * on to the next ration by priority until none is left. An adapter whose ad is replaced waits in
 * replaced until its view leaves the layout, and is then released.
 */
package cc.mirivan.android.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cc.mirivan.android.adp.AdapterFactory;
import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.av.AndroidLayout;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.controller.adsmogoconfigsource.ConfigData;
import cc.mirivan.android.controller.count.AdsCount;
import cc.mirivan.android.controller.count.ClickCounter;
import cc.mirivan.android.controller.listener.AndroidCoreListener;
import cc.mirivan.android.controller.listener.AndroidListener;
import cc.mirivan.android.interstitial.RequestInfo;
import cc.mirivan.android.interstitial.RequestInfoSender;
import cc.mirivan.android.model.obj.Extra;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives the banner of one AndroidLayout: picks rations, builds their adapters one at a time, shows
 * the view of the adapter that succeeds and schedules the next rotation after the refresh time.
 * All state changes run on the layout's handler; adapters may answer from any thread.
 */
public class AndroidCore implements AndroidCoreListener {

	/* 未启动或已停止时为true */
	public volatile boolean isStop = true;

	/**
	 * A weak reference, so the core does not keep the layout alive. Every method returns early
	 * once the layout is gone.
	 */
	private final WeakReference<AndroidLayout> layoutReference;
	/**
	 * Built once, from the layout's config center as it was when this core was made.
	 */
	private final RationManager rationManager;
	private AndroidListener androidListener;

	/**
	 * The adapter of the request in progress (or of the last request). Held strongly: the factory
	 * and the adapters keep only weak references to the core and the layout.
	 */
	private volatile AndroidAdapter currentAdapter;
	/**
	 * The click counter given to the current adapter. It becomes shownAdsCount once that adapter's
	 * view is shown.
	 */
	private AdsCount currentAdsCount;
	/* 当前请求是否还在等待结果，只在handler上读写 */
	private boolean requesting = false;

	/* 正在展示的广告 */
	private AndroidAdapter shownAdapter;
	/**
	 * Changed together with shownAdapter, shownRation and shownView in showAd. countClick reads it
	 * to count clicks on the ad on screen.
	 */
	private volatile AdsCount shownAdsCount;
	private volatile Ration shownRation;
	private ViewGroup shownView;
	/* 被替换的广告，等它的视图离开布局后再释放 */
	private final Map<View, AndroidAdapter> replaced = new HashMap<View, AndroidAdapter>();

	/**
	 * The timer of the pending refresh, or null when no refresh is scheduled.
	 */
	private Timer refreshTimer;
	/* 每次安排或取消刷新都加一，过期的刷新任务据此作废 */
	private int refreshSerial = 0;

	public AndroidCore(AndroidLayout layout) {
		layoutReference = new WeakReference<AndroidLayout>(layout);
		rationManager = new RationManager(layout.configCenter);
		// This listener is how replaced adapters get released: removing a view that is a key in
		// replaced triggers the release. It replaces any hierarchy listener the layout already
		// had.
		layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				// The entry is removed first, so a second removal callback for the same view finds
				// nothing to release.
				final AndroidAdapter adapter = replaced.remove(child);
				AndroidLayout layout = layoutReference.get();
				if (adapter != null && layout != null) {
					// posted: the view is still being removed here
					layout.handler.post(new Runnable() {
						@Override
						public void run() {
							releaseAdapter(adapter);
						}
					});
				}
			}
		});
	}

	public AndroidListener getAndroidListener() {
		return androidListener;
	}

	public void setAndroidListener(AndroidListener androidListener) {
		this.androidListener = androidListener;
	}

	public void start() {
		L.d_developer("AdsMOGO SDK", "banner core start");
		isStop = false;
		// Cancelling also increments refreshSerial, so a refresh already posted cannot start a
		// second request.
		cancelRefreshTimer();
		try {
			// true means the first ration is picked at random by weight.
			requestNextRation(true);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "banner core start err:" + e);
		}
	}

	public void stop() {
		L.d("AdsMOGO SDK", "banner core stop");
		// Tasks already posted and late adapter answers check this flag and return. Adapters are
		// not released here, so the shown ad stays in the layout.
		isStop = true;
		cancelRefreshTimer();
	}

	/**
	 * Stops and releases both the requesting and the shown adapter.
	 */
	public void destroy() {
		stop();
		// Read and cleared before any release, so a released adapter can no longer be reached as
		// current or shown.
		AndroidAdapter current = currentAdapter;
		AndroidAdapter shown = shownAdapter;
		currentAdapter = null;
		currentAdsCount = null;
		requesting = false;
		shownAdapter = null;
		shownAdsCount = null;
		shownRation = null;
		shownView = null;
		releaseAdapter(current);
		// After a success the same adapter is both current and shown, and it must be released only
		// once.
		if (shown != current) {
			releaseAdapter(shown);
		}
		// Copied and cleared before releasing. If a release removes a view, the hierarchy callback
		// then finds no entry and posts no second release.
		List<AndroidAdapter> pending = new ArrayList<AndroidAdapter>(replaced.values());
		replaced.clear();
		for (AndroidAdapter adapter : pending) {
			releaseAdapter(adapter);
		}
	}

	/**
	 * Asks for an initial (weighted random) or follow-up (next priority) ration and posts the
	 * building of its adapter to the handler. With no ration left the listener is told and a new
	 * initial request is scheduled after the refresh time.
	 */
	final void requestNextRation(boolean initial) {
		AndroidLayout layout = layoutReference.get();
		if (layout == null || isStop) {
			return;
		}
		// This path schedules no refresh, so the cycle stays idle until start is called again.
		if (!rationManager.hasRations()) {
			L.e("AdsMOGO SDK", "Sum of ration weights is 0 - no ads to be shown");
			return;
		}
		Ration ration = null;
		try {
			// initial=true clears the tried list. false returns the next untried ration by
			// priority, or null when none is left.
			ration = rationManager.getNextRation(initial);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "banner core getNextRation err:" + e);
		}
		L.i("AdsMOGO SDK", "banner core ration -->" + ration);
		if (ration != null) {
			// The build always runs on the handler, as a later message, even when this call comes
			// from the handler itself.
			layout.handler.post(new BuildAdapterTask(ration));
			return;
		}
		// every ration failed: the last unsuccessful adapter goes too
		AndroidAdapter current = currentAdapter;
		// The shown adapter is kept, because its view is still in the layout.
		if (current != null && current != shownAdapter) {
			currentAdapter = null;
			currentAdsCount = null;
			releaseAdapter(current);
		}
		requesting = false;
		if (androidListener != null) {
			androidListener.onFailedReceiveAd();
		}
		// After the refresh time, a new initial request starts a fresh round.
		scheduleRefresh();
	}

	/**
	 * Builds and starts the adapter of one ration, on the handler.
	 */
	private final class BuildAdapterTask implements Runnable {
		private final Ration ration;

		BuildAdapterTask(Ration ration) {
			this.ration = ration;
		}

		@Override
		public void run() {
			AndroidLayout layout = layoutReference.get();
			if (layout == null || isStop) {
				return;
			}
			AndroidAdapter adapter = AdapterFactory.buildAdapter(layout,
					(Ration) ration.clone(), false);
			L.d_developer("AdsMOGO SDK", "bulidAndRequestAdapter:  "
					+ ration.name + "  " + ration.type);
			// A ration without an adapter counts as failed, and the next ration by priority is
			// tried at once.
			if (adapter == null) {
				L.d_developer("AdsMOGO SDK", "Request Adapter is null");
				requestNextRation(false);
				return;
			}
			AndroidAdapter previous = currentAdapter;
			// The adapter of the previous request is released unless it is the one on screen.
			if (previous != null && previous != shownAdapter) {
				releaseAdapter(previous);
			}
			AdsCount adsCount = new AdsCount();
			currentAdapter = adapter;
			currentAdsCount = adsCount;
			// Answers are checked against these fields on the handler after this task returns. An
			// answer given from inside handle is therefore accepted too.
			requesting = true;
			adapter.setAndroidCoreListener(AndroidCore.this);
			adapter.setAndroidCore(AndroidCore.this);
			adapter.setAdCount(adsCount);
			if (androidListener != null) {
				androidListener.onRequestAd(adName(ration));
			}
			// Request type 1 marks the start of a request.
			reportRequest((Ration) ration.clone(), 1);
			L.d_developer("AdsMOGO SDK", String.format(
					"request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s",
					ration.key, ration.nid, ration.type, ration.name));
			try {
				adapter.handle();
			} catch (Exception e) {
				L.e("AdsMOGO SDK", "banner adapter handle err:" + e);
				// requesting is still true here, so the failure check posted by requestAdFail
				// passes and moves on to the next ration.
				requestAdFail(null);
			}
		}
	}

	/**
	 * Detaches an adapter from this core, then finishes it and clears its cache.
	 */
	private void releaseAdapter(AndroidAdapter adapter) {
		if (adapter == null) {
			return;
		}
		// a late answer of a replaced adapter must not reach the core
		adapter.setAndroidCoreListener(null);
		try {
			// Errors are only logged, so one adapter's failure does not stop destroy from
			// releasing the others.
			adapter.finish();
			adapter.clearCache();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "banner adapter release err:" + e);
		}
	}

	@Override
	public void requestAdSuccess(ViewGroup view, int type) {
		requestAdSuccess(view, type, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void requestAdSuccess(final ViewGroup view, int type, final int width,
			final int height) {
		AndroidLayout layout = layoutReference.get();
		// isStop is checked here on the caller's thread, and again on the handler, because stop
		// may run in between.
		if (layout == null || isStop) {
			L.d("AdsMOGO SDK", "banner core stopped, requestAdSuccess ignored");
			return;
		}
		// the adapter that was current when the answer came
		final AndroidAdapter adapter = currentAdapter;
		layout.handler.post(new Runnable() {
			@Override
			public void run() {
				// A newer BuildAdapterTask may have changed currentAdapter before this runs, and
				// then this answer is dropped.
				if (adapter == null || adapter != currentAdapter || !requesting) {
					L.d("AdsMOGO SDK", "requestAdSuccess not from the current request, ignored");
					return;
				}
				// Cleared before the isStop check, so a request answered after stop cannot be
				// answered a second time.
				requesting = false;
				if (isStop) {
					return;
				}
				showAd(adapter, view, width, height);
			}
		});
	}

	private void showAd(AndroidAdapter adapter, ViewGroup view, int width, int height) {
		AndroidLayout layout = layoutReference.get();
		if (layout == null) {
			return;
		}
		if (view == null) {
			// nothing to put in the banner: treated as a failure
			L.e("AdsMOGO SDK", "banner requestAdSuccess without a view");
			requestNextRation(false);
			return;
		}
		// For example, with A shown and B succeeding, A is detached and stored under its view.
		// pushSubView then swaps the views, and A is released when its view is removed.
		AndroidAdapter last = shownAdapter;
		ViewGroup lastView = shownView;
		if (last != null && last != adapter) {
			// pushSubView removes its view once the transition is over
			last.setAndroidCoreListener(null);
			replaced.put(lastView, last);
		}
		Ration ration = adapter.getRation();
		shownAdapter = adapter;
		shownAdsCount = currentAdsCount;
		shownRation = ration;
		shownView = view;
		try {
			// A failure here is only logged, and the fields already point at the new ad.
			layout.pushSubView(lastView, view, width, height);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "banner pushSubView err:" + e);
		}
		if (androidListener != null) {
			androidListener.onReceiveAd(view, adName(ration));
		}
		// Every ad shown restarts the refresh countdown.
		scheduleRefresh();
	}

	@Override
	public void requestAdFail(ViewGroup view) {
		AndroidLayout layout = layoutReference.get();
		if (layout == null) {
			return;
		}
		// Unlike a success, there is no isStop check here, because requestNextRation returns on
		// isStop itself.
		final AndroidAdapter adapter = currentAdapter;
		layout.handler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter == null || adapter != currentAdapter || !requesting) {
					return;
				}
				requesting = false;
				requestNextRation(false);
			}
		});
	}

	@Override
	public void playEnd() {
	}

	@Override
	public void ErrorPlayEnd() {
	}

	/**
	 * Every click is counted on the shown ad; only its first one reaches the listener and is
	 * reported.
	 */
	public void countClick(Ration ration) {
		AdsCount adsCount = shownAdsCount;
		if (adsCount == null) {
			L.d("AdsMOGO SDK", "banner countClick without a shown ad");
			return;
		}
		// A null ration falls back to the ration on screen.
		if (ration == null) {
			ration = shownRation;
		}
		// Only a result of 1 from addClick goes on to the listener and the report. Any other count
		// stops here.
		if (adsCount.addClick() != 1) {
			return;
		}
		if (androidListener != null) {
			androidListener.onClickAd(adName(ration));
		}
		final AndroidLayout layout = layoutReference.get();
		if (layout == null || ration == null) {
			return;
		}
		// Cloned on this thread before the report thread starts.
		final Ration clickRation = (Ration) ration.clone();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClickCounter.reportClick(layout, clickRation);
			}
		}).start();
	}

	/**
	 * A press on the layout counts as a click of the shown ad when its adapter says so.
	 */
	public void onLayoutTouched() {
		AndroidAdapter adapter = shownAdapter;
		if (adapter == null) {
			return;
		}
		// The adapter decides: a null ration means the touch is not a click.
		Ration ration = adapter.click();
		if (ration != null) {
			countClick(ration);
		}
	}

	/**
	 * Called once the shown view has finished its transition: the ad counts as shown.
	 */
	public void onSubViewReady(ViewGroup view) {
		// A view that was replaced before its transition ended is not reported.
		if (view == null || view != shownView) {
			return;
		}
		Ration ration = shownRation;
		if (ration != null) {
			// Request type 2 marks the ad as shown.
			reportRequest((Ration) ration.clone(), 2);
		}
	}

	/**
	 * Schedules the next initial request after the configuration's refresh time (seconds).
	 */
	private void scheduleRefresh() {
		// Any earlier timer is cancelled first, so at most one refresh is pending.
		cancelRefreshTimer();
		AndroidLayout layout = layoutReference.get();
		if (layout == null || isStop) {
			return;
		}
		int refreshTime = 0;
		try {
			Extra extra = layout.configCenter.adsMogoConfigDataList
					.getCurConfigData().getExtra();
			refreshTime = extra.refreshTime;
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "banner core read refreshTime err:" + e);
		}
		// A refresh time that is zero, negative or unreadable turns refresh off for this round.
		if (refreshTime <= 0) {
			L.d("AdsMOGO SDK", "banner refresh off");
			return;
		}
		L.d("AdsMOGO SDK", "banner next request in " + refreshTime + "s");
		// Captured now. Any later cancel or reschedule increments refreshSerial, and this task
		// then does nothing.
		final int serial = refreshSerial;
		refreshTimer = new Timer(true);
		// The delay is in milliseconds. For example, refreshTime 30 gives 30 * 1000L = 30000. The
		// long literal keeps large values from overflowing int.
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				AndroidLayout layout = layoutReference.get();
				if (layout == null) {
					return;
				}
				layout.handler.post(new Runnable() {
					@Override
					public void run() {
						if (serial == refreshSerial && !isStop) {
							requestNextRation(true);
						}
					}
				});
			}
		}, refreshTime * 1000L);
	}

	private void cancelRefreshTimer() {
		// Incremented even when no timer exists, so tasks already posted to the handler are voided
		// as well.
		refreshSerial++;
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	/**
	 * Sends one request record on a new thread: type 1 when a request starts, 2 when the ad is
	 * shown.
	 */
	private void reportRequest(Ration ration, int requestType) {
		AndroidLayout layout = layoutReference.get();
		if (layout == null || layout.activityReference == null) {
			return;
		}
		final Context context = (Context) layout.activityReference.get();
		AndroidConfigCenter center = layout.configCenter;
		if (context == null || center == null) {
			return;
		}
		final RequestInfo info = new RequestInfo(context);
		info.setRation(ration);
		info.setAppId(center.getAppid());
		ConfigData configData = center.adsMogoConfigDataList.getCurConfigData();
		// An empty string is sent when there is no configuration.
		info.setConfigData(configData == null ? "" : configData.getData());
		info.setAdType(center.getAdType() == 16 ? 6 : 0);
		info.setRequestType(requestType);
		// Sending runs on a new thread, not on the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new RequestInfoSender().send(info, context);
			}
		}).start();
	}

	private static String adName(Ration ration) {
		if (ration == null) {
			return "";
		}
		// A null ration gives an empty name. An empty ration name is replaced by a fixed fallback
		// label.
		return TextUtils.isEmpty(ration.name) ? "补余" : ration.name;
	}
}
