package cc.mirivan.android.controller.listener;

import android.view.ViewGroup;

import cc.mirivan.android.adp.AndroidCustomEventPlatformEnum;

/**
 * Callbacks of the banner (AndroidLayout).
 */
public interface AndroidListener {
	/**
	 * 请求广告
	 */
	public abstract void onRequestAd(String adName);

	/**
	 * 广告展示成功
	 */
	public abstract void onReceiveAd(ViewGroup adView, String adName);

	/**
	 * 广告请求失败
	 */
	public abstract void onFailedReceiveAd();

	/**
	 * 点击广告，每条广告只回调一次
	 */
	public abstract void onClickAd(String adName);

	/**
	 * 点击关闭按钮：返回true由开发者自己处理关闭，false则隐藏横幅
	 */
	public abstract boolean onCloseAd();

	/**
	 * 关闭广告对话框
	 */
	public abstract void onCloseMogoDialog();

	/**
	 * 自定义广告协议接口类
	 */
	public abstract Class getCustomEvemtPlatformAdapterClass(AndroidCustomEventPlatformEnum platformEnum);
}
