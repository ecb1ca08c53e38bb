/*
 * Device readings for requests. Ids and the package name come from DeviceInfo, the IP address from
 * the network interfaces, and the SD card path from Environment.
 */
package cc.mirivan.android.util;

import android.content.Context;
import android.os.Environment;

import cc.mirivan.android.informationflow.util.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device readings used in the SDK's requests.
 */
public class GetUserInfo {

	public static String getDeviceID(Context context) {
		return DeviceInfo.getImei(context);
	}

	public static String getIDByMAC(Context context) {
		return DeviceInfo.getMacAddress(context);
	}

	/**
	 * The first IPv4 address that is not a loopback one, "" when there is none.
	 */
	public static String getIpAddress() {
		try {
			// Interfaces and addresses are scanned in the order the system lists them and the
			// first match wins, so with several networks the result depends on that order.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "getIpAddress err:" + e);
		}
		return "";
	}

	public static String getPackageName(Context context) {
		return DeviceInfo.getPackageName(context);
	}

	/**
	 * "" when no SD card is mounted.
	 */
	public static String getSDcardPath() {
		// Only the fully mounted state counts; read-only media also gives "".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}
}
