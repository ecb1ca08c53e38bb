/*
 * Records the package names installed on the device in a shared static set. getInstalledApps
 * builds a local set first, then swaps it in under the set's lock, so a reader that also locks
 * sees the old or the new list, not a half-filled one.
 */
package cc.mirivan.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the packages installed on the device.
 */
public class RepeatCheck {
	static final Set<String> installedApps = new HashSet<String>();

	public static void getInstalledApps(Context context) {
		Set<String> apps = new HashSet<String>();
		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			apps.add(info.packageName);
		}
		synchronized (installedApps) {
			installedApps.clear();
			installedApps.addAll(apps);
		}
	}
}
