package cc.mirivan.android.adp.thirdparty;

/**
 * Calls showAd on the thread that runs it.
 */
final class AnMobCallbackTask implements Runnable {
	
	private AnMobAPIAdapter adapter;
	
	public AnMobCallbackTask(AnMobAPIAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.showAd();
	}

}
