/*
 * Static wrappers that pass each tag, message and optional Throwable straight to android.util.Log
 * at the matching level. d_developer also logs at debug level, so its lines show up alongside
 * those of d.
 */
package cc.mirivan.android.util;

import android.util.Log;

/**
 * SDK log calls, written through android.util.Log.
 */
public final class L {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * 开发者需要看到的信息
	 */
	public static void d_developer(String tag, String msg) {
		Log.d(tag, msg);
	}
}
