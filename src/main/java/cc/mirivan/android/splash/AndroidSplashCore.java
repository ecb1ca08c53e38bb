/*
 * Walks the rations of a RationManager one at a time. Each ration gets a fresh adapter built from
 * a cloned ration, and that adapter reports back through the AndroidCoreListener methods. Results
 * are posted to the splash's handler, where the finished and succeeded flags are read and written,
 * so only the first success reaches the listener. A failure or timeout before success moves to the
 * next ration. No rations at all, or none left, ends with onSplashError. After a success, playEnd
 * closes the splash once.
 */
package cc.mirivan.android.splash;

import android.view.ViewGroup;

import cc.mirivan.android.adp.AdapterFactory;
import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.controller.RationManager;
import cc.mirivan.android.controller.count.ClickCounter;
import cc.mirivan.android.controller.listener.AndroidCoreListener;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.L;

/**
 * Drives the splash adapters: the first that succeeds is the splash; a failure or a timeout moves
 * on to the next ration, and none left is the splash's error. The listener hears each result once,
 * on the main thread.
 */
public class AndroidSplashCore implements AndroidCoreListener {
	private final AndroidSplash splash;
	private final RationManager rationManager;
	private AndroidAdapter adapter;
	/**
	 * Set once the listener has heard the final error or close; after that, nothing more is sent.
	 */
	private boolean finished = false;
	/**
	 * Set once a success has been reported; later results of either kind are ignored.
	 */
	private boolean succeeded = false;
	/**
	 * Only the first click triggers onSplashClickAd and the click report.
	 */
	private boolean clickReported = false;

	public AndroidSplashCore(AndroidSplash splash) {
		this.splash = splash;
		this.rationManager = new RationManager(splash.getAndroidConfigCenter());
	}

	public void start() {
		requestNextRation(true);
	}

	private void requestNextRation(boolean initial) {
		// initial is true only for the first pick; retries pass false. An empty manager or a null
		// pick ends the splash with an error.
		Ration ration = rationManager.hasRations() ? rationManager.getNextRation(initial) : null;
		if (ration == null) {
			sendError("no splash ad");
			return;
		}
		L.d_developer("AdsMOGO SDK", "splash request: " + ration.name + "  " + ration.type);
		// The ration is cloned so the adapter can't change the one the manager keeps. When no
		// adapter can be built, the code recurses to the next ration.
		AndroidAdapter next = AdapterFactory.buildAdapter(splash, (Ration) ration.clone(), false);
		if (next == null) {
			requestNextRation(false);
			return;
		}
		// The old adapter is stopped only after a new one exists, so a failed build leaves the old
		// one in place until a later build succeeds.
		if (adapter != null) {
			adapter.finish();
			adapter.clearCache();
		}
		adapter = next;
		// All the hooks are set before handle(), so the adapter can report as soon as it starts.
		adapter.setAndroidCoreListener(this);
		adapter.setAndroidCorePlayEndListener(this);
		adapter.setAndroidSplashCore(this);
		adapter.setAndroidSplashListener(splash.getAndroidSplashListener());
		adapter.handle();
	}

	private void sendError(String reason) {
		// Keeps the error from being sent twice, or after a close.
		if (finished) {
			return;
		}
		finished = true;
		AndroidSplashListener listener = splash.getAndroidSplashListener();
		if (listener != null) {
			listener.onSplashError(reason);
		}
	}

	/**
	 * 一次请求一个结果：成功后不再切换
	 */
	private void onResult(final boolean success) {
		// Adapters may report from any thread. Posting keeps the reads and writes of the result
		// flags on the handler's thread.
		splash.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// E.g. a failure that arrives after a success is dropped here, so the splash
				// already shown isn't replaced.
				if (finished || succeeded) {
					return;
				}
				if (!success) {
					requestNextRation(false);
					return;
				}
				succeeded = true;
				AndroidSplashListener listener = splash.getAndroidSplashListener();
				if (listener != null) {
					listener.onSplashSucceed();
				}
			}
		});
	}

	@Override
	public void requestAdSuccess(ViewGroup adView, int type) {
		onResult(true);
	}

	@Override
	public void requestAdSuccess(ViewGroup adView, int type, int width, int height) {
		onResult(true);
	}

	@Override
	public void requestAdFail(ViewGroup adView) {
		onResult(false);
	}

	/**
	 * The adapter's timeout: its request gave no result in time.
	 */
	@Override
	public void ErrorPlayEnd() {
		L.e("AdsMOGO SDK", "splash time out");
		onResult(false);
	}

	/**
	 * The splash that succeeded has ended.
	 */
	@Override
	public void playEnd() {
		splash.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// A close needs an earlier success and no earlier final callback. An end that
				// comes before any success is ignored.
				if (!succeeded || finished) {
					return;
				}
				finished = true;
				AndroidSplashListener listener = splash.getAndroidSplashListener();
				if (listener != null) {
					listener.onSplashClose();
				}
			}
		});
	}

	/**
	 * Every click reaches onSplashRealClickAd; the first also reaches onSplashClickAd and sends the
	 * click report.
	 */
	public void countClick(final Ration ration) {
		AndroidSplashListener listener = splash.getAndroidSplashListener();
		// A null ration or an empty name is reported under the fixed fallback name.
		String adName = ration == null || ration.name.equals("") ? "补余" : ration.name;
		if (listener != null) {
			listener.onSplashRealClickAd(adName);
		}
		// Later clicks stop here, after the per-click callback.
		if (clickReported) {
			return;
		}
		clickReported = true;
		if (listener != null) {
			listener.onSplashClickAd(adName);
		}
		// The report does network I/O, so it runs on a thread of its own.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ClickCounter.reportClick(splash, ration);
			}
		}).start();
	}
}
