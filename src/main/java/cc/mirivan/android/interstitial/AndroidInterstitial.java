/*
 * Host object for interstitial and video ads. Construction resolves the top-level parent activity,
 * checks that the web view activity and two services are registered (setting a shared flag to "0"
 * or "1"), and schedules config loading at once on its own scheduler. When config info is ready,
 * isReadyLoadAd marks it finished, picks or builds the AndroidInterstitialCore for the ad type and
 * may start rotation; the show, pause, resume and close calls forward to that core and do nothing
 * while it is null.
 */
package cc.mirivan.android.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.av.AndroidWebView;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.controller.service.CountService;
import cc.mirivan.android.controller.service.UpdateService;
import cc.mirivan.android.util.AndroidUtil;
import cc.mirivan.android.util.CacheCleaner;
import cc.mirivan.android.util.L;
import cc.mirivan.android.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AndroidInterstitial
  implements AndroidConfigInterface
{
  /**
   * The request and polling paths call getAdType on it only after infoFinished is true.
   */
  public AndroidConfigCenter configCenter;
  private AndroidVideoListener videoListener;
  public WeakReference activityReference;
  private AndroidInterstitialListener listener;
  /**
   * Set once by pollingInterstitialAd; for ad type 128 it lets isReadyLoadAd start rotation
   * without an explicit request.
   */
  private boolean isPolling = false;

  private boolean isRotate = false;

  /**
   * When true, type 128 rotation starts as soon as config info is ready, and pollingInterstitialAd
   * does nothing.
   */
  private boolean isInfoPending = false;
  /**
   * Static, so SetupTask is scheduled only by the first isReadyLoadAd call in the process, across
   * all instances.
   */
  private static boolean firstLoad = true;
  /**
   * The no-argument Handler binds to the looper of the thread that constructs this object, so
   * construction needs a thread with a looper.
   */
  public final Handler handler = new Handler();

  public final TaskScheduler scheduler = new TaskScheduler();

  private AndroidInterstitialCore core = null;

  /**
   * Gate for requestAndroidInterstitial and pollingInterstitialAd; set true in isReadyLoadAd and
   * never reset.
   */
  private boolean infoFinished = false;

  public AndroidInterstitial(Activity activity, String adId)
  {
    startInit(activity, adId, true, 1, true);
  }

  public AndroidInterstitial(Activity activity, String adId, boolean isRotate) {
    startInit(activity, adId, isRotate, 1, true);
  }

  public AndroidInterstitial(Activity activity, String adId, boolean isRotate, ViewGroup container) {
    // adType 3 is the one logged as the video SDK. This path also skips logIsRotate.
    initInterstitial(activity, adId, isRotate, 3, true, container);
  }

  public AndroidInterstitial(Activity activity, String adId, boolean isRotate, boolean isInfoPending) {
    startInit(activity, adId, isRotate, 1, isInfoPending);
  }

  private void startInit(Activity activity, String adId, boolean isRotate, int adType, boolean isInfoPending) {
    logIsRotate(isRotate);
    initInterstitial(activity, adId, isRotate, 1, isInfoPending, null);
  }

  private static void logIsRotate(boolean isRotate) {
    L.i("AdsMOGO SDK", "AndroidInterstitial isRotate\uff1a" + isRotate);
  }

  private void initInterstitial(Activity activity, String adId, boolean isRotate, int adType, boolean isInfoPending, ViewGroup container)
  {
    L.i("AdsMOGO SDK", "AndroidInterstitial isRotate\uff1a" + isRotate);
    // Walk up to the top-level parent activity
    Activity topActivity = activity;
    try {
      // If walking up the parents throws, the original activity is used instead.
      while (topActivity.isChild())
        topActivity = topActivity.getParent();
    }
    catch (Exception e)
    {
      topActivity = activity;
    }
    if (adType == 3) {
      L.d_developer("AdsMOGO SDK", "Welcome to use MogoVideo SDK 1.4.5\nYour appId is " + adId);
    }
    else if (adType == 1) {
      L.d_developer("AdsMOGO SDK", "Welcome to use MogoInterstitial SDK 1.4.5\nYour appId is " + adId);
    }
    L.d("AdsMOGO SDK", "Internal version number :319");
    this.activityReference = new WeakReference(topActivity);
    if (activity != null) {
      try {
        Intent intent = new Intent(activity, AndroidWebView.class);
        // A null result means the manifest lacks the web view activity; this is only logged and
        // toasted, and initialization continues.
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
          Log.e("AdsMOGO SDK", "You havn't register AndroidWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AndroidWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AndroidWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AndroidWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AndroidWebView at AndroidManifest");
          Log.e("AdsMOGO SDK", "You havn't register AndroidWebView at AndroidManifest");
          Toast.makeText(activity, "You havn't register AndroidWebView at AndroidManifest", Toast.LENGTH_LONG).show();
        }
      }
      catch (Exception e) {
      }
    }
    Intent updateServiceIntent = new Intent(activity, UpdateService.class);
    Intent countServiceIntent = new Intent(activity, CountService.class);
    // The flag is "0" only when both services resolve; if either is missing it is "1".
    if ((activity.getPackageManager().resolveService(updateServiceIntent, 0) != null) && (activity.getPackageManager().resolveService(countServiceIntent, 0) != null))
    {
      L.d("AdsMOGO SDK", "cpaServiec  is  configured");
      AndroidUtil.cpaServiceFlag = "0";
    } else {
      L.e("AdsMOGO SDK", "cpaServiec  is not configured");
      AndroidUtil.cpaServiceFlag = "1";
    }

    this.isInfoPending = isInfoPending;

    this.isRotate = isRotate;

    // Config loading runs on this instance's scheduler with zero delay, so construction returns
    // before it finishes.
    this.scheduler.schedule(new ConfigInitTask(this, topActivity, adId, isRotate, adType, container), 0L, TimeUnit.SECONDS);
  }

  /**
   * Static and process-wide: empties the shared config cache, runs CacheCleaner and clears the
   * shared adapter list, affecting every instance.
   */
  public static void clear()
  {
    L.d_developer("AdsMOGO SDK", "cache Is Cleaning");
    if ((AndroidConfigCenter.configCache != null) && (!AndroidConfigCenter.configCache.isEmpty()))
      AndroidConfigCenter.configCache.clear();
    CacheCleaner.clean();
    AndroidAdapter.mogoAdapterList.clear();
  }

  @Override
  public void addMogoView(ViewGroup container, RelativeLayout.LayoutParams params) {
  }

  public void clearThread() {
    L.d("AdsMOGO SDK", "Thread Is Cleaning");
    // The scheduler field is final, so after shutdown this instance keeps the same scheduler
    // object.
    if (this.scheduler != null) {
      this.scheduler.cancelTasks();
      this.scheduler.shutdown();
    }
  }

  public void closeAndroidInterstitial()
  {
    if (this.core != null)
      this.core.closeInterstitial();
  }

  @Override
  public WeakReference getActivityReference() {
    return this.activityReference;
  }

  @Override
  public AndroidConfigCenter getAndroidConfigCenter()
  {
    return this.configCenter;
  }

  @Override
  public boolean getDownloadIsShowDialog() {
    return false;
  }

  @Override
  public Handler getHandler() {
    return this.handler;
  }

  public boolean getInterstitialAdStart()
  {
    // False until a core exists; after that it reflects the core's ready state.
    return this.core != null && this.core.isReady();
  }

  public final AndroidInterstitialListener getListener()
  {
    return this.listener;
  }

  @Override
  public TaskScheduler getScheduler() {
    return this.scheduler;
  }

  @Override
  public boolean isGetinfoRefresh() {
    boolean isGetinfoRefresh = false;
    try {
      // True only while the activity is still referenced and not finishing; a cleared weak
      // reference or any exception gives false.
      if ((this.activityReference != null) && (this.activityReference.get() != null) && (!((Activity)this.activityReference.get()).isFinishing())) {
        isGetinfoRefresh = true;
      }
      else
        isGetinfoRefresh = false;
    }
    catch (Exception e)
    {
      isGetinfoRefresh = false;
    }
    return isGetinfoRefresh;
  }

  @Override
  public void isReadyLoadAd() {
    L.i("AdsMOGO SDK", "getInfo finish");
    if (firstLoad) {
      firstLoad = false;
      this.scheduler.schedule(new SetupTask(this), 0L, TimeUnit.SECONDS);
    }
    this.infoFinished = true;

    // Type 8 builds its core only once, with the video listener.
    if ((this.core == null) && (this.configCenter.getAdType() == 8)) {
      this.core = new AndroidInterstitialCore(this, this.videoListener);
    }
    if (this.configCenter.getAdType() == 128) {
      // For type 128, rotation starts here only if pending info or polling was asked for;
      // otherwise it waits for requestAndroidInterstitial. Each such call builds a fresh core with
      // the interstitial listener, replacing any earlier one.
      if ((this.isInfoPending) || (this.isPolling)) {
        if (this.configCenter.getAdType() == 128) {
          this.core = new AndroidInterstitialCore(this, this.listener);
        }
        this.core.startRotate();
      }
    }
    else
      this.core.startRotate();
  }

  @Override
  public void isSplashNotGetInfo()
  {
  }

  public void pauseVideoAD() {
    if (this.core != null)
      this.core.pauseVideo();
  }

  public void pollingInterstitialAd() {
    // Acts at most once per instance and never when isInfoPending is set; if info isn't ready yet,
    // the isPolling flag alone makes isReadyLoadAd start rotation later.
    if ((!this.isInfoPending) && (!this.isPolling)) {
      this.isPolling = true;
      if (this.infoFinished) {
        if (this.configCenter.getAdType() == 128) {
          if (this.core == null) {
            this.core = new AndroidInterstitialCore(this, this.listener);
          }
          this.core.startRotate();
        }
      }
    }
  }

  public void requestAndroidInterstitial()
  {
    // Ignored until config info is ready, and also ignored in rotate mode.
    if (!this.infoFinished) {
      L.i("AdsMOGO SDK", "AndroidInterstitial getInfoFinishFlag\uff1a" + this.infoFinished);
      return;
    }

    if (this.isRotate) {
      L.i("AdsMOGO SDK", "AndroidInterstitial isRotate\uff1a" + this.isRotate);
      return;
    }

    if ((this.core == null) && (this.configCenter.getAdType() == 128)) {
      this.core = new AndroidInterstitialCore(this, this.listener);
    }
    // A core that is already requesting isn't restarted; only a log line notes the repeat.
    if (this.core != null)
      if (!this.core.requesting)
        this.core.startRotate();
      else
        L.i("AdsMOGO SDK", "AndroidInterstitial Is requesting");
  }

  public void resumeVideoAD()
  {
    if (this.core != null)
      this.core.resumeVideo();
  }

  /**
   * The listener is read when a type 128 core is built, so set it before config info arrives or
   * before requesting.
   */
  public void setAndroidInterstitialListener(AndroidInterstitialListener listener)
  {
    this.listener = listener;
  }

  public void setAndroidVideoListener(AndroidVideoListener listener) {
    this.videoListener = listener;
  }

  @Override
  public void setCloseButtonVisibility(int visibility)
  {
  }

  public void showInterstitialAD() {
    if (this.core != null)
      this.core.showInterstitial();
  }

  public void showVideoAD()
  {
    if (this.core != null)
      this.core.startVideo();
  }
}
