/*
 * Blocking HTTP GET and form POST over the Apache client. Each call makes a new client with
 * 20-second connect and read timeouts. get returns the body or null and lets IOExceptions through;
 * ConfigFetcher falls back to its cache on those. post never throws and only returns whether the
 * answer was 200; OfflineDataStore uses that to decide whether to store.
 */
package cc.mirivan.android.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * The SDK's plain HTTP calls.
 */
public class AndroidHttp {

	private static HttpClient newClient() {
		HttpParams parameters = new BasicHttpParams();
		// Both timeouts are in milliseconds, so 20000 is 20 seconds.
		HttpConnectionParams.setConnectionTimeout(parameters, 20000);
		HttpConnectionParams.setSoTimeout(parameters, 20000);
		return new DefaultHttpClient(parameters);
	}

	/**
	 * @return the body of a 200 answer, null for any other status
	 * @throws IOException when the server can't be reached
	 */
	public static String get(String url) throws IOException {
		L.d("AdsMOGO SDK", "get url:" + url);
		HttpResponse response = newClient().execute(new HttpGet(url));
		// The body is read before the status check, so it is consumed even for error answers. A
		// response without an entity gives an empty body.
		String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200) {
			L.e("AdsMOGO SDK", "get url:" + url + " status:" + response.getStatusLine().getStatusCode());
			return null;
		}
		return body;
	}

	/**
	 * Posts the params form-encoded.
	 * 
	 * @return true on a 200 answer
	 */
	public static boolean post(String url, Map<String, String> params) {
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> param : params.entrySet()) {
				pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
			}
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = newClient().execute(request);
			if (response.getEntity() != null) {
				// The body isn't needed, but it is consumed so the connection is released.
				EntityUtils.consume(response.getEntity());
			}
			return response.getStatusLine().getStatusCode() == 200;
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "post url:" + url + " err:" + e);
			return false;
		}
	}
}
