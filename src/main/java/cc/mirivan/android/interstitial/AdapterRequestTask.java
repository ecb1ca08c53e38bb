/*
 * Builds an adapter for a chosen ration and starts its request; the core posts it to the
 * interstitial's handler. It reports the request when the adapter supports loading ahead, finishes
 * the adapter stored last in the core's map, and announces the start. It then registers the new
 * adapter under its toString key, makes that the core's current key, wires the core as every
 * listener and calls handle. If no adapter can be built, it clears the requesting flag and
 * schedules an immediate rotation.
 */
package cc.mirivan.android.interstitial;

import android.text.TextUtils;

import cc.mirivan.android.adp.AdapterFactory;
import cc.mirivan.android.adp.AndroidAdapter;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.L;

import java.lang.ref.WeakReference;
import java.util.Iterator;

final class AdapterRequestTask implements Runnable {

	private Ration ration;
	private AndroidInterstitialCore core;

	public AdapterRequestTask(AndroidInterstitialCore core,
			Ration ration) {
		this.core = core;
		this.ration = ration;
	}

	@Override
	public final void run() {
		AndroidAdapter adapter = AdapterFactory
				.buildAdapter(core.interstitial,
						(Ration) this.ration.clone(), false);
		L.d_developer("AdsMOGO SDK", "bulidAndRequestAdapter:  "
				+ this.ration.name + "  " + this.ration.type);
		if (adapter != null) {

			if (adapter.isSupportLoad()) {
				Ration ration = (Ration) this.ration.clone();
				// When the adapter is not server-to-server but the ration is, a type from 1000 to
				// 1499 is reported shifted down by 1000. For example, 1042 becomes 42, while 999
				// or 1500 are kept.
				if ((!(adapter.isS2s())) && (ration.isS2s)) {
					int type = ration.type;
					ration.type = ((type < 1000) || (type >= 1500) ? type
							: type - 1000);
				}
				core.reportRequest(ration, 1);
			}
			L.d_developer("AdsMOGO SDK", String.format(
					"request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s",
					this.ration.key, this.ration.nid,
							this.ration.type, this.ration.name));
			if ((core.adapterMap != null)
					&& (core.adapterMap.size() > 0)) {
				String key = null;
				Iterator<String> iterator = core.adapterMap.keySet().iterator();
				// the last inserted key belongs to the most recent adapter
				while (iterator.hasNext()) {
					key = iterator.next();
				}
				if (!TextUtils.isEmpty(key)) {
					WeakReference<AndroidAdapter> adapterRef = core.adapterMap
							.get(key);
					AndroidAdapter previousAdapter = adapterRef
							.get();
					if (previousAdapter != null) {
						previousAdapter.finish();
					}
				}
			}
			// An empty ration name is replaced with a fixed placeholder name.
			core.onStartReady(this.ration != null ? this.ration.name
					.equals("") ? "补余" : this.ration.name : "");
			core.currentKey = adapter.toString();
			WeakReference<AndroidAdapter> adapterRef = new WeakReference<AndroidAdapter>(
					adapter);
			core.adapterMap.put(core.currentKey, adapterRef);
			adapter.setAndroidCoreListener(core);
			adapter.setAndroidCorePlayEndListener(core);
			adapter.setAndroidReadyCoreListener(core);
			adapter
					.setAndroidInterstitialCloseedListener(core);
			adapter.setAndroidInterstitialCore(core);
			adapter.handle();
		} else {
			core.requesting = false;
			L.d_developer("AdsMOGO SDK", "Request Adapter is null");
			core.scheduleRotate(0, 0);
		}
	}
}
