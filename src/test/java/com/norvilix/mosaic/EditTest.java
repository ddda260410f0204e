package com.norvilix.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * On the album photo the red left half meets the blue right half at x = 240. A mosaic cell that
 * starts left of that line is red all through, so pixelation shows as red right of the line.
 */
public class EditTest extends MosaicTestBase {

	private void startWithPhoto() throws Exception {
		start();
		loadFromAlbum(photo("album.jpg", 960, 1600));
	}

	@Test
	public void mosaicButtonPixelatesACentredFrameThatMovesResizesAndAddsMore() throws Exception {
		startWithPhoto();
		press(activity.threemosaics);
		assertEquals(25, MosaicUtil.mosaicCellsize);
		Bitmap shown = screen();
		assertEquals(new Rect(165, 325, 315, 475), MosaicUtil.mosaicsrect);
		// the cell from 225 to 250 takes the red of its corner; the same columns outside stay blue
		assertColour(RED, shown.getPixel(245, 340));
		assertEquals(shown.getPixel(226, 351), shown.getPixel(249, 374));
		assertColour(BLUE, shown.getPixel(245, 300));
		assertColour(BLUE, shown.getPixel(245, 500));

		// drag the frame up by 150: now the area above is pixelated and the old place is not
		drag(240, 400, 240, 250);
		shown = screen();
		assertColour(RED, shown.getPixel(245, 190));
		assertColour(BLUE, shown.getPixel(245, 340));

		// a two-finger spread doubles the frame
		pinch(new float[] { 215, 225, 265, 275 }, new float[] { 190, 200, 290, 300 });
		screen();
		assertEquals(300, MosaicUtil.mosaicsrect.width());
		assertEquals(300, MosaicUtil.mosaicsrect.height());

		// a second press keeps the first area and starts a new one in the middle
		press(activity.threemosaics);
		assertEquals(1, MosaicUtil.mosaicsPath.size());
		shown = screen();
		assertColour(RED, shown.getPixel(245, 140));
		assertColour(RED, shown.getPixel(245, 460));
		assertColour(BLUE, shown.getPixel(245, 700));
	}

	@Test
	public void cellSizeFollowsTheSeekBarAndThePlusAndMinusButtons() throws Exception {
		startWithPhoto();
		press(activity.threemosaics);
		SeekBar bar = activity.photomosaicsizeSeekBar;
		bar.setProgress(21);
		activity.photomosaicsizeSeekBarListener.onStopTrackingTouch(bar);
		assertEquals(10, MosaicUtil.mosaicCellsize);
		// with cells of 10 the cell from 240 to 250 is blue again
		assertColour(BLUE, screen().getPixel(245, 340));

		activity.plus.performClick();
		assertEquals(11, MosaicUtil.mosaicCellsize);
		assertEquals(22, bar.getProgress());
		activity.minus.performClick();
		activity.minus.performClick();
		assertEquals(9, MosaicUtil.mosaicCellsize);
		assertEquals(18, bar.getProgress());
	}

	@Test
	public void leftAndRightTurnTheAreaBy5Degrees() throws Exception {
		startWithPhoto();
		press(activity.threemosaics);
		press(activity.angleleft);
		assertEquals(-5f, MosaicUtil.mosaicAngle, 0f);
		for (int i = 0; i < 10; i++) {
			press(activity.angleright);
		}
		assertEquals(45f, MosaicUtil.mosaicAngle, 0f);
		// turned by 45 degrees, the area reaches above its unturned top edge
		Bitmap shown = screen();
		assertColour(RED, shown.getPixel(245, 310));
		assertColour(BLUE, shown.getPixel(310, 340));
	}

	@Test
	public void backUndoesAreasThenThePhotoThenAsksToExit() throws Exception {
		startWithPhoto();
		press(activity.threemosaics);
		screen();
		drag(240, 400, 240, 250);
		screen();
		press(activity.threemosaics);
		screen();

		back();
		assertTrue(MosaicUtil.mosaicsMore);
		assertTrue(MosaicUtil.mosaicsPath.isEmpty());
		Bitmap shown = screen();
		assertColour(RED, shown.getPixel(245, 190));
		assertColour(BLUE, shown.getPixel(245, 460));

		back();
		assertFalse(MosaicUtil.mosaicsMore);
		assertColour(BLUE, screen().getPixel(245, 190));
		assertEquals(View.VISIBLE, activity.bottomthree.getVisibility());

		back();
		assertEquals(0xff546e7a, screen().getPixel(240, 400));
		assertEquals(View.VISIBLE, activity.bottomone.getVisibility());

		back();
		MyDialogClose exit = (MyDialogClose) ShadowDialog.getLatestDialog();
		press(exit.exitcancel);
		assertFalse(exit.isShowing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		back();
		exit = (MyDialogClose) ShadowDialog.getLatestDialog();
		press(exit.exitok);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(activity.isFinishing());
	}

	private void back() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
	}
}
