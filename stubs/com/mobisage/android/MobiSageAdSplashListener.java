/** Stand-in for the MobiSage SDK: the callbacks of a splash. */
package com.mobisage.android;

public interface MobiSageAdSplashListener {

	void onMobiSageSplashShow();

	void onMobiSageSplashError();

	void onMobiSageSplashClose();
}
