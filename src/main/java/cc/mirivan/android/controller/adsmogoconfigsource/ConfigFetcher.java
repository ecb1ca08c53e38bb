/*
 * Builds the configuration request from the config center's settings, gets it over HTTP, parses it
 * into ConfigData and keeps it in the shared configCache. When the request throws, the cached
 * entry is used instead. The outcome goes back through the AndroidConfigInterface it was given. No
 * data calls isSplashNotGetInfo. Data is set as the current configuration, and isReadyLoadAd
 * follows while isGetinfoRefresh holds. fetch blocks on the network; AndroidSplash runs it through
 * its TaskScheduler.
 */
package cc.mirivan.android.controller.adsmogoconfigsource;

import cc.mirivan.android.informationflow.util.AndroidRequestDomain;
import cc.mirivan.android.interstitial.AndroidConfigInterface;
import cc.mirivan.android.util.AndroidHttp;
import cc.mirivan.android.util.L;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * Fetches the configuration of the config center's app id and ad type from the SDK's server, or
 * takes the cached one when the server can't be reached.
 */
public class ConfigFetcher {
	private final AndroidConfigInterface configInterface;

	public ConfigFetcher(AndroidConfigInterface configInterface) {
		this.configInterface = configInterface;
	}

	public void fetch() {
		AndroidConfigCenter center = configInterface.getAndroidConfigCenter();
		// The key joins app id and ad type with '_', e.g. app id "abc" and ad type 4 give "abc_4".
		// The same key is used to write and to read the cache.
		String cacheKey = center.getAppid() + "_" + center.getAdType();
		ConfigData configData = null;
		try {
			// Appid and country code are URL-encoded. Ad type, png size and the express flag (1 or
			// 0) are numbers and go in as they are.
			String url = AndroidRequestDomain.getUrl(AndroidRequestDomain.configPath) + "?appid="
					+ URLEncoder.encode(String.valueOf(center.getAppid()), "UTF-8") + "&adtype=" + center.getAdType()
					+ "&cc=" + URLEncoder.encode(center.getCountryCode(), "UTF-8") + "&png=" + center.getPngSize()
					+ "&express=" + (center.isExpressMode() ? 1 : 0) + "&sdk=319";
			String data = AndroidHttp.get(url);
			// A non-200 answer gives null. The cache is not read on this path, so configData stays
			// null.
			if (data == null) {
				L.e("AdsMOGO SDK", "getInfo fail, appid:" + center.getAppid());
			} else {
				configData = new ConfigData(data);
				AndroidConfigCenter.configCache.put(cacheKey, configData);
			}
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "getInfo err, use cache:" + e);
			// Only a thrown IOException falls back to the last stored configuration. That entry
			// may be absent, which leaves null.
			configData = AndroidConfigCenter.configCache.get(cacheKey);
		} catch (JSONException e) {
			// A body that doesn't parse leaves configData null and the cache untouched.
			L.e("AdsMOGO SDK", "config parse err:" + e);
		}
		if (configData == null) {
			configInterface.isSplashNotGetInfo();
			return;
		}
		center.adsMogoConfigDataList.setCurConfigData(configData);
		// The ready signal is skipped when the interface says no refresh, e.g. when the splash's
		// activity is gone or finishing. The data is still set.
		if (configInterface.isGetinfoRefresh()) {
			configInterface.isReadyLoadAd();
		}
	}
}
