package cc.mirivan.android.adp.thirdparty;

/**
 * Calls showAd on the thread that runs it. The first constructor argument is not kept.
 */
final class AnMobCallbackTask implements Runnable {
	
	private AnMobAPIAdapter adapter;
	
	public AnMobCallbackTask(AnMobAPIAdapter outter,AnMobAPIAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.showAd();
	}

}
