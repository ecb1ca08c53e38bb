/*
 * Drives DeviceInfo's readers against Robolectric's shadow services: each test sets a device id,
 * MAC, network, SIM operator, package version or screen qualifiers, then reads them back through
 * DeviceInfo. The reset runs before and after every test because the cached values are static and
 * would otherwise carry into the next test or test class; tests that must read a value twice also
 * call it midway.
 */
package cc.mirivan.android.informationflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cc.mirivan.AdsTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * DeviceInfo's readings on Robolectric's device. Its caches are static, so each test starts and
 * ends with them cleared.
 */
public class DeviceInfoTest extends AdsTestBase {
	private Application app;

	@Before
	@After
	public void clearCaches() {
		app = RuntimeEnvironment.getApplication();
		for (String field : new String[] { "cachedVersionName", "cachedPackageName", "cachedScreenSize",
				"cachedCpuInfo", "cachedMemoryInfo" }) {
			ReflectionHelpers.setStaticField(DeviceInfo.class, field, null);
		}
		// cachedVersionCode is an int and gets -1, after which getVersionCode reads the package
		// again, as the version test relies on.
		ReflectionHelpers.setStaticField(DeviceInfo.class, "cachedVersionCode", -1);
	}

	/**
	 * The WifiInfo is the connection that getMacAddress reads; a null MAC gives a connection with
	 * no address, which the IMEI test uses for its empty case.
	 */
	private void setMac(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) app.getSystemService("wifi")).setConnectionInfo(info);
	}

	@Test
	public void imeiJoinsTheDeviceIdAndTheMacPaddedTo32() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService("phone");
		shadowOf(phone).setDeviceId("35693803564");
		setMac("aa:bb:cc:dd:ee:0f");
		assertEquals("aa:bb:cc:dd:ee:0f", DeviceInfo.getMacAddress(app));
		// Example: the 11-digit id gets four zeros to fill 15 places, the MAC loses its colons to
		// make 12, and 000 ends it in every case here, so 15 + 1 + 12 + 1 + 3 = 32 characters.
		assertEquals("356938035640000:aabbccddee0f:000", DeviceInfo.getImei(app));

		// Robolectric grants every permission in the manifest to the app's own package, whatever
		// the ShadowApplication says, so the permission is taken out of the package instead.
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		own.requestedPermissions = new String[0];
		own.requestedPermissionsFlags = new int[0];
		// Without the phone permission the device id part falls to 15 zeros while the MAC part is
		// still read.
		assertEquals("000000000000000:aabbccddee0f:000", DeviceInfo.getImei(app));

		setMac(null);
		assertEquals("", DeviceInfo.getMacAddress(app));
		// A MAC of null reads as the empty string, and the IMEI then holds 12 zeros in its place.
		assertEquals("000000000000000:000000000000:000", DeviceInfo.getImei(app));
	}

	@Test
	public void networkTypesInBothOrders() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService("connectivity");
		// Each row is the type name set on the network, then the expected getNetworkType and
		// getNetworkTypeReversed results: mobile and WIFI swap codes between the two, any other
		// name comes back unchanged, and the name doubles as the assertion message naming the
		// failing row.
		String[][] cases = { { "mobile", "1", "2" }, { "WIFI", "2", "1" }, { "ETHERNET", "ETHERNET", "ETHERNET" } };
		for (String[] c : cases) {
			NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 0, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(ni, "mTypeName", c[0]);
			shadowOf(cm).setActiveNetworkInfo(ni);
			assertEquals(c[0], c[1], DeviceInfo.getNetworkType(app));
			assertEquals(c[0], c[2], DeviceInfo.getNetworkTypeReversed(app));
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("0", DeviceInfo.getNetworkType(app));
		assertEquals("0", DeviceInfo.getNetworkTypeReversed(app));
	}

	@Test
	public void simOperatorFallsBackToZeros() {
		assertEquals("00000", DeviceInfo.getSimOperator(app));
		shadowOf((TelephonyManager) app.getSystemService("phone")).setSimOperator("46001");
		assertEquals("46001", DeviceInfo.getSimOperator(app));
	}

	@Test
	public void versionIsEscapedCachedAndFallsBackForAnUnknownPackage() {
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("cc.mirivan");
		own.versionName = "2.0 beta 1";
		own.versionCode = 7;
		assertEquals("cc.mirivan", DeviceInfo.getPackageName(app));
		assertEquals("2.0%20beta%201", DeviceInfo.getVersionName(app));
		assertEquals(7, DeviceInfo.getVersionCode(app));
		own.versionName = "3.0";
		own.versionCode = 8;
		// The new 3.0 and 8 are not seen because name and code are served from the caches filled
		// by the first reads.
		assertEquals("2.0%20beta%201", DeviceInfo.getVersionName(app));
		assertEquals(7, DeviceInfo.getVersionCode(app));

		clearCaches();
		// A cached package name that no package has makes the version lookup fail, which yields
		// the 1.0 and 1 defaults.
		ReflectionHelpers.setStaticField(DeviceInfo.class, "cachedPackageName", "no.such.app");
		assertEquals("the first package name seen is kept", "no.such.app", DeviceInfo.getPackageName(app));
		assertEquals("1.0", DeviceInfo.getVersionName(app));
		assertEquals(1, DeviceInfo.getVersionCode(app));
	}

	@Test
	public void screenSizeIsSmallerTimesLargerInEitherOrientation() {
		// At mdpi 400 by 700 dp is 400 by 700 pixels; the landscape run gives the same string
		// because the smaller side is written first, and the cache reset between makes it measure
		// again.
		RuntimeEnvironment.setQualifiers("w400dp-h700dp-port-mdpi");
		String portrait = DeviceInfo.getScreenSize(app);
		clearCaches();
		RuntimeEnvironment.setQualifiers("w700dp-h400dp-land-mdpi");
		assertEquals(portrait, DeviceInfo.getScreenSize(app));
		assertEquals("400*700", portrait);
	}

	@Test
	public void cpuAndMemoryDegradeWhenTheCommandCannotRun() {
		assertEquals("&cc=1&cm=", DeviceInfo.getCpuInfo());
		assertNull(DeviceInfo.getMemoryTotal(app));
	}
}
