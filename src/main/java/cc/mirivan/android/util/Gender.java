/*
 * Gender values for targeting; AndroidTargeting starts with UNKNOWN.
 */
package cc.mirivan.android.util;

public enum Gender {
	UNKNOWN, MALE, FEMALE
}
