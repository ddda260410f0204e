package com.norvilix.mosaic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Starts Mosaic as the launcher does and drives it through its own views. */
@RunWith(RobolectricTestRunner.class)
public abstract class MosaicTestBase {
	static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN;

	Mosaic activity;

	/** PhotoSortrView.mImages and MosaicUtil are static: each test starts from the app's first state. */
	@Before
	public void resetStaticState() {
		PhotoSortrView.mImages.clear();
		MosaicUtil.photoFromCamera = false;
		MosaicUtil.mosaicsMore = false;
		MosaicUtil.mosaicsClick = false;
		MosaicUtil.mosaicsPath = new ArrayList<MosaicPath>();
		MosaicUtil.mosaicsrect = null;
		MosaicUtil.mosaicAngle = 0f;
		MosaicUtil.angleANDCallsize = false;
		MosaicUtil.bottomResult = false;
		MosaicUtil.boophotoFirst = false;
		MosaicUtil.booPhotoExit = true;
	}

	/** Ends the bar thread of the test's activity before the next test starts its own. */
	@After
	public void stopBarThread() throws InterruptedException {
		MosaicUtil.booThread = false;
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().equals(Mosaic.myThread.class.getName())));
	}

	/** Runs the main looper until the state holds, for 10 s at most; the caller asserts it. */
	static void waitFor(BooleanSupplier state) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!state.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			idle();
		}
	}

	Mosaic start() {
		activity = Robolectric.buildActivity(Mosaic.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pressed and lifted on a button. */
	static void press(View v) {
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
		idle();
	}

	/** A touch event with one finger per x, y pair; the last finger is the one that acts. */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger from (x0, y0) to (x1, y1) on the photo. */
	void drag(float x0, float y0, float x1, float y1) {
		View v = activity.photoSorter;
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x1, y1));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
	}

	/** Two fingers put down at from[] and moved to to[] (x0, y0, x1, y1). */
	void pinch(float[] from, float[] to) {
		View v = activity.photoSorter;
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, from[0], from[1]));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, from));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, to));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, to));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, to[0], to[1]));
	}

	/** What PhotoSortrView shows on its 480x800 area. */
	Bitmap screen() {
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		activity.photoSorter.draw(new Canvas(b));
		return b;
	}

	/**
	 * A JPEG photo in external storage: red on the left half, blue on the right, and a green
	 * square of a sixth of the width in the middle.
	 */
	static File photo(String name, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(RED);
		Paint p = new Paint();
		p.setColor(BLUE);
		c.drawRect(w / 2, 0, w, h, p);
		p.setColor(GREEN);
		c.drawRect(w / 2 - w / 12, h / 2 - w / 12, w / 2 + w / 12, h / 2 + w / 12, p);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return f;
	}

	/** The album button, then the album hands back the photo. */
	void loadFromAlbum(File f) {
		press(activity.oneduqu.getVisibility() == View.VISIBLE ? activity.oneduqu : activity.threeduqu);
		IntentForResult picked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picked.intent.getAction());
		assertEquals("image/*", picked.intent.getType());
		shadowOf(activity).receiveResult(picked.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
		idle();
		screen();
	}

	/** Asserts that a pixel is, within JPEG's error, the given colour. */
	static void assertColour(int expected, int actual) {
		int d = Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		if (d > 90 || Color.alpha(actual) < 250) {
			throw new AssertionError(String.format("expected #%08x, was #%08x", expected, actual));
		}
	}
}
