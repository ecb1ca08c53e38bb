/*
 * Builds a click report from the config center, the ration and the device. It hands the report to
 * OfflineDataStore, which posts it or stores it for later.
 */
package cc.mirivan.android.controller.count;

import android.content.Context;

import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.informationflow.util.AndroidRequestDomain;
import cc.mirivan.android.informationflow.util.OfflineDataStore;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.AndroidUtil;
import cc.mirivan.android.util.GetUserInfo;
import cc.mirivan.android.util.L;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends click reports to the SDK's server.
 */
public class ClickCounter {

	/**
	 * Runs its network I/O on the calling thread; AndroidSplashCore calls it on a thread of its
	 * own. A null ration sends nothing.
	 */
	public static void reportClick(AndroidConfigInterface aci, Ration ration) {
		if (ration == null) {
			return;
		}
		// The activity may already have been collected. Then the uuid is empty, and a failed post
		// can't be stored offline.
		Context context = (Context) aci.getActivityReference().get();
		AndroidConfigCenter center = aci.getAndroidConfigCenter();
		// LinkedHashMap keeps the parameter order, which is also the order of a stored offline
		// record.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appid", center.getAppid());
		params.put("adtype", String.valueOf(center.getAdType()));
		params.put("nid", ration.nid);
		params.put("type", String.valueOf(ration.type));
		params.put("uuid", context == null ? "" : GetUserInfo.getDeviceID(context));
		params.put("cpa", AndroidUtil.cpaServiceFlag);
		L.d("AdsMOGO SDK", "reportClick " + ration.name);
		OfflineDataStore.sendOrStore(context, AndroidRequestDomain.clickPath, params);
	}
}
