/*
 * Loads an ad for the ration key on the thread that runs this task. When the response status is
 * "0", it posts showAd to the ad layout's handler thread; a missing layout or handler skips this
 * silently.
 */
package cc.mirivan.android.adp.thirdparty;

import android.os.Handler;

import cc.mirivan.android.model.obj.Ration;

final class AnMobStatusTask implements Runnable {
	
	private AnMobAPIAdapter adapter;
	
	private Ration ration;

	public AnMobStatusTask(AnMobAPIAdapter adapter, Ration ration) {
		this.adapter = adapter;
		this.ration = ration;
	}

	public void run() {
		
		adapter.loadAd(ration.key);
		
		if(adapter.adResponse.status.equals("0")){
			if(adapter.adLayout != null){
				Handler handler = adapter.adLayout.getHandler();
				if(handler != null)
					handler.post(new AnMobCallbackTask(adapter));
			}
		}
	}

}
