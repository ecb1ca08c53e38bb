/*
 * Sends reports with an offline fallback. sendOrStore posts to the server and, when that fails,
 * appends the report as one URL-encoded line to a file in the app's files directory. Instances
 * read, append to and delete that file. open must be called first, because file is null before it
 * and after close. All file access locks on one static LOCK, so stores made on different threads
 * don't interleave lines.
 */
package cc.mirivan.android.informationflow.util;

import android.content.Context;

import cc.mirivan.android.util.AndroidHttp;
import cc.mirivan.android.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Reports that could not be sent, one per line, in a file of the app's own; OfflineDataSender
 * sends them later.
 */
public final class OfflineDataStore {
	/**
	 * Static, so every instance shares it; every instance also points at the same file.
	 */
	private static final Object LOCK = new Object();
	private File file;

	public void open(Context context) {
		file = new File(context.getFilesDir(), "sdk_offline_data");
	}

	public String readData() throws IOException {
		synchronized (LOCK) {
			if (!file.exists()) {
				// A missing file reads as no records.
				return "";
			}
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
	}

	public void writeData(String record) throws IOException {
		synchronized (LOCK) {
			// Append mode keeps the records written by earlier calls.
			FileOutputStream out = new FileOutputStream(file, true);
			try {
				out.write((record + "\n").getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		}
	}

	public boolean clearData() {
		synchronized (LOCK) {
			// True when nothing is left, whether the file was absent or has just been deleted.
			return !file.exists() || file.delete();
		}
	}

	public void close() {
		file = null;
	}

	/**
	 * Posts a report to the path of the SDK's server; one that can't be sent is stored, as
	 * "path?params", when there is a context to store it with.
	 */
	public static void sendOrStore(Context context, String path, Map<String, String> params) {
		// Posts first. A 200 answer ends the call here and stores nothing.
		if (AndroidHttp.post(AndroidRequestDomain.getUrl(path), params)) {
			return;
		}
		if (context == null) {
			L.e("AdsMOGO SDK", "report lost, no context:" + path);
			return;
		}
		try {
			// E.g. path "/click" with appid=a and type=1 builds "/click?appid=a&type=1&", and the
			// trailing '&' is cut before writing. With empty params the cut removes the '?',
			// leaving "/click".
			StringBuilder record = new StringBuilder(path).append('?');
			for (Map.Entry<String, String> param : params.entrySet()) {
				record.append(param.getKey()).append('=').append(encode(param.getValue())).append('&');
			}
			OfflineDataStore store = new OfflineDataStore();
			store.open(context);
			store.writeData(record.substring(0, record.length() - 1));
			store.close();
			L.d("AdsMOGO SDK", "report stored offline:" + path);
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "store offline data err:" + e);
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// Null values are stored as empty, since URLEncoder.encode throws on null.
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
