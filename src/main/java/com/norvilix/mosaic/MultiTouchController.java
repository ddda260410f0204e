/*
 * Turns MotionEvents into changes of position, scale and angle for one object picked through
 * MultiTouchObjectCanvas. onTouchEvent copies each event into currPt and picks the object on
 * ACTION_DOWN. Whenever the finger count differs from the last anchor, anchor snapshots the
 * object's state and the finger geometry. On ACTION_MOVE, move builds the new state as deltas from
 * that snapshot and passes it to setPositionAndScale.
 */
package com.norvilix.mosaic;

import android.view.MotionEvent;

/**
 * Turns one- and two-finger touches into moves, scales and turns of the object under the first
 * finger. Each gesture starts from the object's state when the number of fingers last changed, so
 * adding or lifting a finger never makes the object jump.
 */
public class MultiTouchController<T> {

	/** The view whose objects are dragged. */
	public interface MultiTouchObjectCanvas<T> {
		/**
		 * A null result means this down starts no gesture, and later events are ignored until the
		 * next ACTION_DOWN.
		 */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		void selectObject(T obj, PointInfo touchPoint);

		/**
		 * Must fill the given holder, flags included, because move reads the update flags from
		 * this snapshot to decide which values may change.
		 */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);
	}

	private final MultiTouchObjectCanvas<T> objectCanvas;
	private final PointInfo currPt = new PointInfo();
	private final PositionAndScale startPosAndScale = new PositionAndScale();
	private final PositionAndScale newPosAndScale = new PositionAndScale();
	private T selectedObject;
	/**
	 * Finger count at the last anchor; an event with any other count re-anchors instead of moving.
	 */
	private int startNumPoints;
	/**
	 * The distance and angle values are written only with two or more fingers, and move reads them
	 * only in that case.
	 */
	private float startX, startY, startDist, startDistX, startDistY, startAngle;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	/** Returns whether a gesture on an object is in progress. */
	public boolean onTouchEvent(MotionEvent event) {
		// set drops a lifting finger, so on ACTION_POINTER_UP the count has already fallen and the
		// event re-anchors on the finger that is left.
		currPt.set(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			if (selectedObject != null) {
				objectCanvas.selectObject(selectedObject, currPt);
				anchor();
			}
		} else if (selectedObject != null) {
			// ACTION_UP leaves zero fingers in currPt, so isDown fails here and the object is
			// released.
			if (!currPt.isDown() || action == MotionEvent.ACTION_CANCEL) {
				selectedObject = null;
				objectCanvas.selectObject(null, currPt);
			} else if (currPt.getNumTouchPoints() != startNumPoints) {
				anchor();
			} else if (action == MotionEvent.ACTION_MOVE) {
				move();
			}
		}
		return selectedObject != null;
	}

	private void anchor() {
		objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
		startNumPoints = currPt.getNumTouchPoints();
		startX = currPt.getX();
		startY = currPt.getY();
		if (startNumPoints >= 2) {
			startDistX = currPt.getDistX();
			startDistY = currPt.getDistY();
			startDist = (float) Math.hypot(startDistX, startDistY);
			startAngle = currPt.getAngle();
		}
	}

	private void move() {
		PositionAndScale s = startPosAndScale;
		float scale = s.scale, scaleX = s.scaleX, scaleY = s.scaleY, angle = s.angle;
		if (startNumPoints >= 2) {
			float distX = currPt.getDistX(), distY = currPt.getDistY();
			if (s.updateScale && startDist > 0) {
				// Example: fingers at (190, 350) and (290, 450) that move to (90, 250) and (390,
				// 550) span 141.4 and then 424.3, so the scale triples. The midpoint stays at
				// (240, 400) and the angle at 45, so nothing else changes.
				scale = s.scale * (float) Math.hypot(distX, distY) / startDist;
			}
			if (s.updateScaleXY) {
				// A zero start spread on an axis, with the fingers level or one straight above the
				// other, keeps that scale as it was.
				if (startDistX > 0) {
					scaleX = s.scaleX * distX / startDistX;
				}
				if (startDistY > 0) {
					scaleY = s.scaleY * distY / startDistY;
				}
			}
			if (s.updateAngle) {
				angle = s.angle + currPt.getAngle() - startAngle;
			}
		}
		// The offset moves by how far the single finger, or the midpoint of two, has travelled
		// since the anchor.
		newPosAndScale.set(s.xOff + currPt.getX() - startX, s.yOff + currPt.getY() - startY,
				s.updateScale, scale, s.updateScaleXY, scaleX, scaleY, s.updateAngle, angle);
		objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currPt);
	}

	/** The fingers that are down; a finger being lifted no longer counts. */
	public static class PointInfo {
		private static final int MAX_POINTS = 10;
		private final float[] xs = new float[MAX_POINTS];
		private final float[] ys = new float[MAX_POINTS];
		private final float[] pressures = new float[MAX_POINTS];
		private int numPoints;

		void set(MotionEvent event) {
			int action = event.getActionMasked();
			// ACTION_UP and ACTION_POINTER_UP still list the lifting pointer, so its index is
			// skipped and the later pointers shift down to keep the arrays packed.
			int lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
					? event.getActionIndex() : -1;
			numPoints = 0;
			for (int i = 0; i < event.getPointerCount() && numPoints < MAX_POINTS; i++) {
				if (i != lifted) {
					xs[numPoints] = event.getX(i);
					ys[numPoints] = event.getY(i);
					pressures[numPoints] = event.getPressure(i);
					numPoints++;
				}
			}
		}

		public void set(PointInfo other) {
			numPoints = other.numPoints;
			System.arraycopy(other.xs, 0, xs, 0, numPoints);
			System.arraycopy(other.ys, 0, ys, 0, numPoints);
			System.arraycopy(other.pressures, 0, pressures, 0, numPoints);
		}

		public boolean isDown() {
			return numPoints > 0;
		}

		public int getNumTouchPoints() {
			return numPoints;
		}

		/**
		 * Returns the internal arrays; only the first getNumTouchPoints entries belong to the
		 * current event.
		 */
		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		/** The first finger, or the midpoint of the first two. */
		public float getX() {
			return numPoints >= 2 ? (xs[0] + xs[1]) / 2 : xs[0];
		}

		public float getY() {
			return numPoints >= 2 ? (ys[0] + ys[1]) / 2 : ys[0];
		}

		/**
		 * Absolute value, so only the spread counts and not which finger is further left; it has
		 * meaning only with two fingers.
		 */
		float getDistX() {
			return Math.abs(xs[1] - xs[0]);
		}

		float getDistY() {
			return Math.abs(ys[1] - ys[0]);
		}

		/** The angle in degrees of the line from the first finger to the second. */
		float getAngle() {
			// Screen y grows downward, so a second finger straight below the first gives 90;
			// results lie from -180 to 180.
			return (float) Math.toDegrees(Math.atan2(ys[1] - ys[0], xs[1] - xs[0]));
		}
	}

	/** An object's centre, scales and angle, with which of them a gesture may change. */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}
}
