/*
 * A static phone number for API ad requests, empty by default.
 */
package cc.mirivan.android.util;

/**
 * 手机号码，API广告请求参数
 */
public class AndroidPone {
	public static String PONE_NUM = "";
}
