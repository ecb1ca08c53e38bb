/*
 * Builds the slot's config center from the app id, ad type, country code and screen size, and
 * stores it on the layout. It then loads the close-button image and starts the configuration
 * fetch, in that order. An exception at any step is logged and skips the steps after it. If it
 * happens after the center is stored, the layout keeps the center but may lack the close image or
 * a fetched configuration.
 */
package cc.mirivan.android.av;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import cc.mirivan.android.controller.CountryCodeUtil;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.controller.adsmogoconfigsource.ConfigFetcher;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.util.AndroidScreenCalc;
import cc.mirivan.android.util.AndroidUtilTool;
import cc.mirivan.android.util.L;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs on the layout's scheduler: sets up the config center, loads the close button's image and
 * fetches the configuration. refreshRate, scheduledW, openAnimation and updateTest are accepted
 * but not used.
 */
final class InitRunnable implements Runnable {
	private final AndroidLayout layout;
	private final AndroidConfigInterface aci;
	private final Activity activity;
	private final String appId;
	private final int adType;

	InitRunnable(AndroidLayout layout, AndroidConfigInterface aci,
			Activity activity, String appId, int adType, boolean updateTest,
			int refreshRate, int scheduledW, boolean openAnimation) {
		this.layout = layout;
		this.aci = aci;
		this.activity = activity;
		this.appId = appId;
		this.adType = adType;
	}

	@Override
	public void run() {
		try {
			AndroidConfigCenter configCenter = new AndroidConfigCenter();
			configCenter.setAppid(appId);
			configCenter.setAdType(adType);
			// Rotation and express mode are always switched on for this slot.
			configCenter.setRotate(true);
			configCenter.setExpressMode(true);
			configCenter.setCountryCode(CountryCodeUtil.getCountryCode(activity));
			configCenter.setPngSize(AndroidScreenCalc.getPngSize(activity));
			configCenter.setView(layout);
			// This is stored before the fetch. RefreshRunnable returns early while it is null. An
			// AndroidCore built before this point holds a RationManager with a null center, which
			// never finds any rations.
			layout.configCenter = configCenter;
			loadCloseDrawable();
			// The fetch runs on this same scheduler thread, after the close image has been loaded
			// or has failed to load.
			new ConfigFetcher(aci).fetch();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "AndroidLayout init err:" + e);
		}
	}

	/* 关闭按钮图片：先从jar中找，再从assets中找 */
	private void loadCloseDrawable() {
		// Declared outside the try so the finally block can close whichever stream was opened.
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(
					"/cc/mirivan/android/assets/adsmogo_fullad_close.png");
			if (in == null) {
				in = AndroidUtilTool.openAsset(activity, "adsmogo_fullad_close.png");
			}
			if (in == null) {
				L.e("AdsMOGO SDK", "close button image not found");
				return;
			}
			// The stream is decoded here. A stream that cannot be decoded gives a drawable whose
			// bitmap is null, not an exception.
			BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), in);
			// an image that can't be decoded leaves the layout without a close button
			if (drawable.getBitmap() != null) {
				layout.closeDrawable = drawable;
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "load close button image err:" + e);
		} finally {
			if (in != null) {
				try {
					// A failure to close is ignored, because the drawable is already built by
					// then.
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
