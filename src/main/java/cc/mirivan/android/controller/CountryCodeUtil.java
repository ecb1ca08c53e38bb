/*
 * Returns an upper-case country code. It uses the SIM's ISO code, or the default locale's country
 * when that code is empty or cannot be read.
 */
package cc.mirivan.android.controller;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The device's country: the SIM's, else the locale's.
 */
public class CountryCodeUtil {

	public static String getCountryCode(Activity activity) {
		String code = null;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			code = tm.getSimCountryIso();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(code)) {
			code = Locale.getDefault().getCountry();
		}
		// Locale.US keeps the upper-casing independent of the device language.
		return code.toUpperCase(Locale.US);
	}
}
