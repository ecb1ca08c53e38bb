/*
 * Lets config and ad-loading code reach its host object: the activity reference, config center,
 * handler and scheduler, plus callbacks once config info has arrived.
 */
package cc.mirivan.android.interstitial;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.util.TaskScheduler;

import java.lang.ref.WeakReference;

public interface AndroidConfigInterface
{
  public abstract void addMogoView(ViewGroup container, RelativeLayout.LayoutParams params);

  public abstract WeakReference getActivityReference();

  public abstract AndroidConfigCenter getAndroidConfigCenter();

  public abstract boolean getDownloadIsShowDialog();

  public abstract Handler getHandler();

  public abstract TaskScheduler getScheduler();

  public abstract boolean isGetinfoRefresh();

  /**
   * Called when config info is loaded, so the host can begin loading ads.
   */
  public abstract void isReadyLoadAd();

  public abstract void isSplashNotGetInfo();

  public abstract void setCloseButtonVisibility(int visibility);
}
