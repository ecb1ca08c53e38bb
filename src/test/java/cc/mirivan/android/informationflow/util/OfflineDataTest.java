/*
 * Sends a report to a path StandInServer does not serve so OfflineDataStore keeps it, reads the
 * stored line back through a second store, then runs a configuration load for another app id,
 * which posts the stored lines to /offline and empties the store.
 */
package cc.mirivan.android.informationflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.controller.loader.ConfigLoader;
import cc.mirivan.android.splash.AndroidSplash;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * A report that can't be sent is stored, and the next first load sends the stored data.
 */
public class OfflineDataTest extends AdsTestBase {

	@Test
	public void unsentReportIsStoredAndSentAtTheNextFirstLoad() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("appid", "house_app");
		params.put("nid", "n 1");
		// a path the server does not take: the report fails and is stored
		OfflineDataStore.sendOrStore(activity, "/gone", params);
		OfflineDataStore store = new OfflineDataStore();
		store.open(activity);
		// The line is the path, a question mark and the parameters form-encoded in the order the
		// LinkedHashMap keeps; the space in n 1 becomes a plus and a newline ends the entry.
		assertEquals("/gone?appid=house_app&nid=n+1\n", store.readData());

		new ConfigLoader(new AndroidSplash(activity, "nobody", new FrameLayout(activity), -1, -1)).load();

		assertEquals(1, received("/offline"));
		String body = URLDecoder.decode(StandInServer.received("/offline").get(0).body, "UTF-8");
		assertTrue(body, body.contains("appid=nobody") && body.contains("data=/gone?appid=house_app&nid=n+1"));
		assertEquals("sent data is cleared", "", store.readData());
		store.close();
	}
}
