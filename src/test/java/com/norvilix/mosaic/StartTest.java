package com.norvilix.mosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
		Mosaic.menuInvisible = 0L;
		start();
		// the bar thread sets menuInvisible just before it shows bar one
		if (Mosaic.menuInvisible == 0L) {
			assertEquals(View.INVISIBLE, activity.bottomone.getVisibility());
		}
		assertEquals(0xff546e7a, screen().getPixel(240, 400));
		waitFor(() -> activity.bottomone.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.bottomone.getVisibility());

		Mosaic.menuInvisible = System.currentTimeMillis() - 5100;
		waitFor(() -> activity.bottomone.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, activity.bottomone.getVisibility());

		activity.photoSorter.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 400));
		activity.photoSorter.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 240, 400));
		idle();
		assertEquals(View.VISIBLE, activity.bottomone.getVisibility());

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.INVISIBLE, activity.bottomone.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(View.VISIBLE, activity.bottomone.getVisibility());
		assertEquals(View.INVISIBLE, activity.top.getVisibility());
	}

	@Test
	@Config(qualifiers = "tvdpi")
	public void onATvdpiScreenThePhotoCoversTheShowArea() {
		start();
		// the frame drawable is 639x1065 there, odd on both sides
		PhotoSortrView.Img photo = PhotoSortrView.mImages.get(0);
		assertEquals(0f, photo.getMinX(), 0.01f);
		assertEquals(480f, photo.getMaxX(), 0.01f);
		assertEquals(0f, photo.getMinY(), 0.01f);
		assertEquals(800f, photo.getMaxY(), 0.01f);
	}

	@Test
	public void aboutOpensOnTouchDownAndClosesOnATouch() {
		start();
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
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertFalse(progress.isShowing());
		AlertDialog fail = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(fail.isShowing());
		assertFalse(shadowOf(fail).isCancelable());
		assertEquals(activity.getString(R.string.check_fail), shadowOf(fail).getMessage());
		fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void withoutNetworkTheConnectTipShows() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(activity.getString(R.string.connect_tip), shadowOf(tip).getMessage());
	}
}
