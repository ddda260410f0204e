package com.norvilix.mosaic;

import android.graphics.Rect;

/**
 * One saved mosaic area: its rect on the screen, its angle, and the centre and scale of the
 * selection image that drew it.
 */
public class MosaicPath {
	private Rect rect;
	private float mosaicAngle;
	private float centerX;
	private float centerY;
	private float scaleX;
	private float scaleY;

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public float getMosaicAngle() {
		return mosaicAngle;
	}

	public void setMosaicAngle(float mosaicAngle) {
		this.mosaicAngle = mosaicAngle;
	}

	public float getCenterX() {
		return centerX;
	}

	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}
}
