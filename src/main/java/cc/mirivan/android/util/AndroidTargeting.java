/*
 * Static, process-wide targeting. Gender starts as UNKNOWN and the keyword set starts empty. The
 * getter returns the live set, so callers add keywords to it directly.
 */
package cc.mirivan.android.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Targeting that the SDK adapters pass on to the ad networks.
 */
public class AndroidTargeting {
	private static Gender gender = Gender.UNKNOWN;
	private static Set<String> keywordSet = new HashSet<String>();

	public static Gender getGender() {
		return gender;
	}

	public static Set<String> getKeywordSet() {
		return keywordSet;
	}
}
