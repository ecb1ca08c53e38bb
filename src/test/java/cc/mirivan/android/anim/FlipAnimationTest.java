/*
 * Drives FlipAnimation frame by frame and checks the angle, axis and depth it gives the camera and
 * where a corner point lands. FlatCamera is a Robolectric shadow that records the last rotate and
 * translate calls in static fields, which the test reads after each frame. Its matrix only scales
 * the turned axis by the cosine. frame runs one transformation and maps the corner (100, 80). flip
 * builds an animation that the asserts show folding onto (50, 40), starting at time zero.
 */
package cc.mirivan.android.anim;

import static org.junit.Assert.assertEquals;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Transformation;

import cc.mirivan.AdsTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * FlipAnimation's turn, frame by frame. Robolectric's Camera is native and does nothing, so a flat
 * camera of the test's own stands in: it remembers the turn and gives a matrix that shortens the
 * turned axis by the cosine of the angle.
 */
@Config(shadows = FlipAnimationTest.FlatCamera.class)
public class FlipAnimationTest extends AdsTestBase {

	@Implements(Camera.class)
	public static class FlatCamera {
		/**
		 * Static, so the test reads whatever the latest frame set; save resets them before each
		 * frame's calls.
		 */
		static String axis;
		static float angle;
		static float depth;

		@Implementation
		protected void save() { axis = "none"; angle = 0; depth = 0; }

		@Implementation
		protected void restore() { }

		@Implementation
		protected void translate(float x, float y, float z) { depth = z; }

		@Implementation
		protected void rotateX(float deg) { axis = "X"; angle = deg; }

		@Implementation
		protected void rotateY(float deg) { axis = "Y"; angle = deg; }

		@Implementation
		protected void getMatrix(Matrix matrix) {
			float cos = (float) Math.cos(Math.toRadians(angle));
			// rotateY shortens x and rotateX shortens y. At 90 degrees the cosine is about zero,
			// so the turned axis is flattened.
			matrix.setScale(axis.equals("Y") ? cos : 1, axis.equals("X") ? cos : 1);
		}
	}

	/** Runs the frame at the time and gives where the corner (100, 80) goes. */
	private static float[] frame(FlipAnimation flip, long ms) {
		Transformation t = new Transformation();
		// Fills t with the frame at ms after the start. The listener hears the interpolated
		// progress during this call.
		flip.getTransformation(ms, t);
		float[] point = { 100, 80 };
		t.getMatrix().mapPoints(point);
		return point;
	}

	private static FlipAnimation flip(boolean reverse, boolean aroundY, List<Float> heard) {
		FlipAnimation flip = new FlipAnimation(50, 40, reverse, aroundY);
		flip.setListener(heard::add);
		// Sizes the view as 100 by 80 in a 200 by 200 parent, so the point mapped in frame is the
		// view's far corner. setStartTime(0) makes each ms argument the elapsed time.
		flip.initialize(100, 80, 200, 200);
		flip.setStartTime(0);
		return flip;
	}

	@Test
	public void turnsEdgeOnHalfWayAroundThePivotAndBackReportingProgress() {
		List<Float> heard = new ArrayList<Float>();
		FlipAnimation y = flip(false, true, heard);

		float[] p = frame(y, 0);
		assertEquals(100, p[0], 1e-3);
		assertEquals(80, p[1], 1e-3);
		assertEquals(0, FlatCamera.angle, 1e-3);

		frame(y, 200);
		// The eased progress at a quarter of the time, so the expected angle follows the
		// interpolator rather than a straight -45.
		float quarter = new AccelerateDecelerateInterpolator().getInterpolation(0.25f);
		assertEquals(-180 * quarter, FlatCamera.angle, 1e-3);

		p = frame(y, 400);
		assertEquals("Y", FlatCamera.axis);
		assertEquals(-90, FlatCamera.angle, 1e-3);
		assertEquals("closest to the viewer half way", 155, FlatCamera.depth, 1e-3);
		assertEquals("edge-on: x folds onto the pivot", 50, p[0], 1e-3);
		assertEquals(80, p[1], 1e-3);

		p = frame(y, 800);
		assertEquals("a whole turn back", -360, FlatCamera.angle, 1e-3);
		assertEquals(0, FlatCamera.depth, 1e-3);
		assertEquals(100, p[0], 1e-3);
		// One progress value per frame, in call order: 0, the eased quarter, half, then the end.
		assertEquals(List.of(0f, quarter, 0.5f, 1f), heard);

		FlipAnimation x = flip(true, false, new ArrayList<Float>());
		frame(x, 200);
		assertEquals("reversed", 180 * quarter, FlatCamera.angle, 1e-3);
		p = frame(x, 400);
		assertEquals("X", FlatCamera.axis);
		assertEquals(90, FlatCamera.angle, 1e-3);
		assertEquals(100, p[0], 1e-3);
		assertEquals("edge-on: y folds onto the pivot", 40, p[1], 1e-3);
		frame(x, 800);
		assertEquals(0, FlatCamera.angle, 1e-3);
	}
}
