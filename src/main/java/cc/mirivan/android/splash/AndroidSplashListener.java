package cc.mirivan.android.splash;

/**
 * Callbacks of the splash ad, on the main thread.
 */
public interface AndroidSplashListener {
	/**
	 * 闪屏广告失败（无配置或所有广告平台失败）
	 */
	public abstract void onSplashError(String error);

	/**
	 * 闪屏广告结束
	 */
	public abstract void onSplashClose();

	/**
	 * 闪屏广告展示成功
	 */
	public abstract void onSplashSucceed();

	/**
	 * 点击闪屏广告，只回调一次
	 */
	public abstract void onSplashClickAd(String adNetName);

	/**
	 * 每次真实点击
	 */
	public abstract void onSplashRealClickAd(String adNetName);
}
