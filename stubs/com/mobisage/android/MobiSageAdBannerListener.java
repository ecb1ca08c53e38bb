/** Stand-in for the MobiSage SDK: the callbacks of a banner. */
package com.mobisage.android;

public interface MobiSageAdBannerListener {

	void onMobiSageBannerClick(MobiSageAdBanner adBanner);

	void onMobiSageBannerClose(MobiSageAdBanner adBanner);

	void onMobiSageBannerError(MobiSageAdBanner adBanner);

	void onMobiSageBannerHide(MobiSageAdBanner adBanner);

	void onMobiSageBannerHideWindow(MobiSageAdBanner adBanner);

	void onMobiSageBannerPopupWindow(MobiSageAdBanner adBanner);

	void onMobiSageBannerShow(MobiSageAdBanner adBanner);
}
