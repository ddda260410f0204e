/*
 * Checks startup: the default screen and when bar one shows and hides, drawing on an hdpi screen,
 * and the About screen. It also checks the licence check's refusal dialog and the tip shown
 * without a network. Each test starts Mosaic through MosaicTestBase and waits on the bar thread
 * where timing matters.
 */
package com.norvilix.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends MosaicTestBase {

	@Test
	public void startShowsTheDefaultPhotoAndTheBarsComeAndGo() throws Exception {
		// Zero lets the check below tell whether the bar thread has already run.
		Mosaic.menuInvisible = 0L;
		start();
		// the bar thread sets menuInvisible just before it shows bar one
		if (Mosaic.menuInvisible == 0L) {
			assertEquals(View.INVISIBLE, activity.bottomone.getVisibility());
		}
		// With no photo loaded, the middle shows this fixed background colour.
		assertEquals(0xff546e7a, screen().getPixel(240, 400));
		waitFor(() -> activity.bottomone.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.bottomone.getVisibility());

		// Set 5.1 s in the past, so the test expects the bar thread to hide bar one on its next
		// pass.
		Mosaic.menuInvisible = System.currentTimeMillis() - 5100;
		waitFor(() -> activity.bottomone.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, activity.bottomone.getVisibility());

		// A tap on the photo brings bar one back.
		activity.photoSorter.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 400));
		activity.photoSorter.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 240, 400));
		idle();
		assertEquals(View.VISIBLE, activity.bottomone.getVisibility());

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.INVISIBLE, activity.bottomone.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.VISIBLE, activity.bottomone.getVisibility());
		// With no photo loaded, MENU leaves the top bar hidden.
		assertEquals(View.INVISIBLE, activity.top.getVisibility());
	}

	@Test
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void onAnHdpiScreenALoadedPhotoIsDrawnWhereMdpiDrawsIt() throws Exception {
		start();
		loadFromAlbum(photo("album.jpg", 960, 1600));
		Bitmap shown = screen();
		assertColour(RED, shown.getPixel(150, 400));
		assertColour(GREEN, shown.getPixel(240, 400));
		assertColour(BLUE, shown.getPixel(380, 400));
		// The bottom-right corner is blue, so the photo reaches the edge of the screen.
		assertColour(BLUE, shown.getPixel(470, 790));
	}

	@Test
	public void aboutOpensOnTouchDownAndClosesOnATouch() {
		start();
		// A down event alone opens About.
		activity.about.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), intent.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		about.findViewById(R.id.linearLayout1).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertTrue(about.isFinishing());
	}

	@Test
	public void licenceCheckIsRefusedAndExitKillsTheProcess() {
		start();
		// The first dialog shown is the progress dialog, already dismissed once the check fails.
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertFalse(progress.isShowing());
		AlertDialog fail = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(fail.isShowing());
		assertFalse(shadowOf(fail).isCancelable());
		assertEquals(activity.getString(R.string.check_fail), shadowOf(fail).getMessage());
		// The positive button kills the process.
		fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void withoutNetworkTheConnectTipShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, only the connect tip is shown, and no other dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(activity.getString(R.string.connect_tip), shadowOf(tip).getMessage());
	}
}
