/*
 * Gathers device and app facts as strings: CPU and memory read by running cat on /proc files, a
 * padded id built from the device id and Wi-Fi MAC, network type, SIM operator, package version
 * and screen size. Values that cost a command run or a package lookup are kept in static fields,
 * so later calls return the stored string. The command runner is shared by the CPU and memory
 * readers; it catches its own exceptions and returns whatever output it read.
 */
package cc.mirivan.android.informationflow.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import cc.mirivan.android.util.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class DeviceInfo {
  /**
   * Static caches shared by all callers in the process; null (or -1 for the version code) means
   * not yet computed, and each getter fills its field on first use.
   */
  private static String cachedVersionName;
  private static String cachedPackageName;
  private static int cachedVersionCode = -1;
  private static String cachedScreenSize;
  private static String cachedCpuInfo;
  private static String cachedMemoryInfo;

  // Builds "&cc=<processor count>&cm=<BogoMIPS>" from /proc/cpuinfo
  public static synchronized String getCpuInfo()
  {
    // Only a completed parse fills the cache; while it stays null, the next call runs the command
    // again.
    if (cachedCpuInfo == null) {
      try {
        String[] infos = runCommand(new String[] { "/system/bin/cat", "/proc/cpuinfo" }, "/system/bin/").split("\n");

        String cm = "";
        String cc = "0";
        for (int i = 0; i < infos.length; i++) {
          String line = infos[i];

          // Example: "processor\t: 3" splits into key "processor" and value "3"; a line without
          // that separator gives a single item and matches neither key.
          String[] item = line.split("\t: ");
          if (item[0].equals("processor")) {
            // Later processor lines overwrite earlier ones, so cc ends as the last index listed.
            cc = item[1];
          }

          if (item[0].equals("BogoMIPS")) {
            cm = item[1];
          }
        }

        // The last index plus one is the count, e.g. a last line "processor\t: 3" yields "4"; with
        // no processor line cc stays "0" and becomes "1".
        cc = String.valueOf(Integer.parseInt(cc) + 1);

        // With no BogoMIPS line cm stays empty, giving for example "&cc=4&cm=".
        cachedCpuInfo = "&cc=" + cc + "&cm=" + cm;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return cachedCpuInfo;
  }

  // Device id padded to 15 chars, then the MAC without colons, padded to 32 chars in total
  public static String getImei(Context context)
  {
    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

    StringBuffer imei = new StringBuffer();
    try
    {
      // Without the permission, the id part is made of zeros only.
      if (context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
      {
        // A null device id is appended as "null" and padded to "null00000000000". The final
        // replace then turns it into 15 zeros. A platform that refuses the id leaves zeros too.
        try {
          imei.append(telephonyManager.getDeviceId());
        } catch (SecurityException e) {
        }
      }

      // A short id is padded with zeros to 15 characters; a longer id is kept whole, not cut.
      while (imei.length() < 15)
      {
        imei.append("0");
      }

      // Worked case: id "123456789012345" and MAC "aa:bb:cc:dd:ee:ff" give
      // "123456789012345:aabbccddeeff:" (29 characters), and the loop below adds three zeros to
      // reach 32.
      imei.append(":");
      String mac = getMacAddress(context);
      // getMacAddress returns an empty string rather than null, so an unknown MAC becomes twelve
      // zeros here.
      imei.append(!TextUtils.isEmpty(mac) ? mac.replace(":", "") : "000000000000");
      imei.append(":");
      while (imei.length() < 32)
        imei.append("0");
    }
    catch (Exception e)
    {
      // On any failure the partly built string is still returned, after the same null replacement.
      e.printStackTrace();
      L.w("AdsMOGO SDK", "Failed to take mac as IMEI");
    }
    return imei.toString().replace("null", "0000");
  }

  /**
   * Runs the command with stderr merged into stdout and concatenates the output read in 1024-byte
   * chunks, each decoded with the platform default charset. Exceptions are logged here, so callers
   * get an empty or partial string rather than an IOException; being static synchronized, only one
   * command runs at a time.
   */
  private static synchronized String runCommand(String[] command, String workDirectory) throws IOException
  {
    String result = "";
    try {
      ProcessBuilder builder = new ProcessBuilder(command);
      if (workDirectory != null) {
        // A null directory leaves the process's current working directory in effect.
        builder.directory(new File(workDirectory));
      }

      builder.redirectErrorStream(true);

      Process process = builder.start();

      InputStream in = process.getInputStream();
      byte[] re = new byte[1024];
      int count;
      while ((count = in.read(re)) != -1) {
        result = result + new String(re, 0, count);
      }
      if (in != null)
        in.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Returns the Wi-Fi MAC or an empty string, never null: a thrown exception and a null or empty
   * address both end in the empty-string branch below.
   */
  public static String getMacAddress(Context context) {
    String mac = null;
    try {
      WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
      WifiInfo info = wifi.getConnectionInfo();
      String macAddress = info.getMacAddress();
      if (macAddress != null)
        mac = macAddress;
    }
    catch (Exception e) {
      L.i("AdsMOGO SDK", "Could not read MAC, forget to include ACCESS_WIFI_STATE permission?", e);
    }

    if (TextUtils.isEmpty(mac)) {
      L.d("AdsMOGO SDK", "MAC is null");
      mac = "";
    }

    return mac;
  }

  // "0" = no network, "1" = mobile, "2" = wifi, otherwise the type name
  public static String getNetworkType(Context context) {
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo ni = cm.getActiveNetworkInfo();
    if (ni != null) {
      String typeName = ni.getTypeName();
      if (typeName.equalsIgnoreCase("mobile")) {
        return "1";
      }if (typeName.equalsIgnoreCase("wifi")) {
        return "2";
      }
      // Types other than mobile and wifi come back as the raw type name, so callers may get a
      // non-digit string.
      return typeName;
    }

    return "0";
  }

  // "0" = no network, "1" = wifi, "2" = mobile, otherwise the type name
  public static String getNetworkTypeReversed(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo ni = cm.getActiveNetworkInfo();
    if (ni != null) {
      String typeName = ni.getTypeName();
      if (typeName.equalsIgnoreCase("mobile")) {
        return "2";
      }
      if (typeName.equalsIgnoreCase("wifi")) {
        return "1";
      }
      return typeName;
    }

    return "0";
  }

  public static String getSimOperator(Context context)
  {
    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    String simOperatorName = "";
    try
    {
      // getDeclaredMethod sees only methods declared on the runtime class itself; any failure, or
      // a null or empty result, falls back to "00000".
      Method getSimOperator = tm.getClass().getDeclaredMethod("getSimOperator");
      simOperatorName = (String)getSimOperator.invoke(tm);
    }
    catch (Exception e) {
    }
    if ((simOperatorName == null) || (simOperatorName.equals(""))) {
      simOperatorName = "00000";
    }
    return simOperatorName;
  }

  // Total memory as read from the first line of /proc/meminfo
  public static synchronized String getMemoryTotal(Context context) {
    // The cache is set only when parsing succeeds, so a failure is logged and retried on the next
    // call.
    if (cachedMemoryInfo == null)
    {
      ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memory_info = new ActivityManager.MemoryInfo();
      manager.getMemoryInfo(memory_info);
      try
      {
        String[] mem_infos = runCommand(new String[] { "/system/bin/cat", "/proc/meminfo" }, "/system/bin/").split("\n");

        // Example: "MemTotal:        3809448 kB" splits at the colon to "        3809448 kB",
        // loses tabs and spaces and is lowercased to "3809448kb".
        cachedMemoryInfo = mem_infos[0].split(":")[1].replace("\t", "").replace(" ", "").toLowerCase();
      } catch (Exception e) {
        L.i("fetch_process_info", "ex=" + e.toString());
      }
    }

    return cachedMemoryInfo;
  }

  public static String getPackageName(Context context)
  {
    // The first package name seen is kept for the process and returned even when a different
    // context is passed later.
    String result = cachedPackageName == null ? context.getPackageName() : cachedPackageName;
    cachedPackageName = result;
    return result;
  }

  public static String getVersionName(Context context) {
    if (cachedVersionName == null)
      try {
        // Spaces are escaped, e.g. "2.1 beta" becomes "2.1%20beta"; a package the package manager
        // can't find caches "1.0".
        cachedVersionName = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionName.replace(" ", "%20");
      }
      catch (PackageManager.NameNotFoundException e)
      {
        cachedVersionName = "1.0";
      }
    return cachedVersionName;
  }

  public static int getVersionCode(Context context) {
    // After the first call the real code, or 1 on lookup failure, is cached and -1 never returns.
    if (cachedVersionCode == -1)
      try {
        cachedVersionCode = context.getPackageManager().getPackageInfo(getPackageName(context), 0).versionCode;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        cachedVersionCode = 1;
      }
    return cachedVersionCode;
  }

  // "<smaller>*<larger>" screen dimension
  public static String getScreenSize(Context context) {
    if (cachedScreenSize == null) {
      WindowManager winManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

      // Measured once from the default display, so the cached value stays the same after rotation;
      // 1920 by 1080 and 1080 by 1920 both give "1080*1920".
      int widthPixels = winManager.getDefaultDisplay().getWidth();
      int heightPixels = winManager.getDefaultDisplay().getHeight();

      cachedScreenSize = widthPixels < heightPixels ? widthPixels + "*" + heightPixels : heightPixels + "*" + widthPixels;
    }

    return cachedScreenSize;
  }
}
