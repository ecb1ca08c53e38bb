/*
 * One shared instance plus a static map from adapterKey to the adapter that AndroidWebView shows.
 * The map is a plain HashMap returned as it is, so callers share it and change it directly.
 */
package cc.mirivan.android.interstitial;

import cc.mirivan.android.adp.AndroidAdapter;

import java.util.HashMap;

/**
 * The adapters that AndroidWebView shows, by the adapterKey it is started with.
 */
public class InterstitialManager {
	private static final InterstitialManager instance = new InterstitialManager();
	private static final HashMap<String, AndroidAdapter> adapters = new HashMap<String, AndroidAdapter>();

	public static InterstitialManager getInstance() {
		return instance;
	}

	public static HashMap<String, AndroidAdapter> getAdapters() {
		return adapters;
	}
}
