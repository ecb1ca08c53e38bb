/*
 * Callbacks an adapter makes to the core that drives it: success with or without the view size,
 * failure, the end of play, and an error end. AndroidSplashCore implements it for splash ads.
 */
package cc.mirivan.android.controller.listener;

import android.view.ViewGroup;

/**
 * How an adapter reports its result to the core that requested it.
 */
public interface AndroidCoreListener {
	public abstract void requestAdSuccess(ViewGroup adView, int type);

	/**
	 * width and height give the size of the ad view.
	 */
	public abstract void requestAdSuccess(ViewGroup adView, int type, int width, int height);

	public abstract void requestAdFail(ViewGroup adView);

	public abstract void playEnd();

	public abstract void ErrorPlayEnd();
}
