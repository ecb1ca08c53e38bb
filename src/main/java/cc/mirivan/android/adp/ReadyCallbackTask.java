/*
 * Runnable posted to the config interface's handler so the adapter's ready callback runs on that
 * handler's thread.
 */
package cc.mirivan.android.adp;

final class ReadyCallbackTask implements Runnable {
	
	private AndroidInterstitialCustomEventPlatformAdapter adapter = null;
	
	ReadyCallbackTask(AndroidInterstitialCustomEventPlatformAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void run() {
		adapter.notifyReadyCallback();
	}
}
