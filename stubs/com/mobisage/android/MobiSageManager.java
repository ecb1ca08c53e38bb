/** Stand-in for the MobiSage SDK: keeps the publisher id that the ad classes read when they load. */
package com.mobisage.android;

import android.content.Context;
import android.text.TextUtils;

public class MobiSageManager {

	private static MobiSageManager sInstance;

	private String mPublisherId;

	private MobiSageManager() {
	}

	public static synchronized MobiSageManager getInstance() {
		if (sInstance == null) {
			sInstance = new MobiSageManager();
		}
		return sInstance;
	}

	public synchronized void initMobiSageManager(Context context, String publisherId) {
		mPublisherId = publisherId;
	}

	synchronized String getPublisherId() {
		return mPublisherId;
	}

	/** True when a non-empty publisher id has been set; the ad classes fail their load otherwise. */
	synchronized boolean hasKey() {
		return !TextUtils.isEmpty(mPublisherId);
	}
}
