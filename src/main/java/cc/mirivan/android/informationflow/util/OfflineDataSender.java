/*
 * Runs one upload pass: it opens an OfflineDataStore with the given activity, reads its data and,
 * if there is any, posts the app id, the data and a hex check value built from both to a randomly
 * chosen configured host. Only an HTTP 200 reply clears the store, so data from a failed or
 * non-200 attempt stays for a later run. The store is closed in every case, including after an
 * IOException.
 */
package cc.mirivan.android.informationflow.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cc.mirivan.android.util.AndroidUtilTool;
import cc.mirivan.android.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class OfflineDataSender
  implements Runnable
{
  private Activity activity;
  private String appId;

  public OfflineDataSender(Activity activity, String appId)
  {
    this.activity = activity;
    this.appId = appId;
  }

  // Picks one of the configured domains at random
  private static String getRequestUrl() {
    Random random = new Random();
    // nextDouble lies in [0,1), so the product cast to int ranges from 0 to size-1, e.g. 0.7 with
    // three domains gives index 2.
    int domainPos = (int)(random.nextDouble() * AndroidRequestDomain.getDomains().size());

    return "http://cfg." + AndroidRequestDomain.getHostPrefix() + 
      AndroidRequestDomain.getDomains().get(domainPos) + 
      AndroidRequestDomain.offlinePath;
  }

  @Override
  public final void run()
  {
    L.i("AdsMOGO SDK", "SendOfflineData ..");

    if (this.activity == null) {
      L.e("AdsMOGO SDK", "activity is null");
    }
    else {
      OfflineDataStore offlineDataStore = new OfflineDataStore();
      try {
        offlineDataStore.open(this.activity);

        String data = offlineDataStore.readData();
        if (!TextUtils.isEmpty(data)) {
          L.v("AdsMOGO SDK", "offline data>" + data);

          // The input to convertToHex is the app id, then the data, then a fixed suffix, joined in
          // that order.
          String nid = AndroidUtilTool.convertToHex(
            this.appId + data + "YOUR_NID_SALT");

          L.v("AdsMOGO SDK", "send Offline Data url>>>" + getRequestUrl());
          // getRequestUrl picks a domain anew on each call, so this request can go to a different
          // host than the one just logged.
          HttpPost request = new HttpPost(getRequestUrl());

          HttpParams httpParameters = new BasicHttpParams();
          // Connect and read timeouts are both 20000 ms, so a stalled server ends in an
          // IOException caught below.
          HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
          HttpConnectionParams.setSoTimeout(httpParameters, 20000);
          HttpClient client = new DefaultHttpClient(httpParameters);

          List<NameValuePair> params = new ArrayList<NameValuePair>();
          params.add(new BasicNameValuePair("appid", this.appId));
          params.add(new BasicNameValuePair("data", data));
          params.add(new BasicNameValuePair("nid", nid));

          // Fields are form-encoded as UTF-8 in the order appid, data, nid.
          request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

          HttpResponse httpResponse = client.execute(request);
          int responseCode = httpResponse.getStatusLine().getStatusCode();
          if (responseCode == 200) {
            Log.d("AdsMOGO SDK", "Data Backup Success");

            // Clearing happens only after a 200 reply; other status codes keep the data for the
            // next run.
            if (offlineDataStore.clearData()) {
              Log.d("AdsMOGO SDK", "Data Clear");
            }
          }
          client.getConnectionManager().shutdown();
        } else {
          L.d("AdsMOGO SDK", "No off-line data");
        }
      } catch (IOException e) {
        Log.e("AdsMOGO SDK", "Caught IOException in Send Data", e);
      } finally {
        offlineDataStore.close();
      }
    }
  }
}
