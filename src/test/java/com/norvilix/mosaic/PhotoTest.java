/*
 * Checks how a photo gets in: the camera capture, the album pick, and the question asked before a
 * new photo replaces one that has a mosaic area. Each test feeds activity results through
 * Robolectric's shadow. It then checks MosaicUtil.photoBitmap and the drawn screen against the
 * red, blue and green photo from photo().
 */
package com.norvilix.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class PhotoTest extends MosaicTestBase {

	@Test
	public void cameraPhotoIsHalvedTurnedUprightFittedAndCentred() throws Exception {
		start();
		press(activity.onexiangji);
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The activity names its own output file, and writing the test photo under that name
		// stands in for the camera.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(output.getPath());
		assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
		assertTrue(file.getName().matches("tmp_contact_\\d+\\.jpg"));
		// landscape 1600x600: halved to 800x300, turned to 300x800, left half on top
		photo(file.getName(), 1600, 600);
		// The result carries no data, so the photo must be read from the output file named in the
		// capture intent.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		idle();

		Bitmap shown = MosaicUtil.photoBitmap;
		assertEquals(480, shown.getWidth());
		assertEquals(800, shown.getHeight());
		// The turned 300x800 photo already fills the height, so it sits at x 90 to 390 on the
		// 480-wide bitmap. Both x 80 and x 400 stay transparent.
		assertEquals(0, Color.alpha(shown.getPixel(80, 400)));
		assertEquals(0, Color.alpha(shown.getPixel(400, 400)));
		assertColour(RED, shown.getPixel(240, 100));
		assertColour(BLUE, shown.getPixel(240, 700));
		assertColour(RED, screen().getPixel(240, 100));
		assertEquals(View.VISIBLE, activity.bottomthree.getVisibility());
		assertEquals(View.VISIBLE, activity.top.getVisibility());
		assertEquals(View.INVISIBLE, activity.bottomone.getVisibility());

		// MENU hides the bars and brings back the top bar with them, now that a photo is loaded
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.INVISIBLE, activity.top.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.VISIBLE, activity.top.getVisibility());

		press(activity.threexiangji);
		capture = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		idle();
		// A cancelled capture must leave the very same bitmap object in place.
		assertSame(shown, MosaicUtil.photoBitmap);
		assertEquals(View.VISIBLE, activity.bottomthree.getVisibility());

		// 2560x1920 turns to 960x1280 and fits the width: 480x640, 80 from the top
		press(activity.threexiangji);
		capture = shadowOf(activity).getNextStartedActivityForResult();
		photo(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).getName(),
				2560, 1920);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		// These checks run without idle, so the result is expected to be handled inside
		// receiveResult.
		assertEquals(0, Color.alpha(MosaicUtil.photoBitmap.getPixel(240, 60)));
		assertColour(RED, MosaicUtil.photoBitmap.getPixel(240, 100));
	}

	@Test
	public void albumPhotoLoadsAndPansAndZoomsCoveringTheScreen() throws Exception {
		start();
		// 960x1600 has the screen's 3:5 shape, so it fills 480x800 at half size. The green
		// square's 80-pixel half side becomes 40, spanning x 200 to 280.
		loadFromAlbum(photo("album.jpg", 960, 1600));
		Bitmap before = screen();
		assertColour(RED, before.getPixel(150, 400));
		assertColour(GREEN, before.getPixel(240, 400));
		assertColour(BLUE, before.getPixel(380, 400));
		assertEquals(View.VISIBLE, activity.bottomthree.getVisibility());

		// spread two fingers threefold about the centre: the green middle fills more of the screen
		View view = activity.photoSorter;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 190, 350));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 190, 350, 290, 450));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 250, 390, 550));
		// The spread from 141 to 424 pixels triples the scale about (240, 400), so the green
		// square now reaches from x 120 to 360 and covers x 150.
		assertColour(GREEN, screen().getPixel(150, 400));
		// lift one finger and drag the other right by 120: the photo's red left comes into view
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 90, 250, 390, 550));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 210, 250));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 210, 250));
		assertColour(RED, screen().getPixel(150, 400));
		// At three times its size the photo is 1440 wide around x 240, so its left edge is at
		// -480; the pan of 120 moves it to -360.
		assertEquals(-360f, PhotoSortrView.mImages.get(0).getMinX(), 1f);
		// a drag that would uncover the left edge is refused
		drag(240, 400, 700, 400);
		assertEquals(-360f, PhotoSortrView.mImages.get(0).getMinX(), 1f);

		// a 2:3 photo fits the width: 480x720, 40 from the top
		loadFromAlbum(photo("narrow.jpg", 700, 1050));
		Bitmap shown = MosaicUtil.photoBitmap;
		assertEquals(0, Color.alpha(shown.getPixel(240, 20)));
		assertColour(RED, shown.getPixel(100, 60));
		// an item that is no image keeps the photo and brings the bars back
		File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
		Files.write(text.toPath(), "no image".getBytes());
		// The text file decodes to no image.
		loadFromAlbum(text);
		assertSame(shown, MosaicUtil.photoBitmap);
		assertColour(RED, screen().getPixel(100, 60));
		assertEquals(View.VISIBLE, activity.bottomthree.getVisibility());
	}

	@Test
	public void replacingThePhotoDuringAMosaicAsksFirst() throws Exception {
		start();
		loadFromAlbum(photo("album.jpg", 960, 1600));
		press(activity.threemosaics);
		// Clears earlier intents so the null checks below see only what the dialog lets through.
		shadowOf(activity).clearNextStartedActivities();

		// With an area in progress, the album button shows a MyDialogClose instead of starting the
		// picker.
		press(activity.threeduqu);
		MyDialogClose ask = (MyDialogClose) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		press(ask.exitcancel);
		assertFalse(ask.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(MosaicUtil.mosaicsMore);

		press(activity.threexiangji);
		ask = (MyDialogClose) ShadowDialog.getLatestDialog();
		press(ask.exitok);
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// Confirming starts the capture and ends the mosaic in progress.
		assertFalse(MosaicUtil.mosaicsMore);
	}
}
