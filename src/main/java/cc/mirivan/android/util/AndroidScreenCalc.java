/*
 * Static readings from the context's display metrics: density, pixel size, orientation, and the
 * image size code sent with configuration requests.
 */
package cc.mirivan.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen readings from the display metrics.
 */
public class AndroidScreenCalc {

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int convertToScreenPixels(int dp, double density) {
		// Adds 0.5 before truncating, which rounds to the nearest pixel. E.g. 33 dp at density 1.5
		// is 49.5, plus 0.5 is 50.
		return (int) (dp * density + 0.5);
	}

	/**
	 * @return {width, height} in pixels
	 */
	public static int[] getWidthAndHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static boolean getScreenIsHorizontal(Context context) {
		int[] wh = getWidthAndHeight(context);
		// A square screen counts as not horizontal.
		return wh[0] > wh[1];
	}

	/**
	 * 请求图片尺寸：1 普通屏，2 高清屏，3 超高清屏
	 */
	public static int getPngSize(Context context) {
		double density = getDensity(context);
		// E.g. density 1.0 gives 1, 2.0 gives 2 and 3.0 gives 3. A density of exactly 1.5 already
		// gives 2, and exactly 2.5 gives 3.
		if (density < 1.5) {
			return 1;
		}
		return density < 2.5 ? 2 : 3;
	}
}
