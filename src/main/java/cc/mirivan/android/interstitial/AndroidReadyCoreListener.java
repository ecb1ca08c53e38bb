/*
 * Adapter callbacks for when loading of an ad starts and finishes.
 */
package cc.mirivan.android.interstitial;

public abstract interface AndroidReadyCoreListener
{
  public abstract void onStartReady(String adName);

  public abstract void onReadyed(String adName);
}
