/*
 * Declares two close callbacks, one for automatic closing and one for a plain close.
 */
package cc.mirivan.android.interstitial;

public interface AndroidInterstitialCloseedListener
{
  public abstract void onInterstitialAutomaticClosingCloseed();

  public abstract void onInterstitialCloseed();
}
