/*
 * Checks the save dialog opened from threesave. It covers saving under a typed name as
 * mosaic/<name>.jpg in external storage, and refusing a taken or empty name. It also covers
 * mailing a saved copy and reloading it on return, saving a turned area on a zoomed photo, and the
 * static image helpers. Most pixel checks rely on the one area that openSaveDialog places in the
 * middle.
 */
package com.norvilix.mosaic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The album photo with one mosaic area in the middle, where red pixelates over blue at x = 245. */
public class SaveTest extends MosaicTestBase {

	/**
	 * The view is drawn once between placing the area and pressing save.
	 */
	private MyDialog openSaveDialog() throws Exception {
		start();
		loadFromAlbum(photo("album.jpg", 960, 1600));
		press(activity.threemosaics);
		screen();
		press(activity.threesave);
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	private static File saved(String name) {
		return new File(Environment.getExternalStorageDirectory(), "mosaic/" + name + ".jpg");
	}

	@Test
	public void saveWritesTheMosaicJpegAndShowsIt() throws Exception {
		// Read before the dialog opens, to match the day part of the default file name.
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		MyDialog dialog = openSaveDialog();
		assertTrue(dialog.getSavefilename().getText().toString().matches("Camera_" + day + "_\\d+"));
		dialog.getSavefilename().setText("mine");
		press(dialog.saveButton);

		assertFalse(dialog.isShowing());
		// The saved file is checked at the same pixels as the screen: red inside the area and blue
		// above it.
		Bitmap file = BitmapFactory.decodeFile(saved("mine").getPath());
		assertColour(RED, file.getPixel(245, 340));
		assertColour(BLUE, file.getPixel(245, 300));
		assertEquals("mine.jpg" + activity.getString(R.string.saveFile), ShadowToast.getTextOfLatestToast());
		// After saving, the photo flag is set and no mosaic is in progress, while the area stays
		// drawn.
		assertTrue(MosaicUtil.operatePhotoOrFrame);
		assertFalse(MosaicUtil.mosaicsMore);
		assertColour(RED, screen().getPixel(245, 340));
	}

	@Test
	public void anExistingOrEmptyNameKeepsTheDialogOpen() throws Exception {
		MyDialog dialog = openSaveDialog();
		// The mosaic folder may not exist yet; the taken file must really exist for the name check
		// to refuse it.
		saved("taken").getParentFile().mkdirs();
		assertTrue(saved("taken").createNewFile());
		dialog.getSavefilename().setText("taken");
		press(dialog.saveButton);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.newFile), ShadowToast.getTextOfLatestToast());

		// Clicking the name field empties it, which sets up the empty-name case.
		dialog.getSavefilename().performClick();
		assertEquals("", dialog.getSavefilename().getText().toString());
		press(dialog.saveButton);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.newFileNameNull), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mailSavesACopySendsItAndReloadsItOnReturn() throws Exception {
		MyDialog dialog = openSaveDialog();
		dialog.getSavefilename().setText("mailed");
		press(dialog.emailButton);

		File file = saved("mailed");
		assertColour(RED, BitmapFactory.decodeFile(file.getPath()).getPixel(245, 340));
		// While the mail is out, the flag is cleared and photoAfterOperation holds the photo
		// without the area, which is blue at the same pixel.
		assertFalse(MosaicUtil.operatePhotoOrFrame);
		assertColour(BLUE, MosaicUtil.photoAfterOperation.getPixel(245, 340));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose stream is the saved file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Even a cancelled result restores the flag and shows the saved photo, area included, with
		// bar three.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(MosaicUtil.operatePhotoOrFrame);
		assertColour(RED, screen().getPixel(245, 340));
		assertEquals(View.VISIBLE, activity.bottomthree.getVisibility());

		// the reloaded photo takes a new area and saves
		press(activity.threemosaics);
		screen();
		press(activity.threesave);
		dialog = (MyDialog) ShadowDialog.getLatestDialog();
		dialog.getSavefilename().setText("again");
		press(dialog.saveButton);
		assertEquals("again.jpg" + activity.getString(R.string.saveFile), ShadowToast.getTextOfLatestToast());
		assertTrue(saved("again").exists());
	}

	@Test
	public void aTurnedAreaOnAZoomedPhotoSavesWhereItShows() throws Exception {
		start();
		loadFromAlbum(photo("album.jpg", 960, 1600));
		// zoom twice about the middle, then drag down by 200: the middle shows photo (240, 300)
		pinch(new float[] { 190, 350, 290, 450 }, new float[] { 140, 300, 340, 500 });
		drag(240, 400, 240, 600);
		screen();
		press(activity.threemosaics);
		// Nine presses of five degrees each give 45.
		for (int i = 0; i < 9; i++) {
			press(activity.angleright);
		}
		// the area, turned by 45 degrees about that point, pixelates red over the blue beside it
		assertColour(RED, screen().getPixel(245, 400));
		press(activity.threesave);
		MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
		dialog.getSavefilename().setText("turned");
		press(dialog.saveButton);
		// The file holds the unzoomed photo, so the area is found near photo (240, 300) and not at
		// its place on the screen.
		assertColour(RED, BitmapFactory.decodeFile(saved("turned").getPath()).getPixel(245, 300));
	}

	@Test
	public void imageHelpersReadSizesAndDecodeScaledDown() throws Exception {
		start();
		File jpeg = photo("helper.jpg", 300, 200);
		// getImageWH gives width and height from a stream or a path, and -1 for both when the file
		// is missing or not an image.
		assertArrayEquals(new int[] { 300, 200 }, Mosaic.getImageWH(new FileInputStream(jpeg)));
		assertArrayEquals(new int[] { 300, 200 }, Mosaic.getImageWH(jpeg.getPath()));
		assertArrayEquals(new int[] { -1, -1 }, Mosaic.getImageWH(jpeg.getPath() + ".missing"));
		assertArrayEquals(new int[] { -1, -1 },
				Mosaic.getImageWH(new ByteArrayInputStream("no image".getBytes())));

		// With the argument 1, the 300x200 file decodes to 30x20 from either a Uri or a path; a
		// missing path gives null.
		Bitmap fromUri = activity.createBitmapByScale(Uri.fromFile(jpeg), 1);
		assertEquals(30, fromUri.getWidth());
		assertEquals(20, fromUri.getHeight());
		assertEquals(30, activity.createBitmapByScale(jpeg.getPath(), 1).getWidth());
		assertNull(activity.createBitmapByScale(jpeg.getPath() + ".missing", 1));
	}
}
