package cc.mirivan.android.util;

/**
 * SDK-wide state.
 */
public class AndroidUtil {
	/**
	 * "0" when UpdateService and CountService are both in the manifest, "1" otherwise. The
	 * request and click reports send it.
	 */
	public static String cpaServiceFlag = "1";
}
