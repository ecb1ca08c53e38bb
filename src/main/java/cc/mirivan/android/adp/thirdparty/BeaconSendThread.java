/*
 * Requests each show-beacon URL from the adapter's current ad info one after another on this
 * background thread. A null array sends none.
 */
package cc.mirivan.android.adp.thirdparty;

final class BeaconSendThread extends Thread {
	
	private AdWebViewClient client;
	
	BeaconSendThread(AdWebViewClient adWebViewClient){
		this.client = adWebViewClient;
	}

	public final void run() {

		String[] beacons = client.adapter.adInfo.getShowbeaconurl();

		if (beacons != null) {

			for (String beacon : beacons)

				AXdXwXoApiAdapter.requestUrl(beacon);

		}
	}

}
