/*
 * Turns a RequestInfo into a request report, adding the cpa flag and the configuration the request
 * was made with. It then posts or stores the report through OfflineDataStore.
 */
package cc.mirivan.android.interstitial;

import android.content.Context;

import cc.mirivan.android.informationflow.util.AndroidRequestDomain;
import cc.mirivan.android.informationflow.util.OfflineDataStore;
import cc.mirivan.android.model.obj.Ration;
import cc.mirivan.android.util.AndroidUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends request reports to the SDK's server.
 */
public class RequestInfoSender {

	public void send(RequestInfo requestInfo, Context context) {
		Ration ration = requestInfo.getRation();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appid", requestInfo.getAppId());
		params.put("uuid", requestInfo.getDeviceId());
		params.put("adtype", String.valueOf(requestInfo.getAdType()));
		params.put("requesttype", String.valueOf(requestInfo.getRequestType()));
		// With no ration, nid and type are sent as empty strings rather than left out, so every
		// report carries the same parameters.
		params.put("nid", ration == null ? "" : ration.nid);
		params.put("type", ration == null ? "" : String.valueOf(ration.type));
		params.put("cpa", AndroidUtil.cpaServiceFlag);
		params.put("config", requestInfo.getConfigData());
		// The network I/O runs on the caller's thread.
		OfflineDataStore.sendOrStore(context, AndroidRequestDomain.reportPath, params);
	}
}
