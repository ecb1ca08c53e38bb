/*
 * Draws an orange stroked frame and, over its top edge, a white line that grows leftward from the
 * right corner as the dialog's close delay runs out, so the orange part of that edge shrinks. The
 * clock starts at the first draw, and the view redraws itself every 100 ms until the time is up.
 */
package cc.mirivan.android.av;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/**
 * A frame round the ad whose top edge shrinks as the close delay runs out.
 */
final class AdCountdownView extends View {
	private final ShowFullScreenDialog dialog;
	private final Paint paint = new Paint();
	/**
	 * 0 until the first onDraw, so the countdown starts when the view is first drawn, not when it
	 * is built.
	 */
	private long startTime = 0;

	AdCountdownView(ShowFullScreenDialog dialog, Context context, int width, int height) {
		super(context);
		this.dialog = dialog;
		paint.setColor(Color.rgb(255, 140, 0));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (startTime == 0) {
			startTime = SystemClock.uptimeMillis();
		}
		float left = 1;
		// A closeDelay of 0 or less leaves left at 1: the frame stays whole and keeps redrawing.
		if (dialog.closeDelay > 0) {
			// Fraction of the delay still left, clamped at 0. With closeDelay 5000 and 2000 ms
			// gone, left is 0.6 and the white run covers the right 40% of the top edge.
			left = Math.max(0, 1 - (SystemClock.uptimeMillis() - startTime) / (float) dialog.closeDelay);
		}
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(3, 3, w - 3, h - 3, paint);
		// The shared paint's colour is switched for the line and then set back, so the next frame
		// starts orange.
		paint.setColor(Color.WHITE);
		canvas.drawLine(3 + (w - 6) * left, 3, w - 3, 3, paint);
		paint.setColor(Color.rgb(255, 140, 0));
		if (left > 0) {
			postInvalidateDelayed(100);
		}
	}
}
