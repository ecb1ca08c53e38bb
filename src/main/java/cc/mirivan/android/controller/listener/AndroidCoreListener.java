package cc.mirivan.android.controller.listener;

import android.view.ViewGroup;

/**
 * How an adapter reports its result to the core that requested it.
 */
public interface AndroidCoreListener {
	public abstract void requestAdSuccess(ViewGroup adView, int type);

	/**
	 * requestType and requestSubType are the width and height of the ad view.
	 */
	public abstract void requestAdSuccess(ViewGroup adView, int type, int requestType, int requestSubType);

	public abstract void requestAdFail(ViewGroup adView);

	public abstract void playEnd();

	public abstract void ErrorPlayEnd();
}
