/*
 * Callbacks for a video ad slot. onVideoError returns the retry delay in seconds and OnVideoPlay
 * the delay before rotating after the ad ends; both become 10 outside 0..600.
 */
package cc.mirivan.android.interstitial;

public abstract interface AndroidVideoListener
{
  /**
   * 开始请求视频广告
   */
  public abstract void onVideoStartLoading(String adName);

  /**
   * 视频广告请求成功
   */
  public abstract void onVideoLoadingFinished(String adName);

  /**
   * 视频广告真实点击
   */
  public abstract void onVideoRealClickAd(String adName);

  /**
   * 点击视频广告
   */
  public abstract void onVideoClickAd(String adName);

  /**
   * 异常
   */
  public abstract int onVideoError();
  
  /**
   * 视频播放结束事件监听
   */
  public abstract void OnVideoEnd();
  
  /**
   * 广告视频播放
   */
  public abstract int OnVideoPlay(String adName);
}
