/*
 * Clears the house ad cache, then clears the installed-app set while holding that set's own lock.
 */
package cc.mirivan.android.util;

/**
 * Empties the caches of the util classes.
 */
public class CacheCleaner {
	public static void clean() {
		AdCache.clear();
		synchronized (RepeatCheck.installedApps) {
			RepeatCheck.installedApps.clear();
		}
	}
}
