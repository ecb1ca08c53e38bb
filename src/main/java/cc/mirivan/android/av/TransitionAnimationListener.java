/*
 * Attached to the incoming view's animation. When the animation starts, the outgoing view is
 * passed to scheduleSwitchTask for removal. When it ends, the layout is told through stopAnimating
 * that the transition is over.
 */
package cc.mirivan.android.av;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Listens to the incoming view's animation: the old view's removal is scheduled when it starts,
 * and the layout leaves its animating state when it ends.
 */
final class TransitionAnimationListener implements Animation.AnimationListener {
	private final AndroidLayout layout;
	private final ViewGroup last;

	TransitionAnimationListener(AndroidLayout layout, ViewGroup last) {
		this.layout = layout;
		this.last = last;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Null when there was no previous view, as with the first ad shown.
		if (last != null) {
			AndroidLayout.scheduleSwitchTask(layout, last);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		AndroidLayout.stopAnimating(layout);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
