/*
 * A started service that takes a link from its intent, downloads the file on a new thread and
 * opens it for install with ACTION_VIEW. An intent without a link stops the service at once.
 * Otherwise stopSelf(startId) runs after the download, whether it worked or not.
 */
package cc.mirivan.android.controller.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import cc.mirivan.android.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the file of the "mogo_link" extra ("mogo_title" names it) and starts its install.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String title = intent == null ? null : intent.getStringExtra("mogo_title");
		final String link = intent == null ? null : intent.getStringExtra("mogo_link");
		// A null intent or an empty link leaves nothing to do.
		if (TextUtils.isEmpty(link)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The download blocks, so it runs off the main thread that onStartCommand is called on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = download(link);
					L.d("AdsMOGO SDK", "download finish:" + title + " " + file);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// Needed because the activity is started from a service context, which has no
					// task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (IOException e) {
					L.e("AdsMOGO SDK", "download err:" + link + " " + e);
				}
				// Runs after success and failure alike. Because it passes its own startId, a later
				// start keeps the service alive.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private File download(String link) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(link));
		// Any status other than 200 becomes an IOException, so the caller logs it and installs
		// nothing.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("status " + response.getStatusLine().getStatusCode());
		}
		// The external app files directory can be null when storage is unavailable; the internal
		// files directory is the fallback.
		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getFilesDir();
		}
		// The file takes the link's last path segment as its name, e.g. a link ending in
		// "/app.apk" gives "app.apk". A link with no segment uses "download.apk". An existing file
		// of the same name is overwritten.
		String name = Uri.parse(link).getLastPathSegment();
		File file = new File(dir, TextUtils.isEmpty(name) ? "download.apk" : name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			response.getEntity().writeTo(out);
		} finally {
			out.close();
		}
		return file;
	}
}
