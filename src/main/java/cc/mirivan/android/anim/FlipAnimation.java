package cc.mirivan.android.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 *
 * Animation that flips around the Y axis or the X axis.
 *
 */
public final class FlipAnimation extends Animation {
	
	/**
	 * Created in initialize, so applyTransformation relies on the framework having called
	 * initialize first.
	 */
	private Camera camera;
	
	private FlipListener listener;

    private boolean rotateAroundY = true;
	
	public final void setListener(FlipListener listener) {
		this.listener = listener;
	}

	private final float pivotX;
	private final float pivotY;
	private final boolean reverseDirection;

	/**
	 * A true last argument makes the flip turn with rotateY, around the vertical axis. A false one
	 * makes it turn with rotateX.
	 */
	public FlipAnimation(float pivotX, float pivotY, boolean reverse, boolean rotateAroundY) {
        this.rotateAroundY = rotateAroundY;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.reverseDirection = reverse;
		// Each flip lasts 800 ms unless setDuration is called again.
		setDuration(800);
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		// callback
		if (listener != null) listener.onProgress(interpolatedTime);

		// start angle
		float start = 0;

		// direction vector
		int direction = reverseDirection ? 1 : -1;

		// diff = 180, if we're past the half way point
		float diff = 180 * (interpolatedTime > 0.5 ? 1 : 0);

		// end angle
		float end = start + (180 * direction * interpolatedTime);

		// angle, turned back by half a turn past the half way point
		final float angle = end - diff;

		// distance to camera
		final float depthZ = 310 * (0.5f - Math.abs(interpolatedTime - 0.5f));

		// Each frame starts from the matrix the framework hands in. The camera output overwrites
		// it before the pivot translations are added.
		final Matrix matrix = transformation.getMatrix();

		// save/restore keeps this frame's translate and rotate from building up in the shared
		// Camera across frames.
		camera.save();
		camera.translate(0, 0, depthZ);
		if (this.rotateAroundY) {
			camera.rotateY(angle);
		} else {
			camera.rotateX(angle);
		}
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the pivot to the origin before the camera transform, and back after, makes the
		// flip turn around (pivotX, pivotY) instead of the view's top-left corner.
		matrix.preTranslate(-this.pivotX, -this.pivotY);
		matrix.postTranslate(this.pivotX, this.pivotY);
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// A fresh Camera on each initialize means re-initializing the animation starts from a
		// clean state.
		camera = new Camera();
	}
}
