package cc.mirivan.android.anim;

/**
 *
 * Receives the progress of a FlipAnimation.
 *
 */
public interface FlipListener {
	/**
	 * Called on every frame with the interpolated time (0 to 1) before the frame's transform is
	 * computed.
	 */
	public void onProgress(float value);
}
