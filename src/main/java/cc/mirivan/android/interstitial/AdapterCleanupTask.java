/*
 * Finishes and clears the cache of an adapter removed from the core's map, then clears the weak
 * reference; a null reference is ignored.
 */
package cc.mirivan.android.interstitial;

import cc.mirivan.android.adp.AndroidAdapter;

import java.lang.ref.WeakReference;

final class AdapterCleanupTask implements Runnable
{
  private WeakReference<AndroidAdapter> adapterRef;

  AdapterCleanupTask(WeakReference<AndroidAdapter> adapterRef)
  {
    this.adapterRef = adapterRef;
  }

  @Override
  public final void run()
  {
    // Null when the map held no entry for the removed key.
    if (adapterRef != null)
    {
      AndroidAdapter adapter = adapterRef.get();
      if (adapter != null)
      {
        adapter.finish();
        adapter.clearCache();
      }
      adapterRef.clear();
    }
  }
}
