/*
 * Callbacks an app implements to follow an interstitial's life cycle. The int from
 * onInterstitialSucceed is the delay in seconds before rotating after the ad closes. The int from
 * onInterstitialFailed is the retry delay. The core replaces values outside 0..600 with 10.
 */
package cc.mirivan.android.interstitial;

import android.view.View;

import cc.mirivan.android.adp.AndroidCustomEventPlatformEnum;

public abstract interface AndroidInterstitialListener
{
  /**
   * 
   *@category获取广告成功
   */
  public abstract int onInterstitialSucceed(String adName);

  /**
   * 
   *@category获取广告失败
   */  
  public abstract int onInterstitialFailed();

  /**
   * 
   *@category关闭全屏
   */
  public abstract void onInterstitialCloseAd(boolean automaticClosing);
  
  /**
   * 
   *@category请求广告
   */
  public abstract void onInterstitialStartReady(String adName);
  
  /**
   * 
   *@category请求广告成功，广告可以正常展示
   */
  public abstract void onInterstitialReadyed(String adName);
  
  /**
   * 
   *@category获取广告的真实点击行为
   */
  public abstract void onInterstitialRealClickAd(String adName);
  
  /**
   * 
   *@category点击广告
   */
  public abstract void onInterstitialClickAd(String adName);
  
  /**
   * Its result is what the core's isCloseButtonClicked returns.
   */
  public abstract boolean onInterstitialClickCloseButtonAd();
  
  /**
   * 
   *@category返回需要展现的View
   */
  public abstract View onInterstitialGetView();
  
  /**
   * 
   *@category自定义广告协议接口类
   */
  public abstract Class getCustomEvemtPlatformAdapterClass(AndroidCustomEventPlatformEnum platformEnum);
}
