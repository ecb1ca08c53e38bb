/** Stand-in for the MobiSage SDK: the callbacks of a poster (interstitial). */
package com.mobisage.android;

public interface MobiSageAdPosterListener {

	void onMobiSagePosterPreShow();

	void onMobiSagePosterClose();

	void onMobiSagePosterClick();

	void onMobiSagePosterError();
}
