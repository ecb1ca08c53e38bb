/*
 * Builds a RelativeLayout that holds AndroidLayout's shared close button. The button is created
 * once, with closeDrawable as its background, and stored back in layout.closeButton. Later layers
 * reuse it after detaching it from its old parent.
 */
package cc.mirivan.android.av;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The close button's layer when the ad's size is not known: the button sits at the right, centred
 * vertically. current and superView are accepted but not used; pushSubView places this layer.
 */
final class CloseButtonLayout extends RelativeLayout {

	CloseButtonLayout(AndroidLayout layout, Context context, ViewGroup current,
			Activity activity, RelativeLayout superView) {
		super(context);
		Button closeButton = layout.closeButton;
		if (closeButton == null) {
			closeButton = new Button(activity);
			closeButton.setBackgroundDrawable(layout.closeDrawable);
			layout.closeButton = closeButton;
		} else {
			// 按钮只能有一个父视图
			ViewParent parent = closeButton.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(closeButton);
			}
		}
		int width = LayoutParams.WRAP_CONTENT;
		int height = LayoutParams.WRAP_CONTENT;
		// The button takes the drawable's bitmap size in pixels, so a 48x48 bitmap gives a 48x48
		// button; without a bitmap it wraps its content.
		Bitmap bitmap = layout.closeDrawable == null ? null : layout.closeDrawable.getBitmap();
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		addView(closeButton, params);
	}
}
