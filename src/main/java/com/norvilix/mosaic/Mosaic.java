/*
 * Runs a portrait, full-screen photo editor that loads a default image, a gallery pick or a camera
 * shot, fits it onto a fixed-size canvas, lets the user lay mosaic regions over it, and writes the
 * result to a JPEG to keep or to mail. The activity and a PhotoSortrView share state through
 * static MosaicUtil fields such as the current bitmaps, cell size, angle, mosaic path list and UI
 * flags, so each handler sets those before invalidating or reloading the view. A background
 * myThread posts to myHandler to show the menu bars once at startup and to hide them after idle
 * time measured from menuInvisible, which interactions refresh. On start a network check gates a
 * license check whose listener reports through mHandler, and a failure or a missing connection
 * shows a dialog that ends the process. Results from the camera, gallery and send intents return
 * through onActivityResult, and the back key undoes the last mosaic step before offering to quit.
 */
package com.norvilix.mosaic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.admogo.AdMogoManager;
import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;

import dalvik.system.VMRuntime;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Mosaic extends Activity {
	/**
	 * Six megabytes (6 x 1048576 bytes), passed to VMRuntime as the minimum heap size in onCreate.
	 */
	private static final int HEAP_SIZE = 6 * 1048576;
	/**
	 * Target heap utilization handed to VMRuntime in onCreate, before any bitmap is decoded.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	String savePhotopath = MosaicUtil.photoStorePath;
	boolean boo = false;

	Bitmap bmp = null;
	Button plus;
	Button minus;
	/**
	 * Static so myThread can reach it; myThread assigns myHandler to it when it starts, and
	 * setMenuVisible sends through it, so it is null until the thread has run.
	 */
	protected static Handler handler;
	/**
	 * The two codes mean show and hide in myHandler, and license valid and license invalid in
	 * mHandler.
	 */
	protected static final int GUIUPDATEIDENTIFIER = 0x1;
	protected static final int GUIUPDATEIDENTIFIER1 = 0x2;
	myThread menuThread = null;
	/**
	 * bottom refers to whichever bar is current, bottomone or bottomthree; the show and hide calls
	 * all go through it, so handlers reassign it before making the new bar visible.
	 */
	LinearLayout bottom, bottomone, bottomthree;
	LinearLayout top;
	ImageButton angleleft;
	ImageButton about;
	ImageButton angleright;
	ImageButton threemosaics;
	ImageButton threexiangji;
	ImageButton threeduqu;
	ImageButton threesave;
	ImageButton onexiangji;
	ImageButton oneduqu;
	ImageView igv;
	/**
	 * Time of the last interaction in milliseconds since the epoch; myThread hides the bars once
	 * more than 5000 ms have passed since this value.
	 */
	public static long menuInvisible = 0L;
	private ProgressDialog progressDialog;
	Bitmap bitmap;
	/**
	 * Output URI handed to the camera intent; the returned shot is read back through photoPath,
	 * which names the same file.
	 */
	Uri mImageCaptureUri;
	InputStream stream;
	BitmapFactory.Options opts = new BitmapFactory.Options();
	private Context mContext;
	private static String TAG = "+++++++++++++++++++++++++";
	private Zirconia zirconia;
	/**
	 * Receives the license result from MyLicenseCheckListener: either code closes the progress
	 * dialog opened in onCreate, and the invalid code also shows the exit-only dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GUIUPDATEIDENTIFIER) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} else if(msg.what == GUIUPDATEIDENTIFIER1) {
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
                getDialog(getString(R.string.check_fail));
			}
			

		}

	};
	/**
	 * Carries out the visibility changes myThread asks for, on the thread that created the
	 * handler, which is the one running the activity's field initializers. GUIUPDATEIDENTIFIER
	 * shows the bottom bar when mosaicsYulan is set and the top bar when angleANDCallsize is set;
	 * GUIUPDATEIDENTIFIER1 hides them. Both reset the button images through initBottom.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GUIUPDATEIDENTIFIER:
				if (MosaicUtil.mosaicsYulan) {
					bottom.setVisibility(View.VISIBLE);
				}
				initBottom();
				if (MosaicUtil.angleANDCallsize)
					top.setVisibility(View.VISIBLE);
				break;
			case GUIUPDATEIDENTIFIER1:
				// Only a visible bar is hidden, matching the thread's own visibility test before
				// it sends this code.
				if (bottom.getVisibility() == View.VISIBLE) {
					bottom.setVisibility(View.INVISIBLE);
				}
				initBottom();
				if (MosaicUtil.angleANDCallsize)

					top.setVisibility(View.INVISIBLE);
				break;

			}
			super.handleMessage(msg);
		}
	};

	// Hides the menu after five seconds without interaction and shows it once at startup.
	class myThread extends Thread {
		public void run() {
			try {
				handler = myHandler;
				// The loop runs until booThread is cleared or onDestroy interrupts the thread, and
				// polls every 200 ms, so the bars hide within about 5.2 s of the last
				// menuInvisible refresh. Messages go through
				// the static handler, set to myHandler here, so the view changes run on the UI
				// thread.
				while (MosaicUtil.booThread) {
					if (System.currentTimeMillis() - menuInvisible > 5000
							&& bottom.getVisibility() == View.VISIBLE) {
						// A fresh Message aimed at the static handler; sendToTarget queues it so
						// the view work runs on the handler's thread, not on this worker thread.
						Message msg = new Message();
						msg.what = GUIUPDATEIDENTIFIER1;
						msg.setTarget(handler);
						msg.sendToTarget();
					}
					Thread.sleep(200);
					// booFirstMenu, set true in onCreate just before the thread starts, makes the
					// first pass wait one more second, stamp menuInvisible and post the show
					// message; clearing it first keeps this to a single run.
					if (MosaicUtil.booFirstMenu) {
						MosaicUtil.booFirstMenu = false;
						Thread.sleep(1000);
						menuInvisible = System.currentTimeMillis();
						Message msg = new Message();
						msg.what = GUIUPDATEIDENTIFIER;
						msg.setTarget(handler);
						msg.sendToTarget();
					}

				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop is already left at this point, so the
				// thread ends.
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// VMRuntime is a Dalvik-only class; these two calls run before the default image or any
		// picked photo is decoded.
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(HEAP_SIZE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mosaics);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MosaicUtil.creatDir();
		
		// A starting cell size of 25 matches the seek bar's initial progress of 50 set in init,
		// since the bar holds twice the cell size.
		MosaicUtil.mosaicCellsize = 25;
		mContext = Mosaic.this;
		MosaicUtil.operatePhotoOrFrame = true;
		MosaicUtil.photoNotInPreview = true;

		opts.inJustDecodeBounds = true;

		this.view = (LinearLayout) this.findViewById(R.id.photopicklayout);
		// When no camera photo is pending, the bundled default image becomes the working photo and
		// its size is recorded for the view.
		if (!MosaicUtil.photoFromCamera) {
			MosaicUtil.photoBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.moren);
			MosaicUtil.photoWidth = MosaicUtil.photoBitmap.getWidth();
			MosaicUtil.photoHeight = MosaicUtil.photoBitmap.getHeight();

		}
		photoSorter = new PhotoSortrView(this);
		this.view.addView(photoSorter);
		bottomone = (LinearLayout) this.findViewById(R.id.bottomone);
		bottomthree = (LinearLayout) this.findViewById(R.id.bottomthree);
		top = (LinearLayout) this.findViewById(R.id.top);
		// booThread keeps myThread's loop running; it is set before the thread starts so the first
		// loop test passes.
		MosaicUtil.booThread = true;
		init();
		// The first bar (camera, album, about) is the starting bar; the mosaic bar bottomthree
		// replaces it once a photo is loaded.
		bottom = bottomone;
		photoSorter.loadImages(Mosaic.this);
		MosaicUtil.booFirstMenu = true;
		menuThread = new myThread();
		menuThread.start();
		// Only with an active connection is the license checked, and the progress dialog stays up
		// until mHandler gets the result; without a connection the exit-only dialog appears at
		// once.
		if (checkConnect(mContext)) {
			progressDialog = ProgressDialog.show(mContext, getString(R.string.check),
					getString(R.string.wait));
			zirconia = new Zirconia(this);
			zirconia.setLicenseCheckListener(new MyLicenseCheckListener(mHandler));
			zirconia.checkLicense();
		} else {
			getDialog(getString(R.string.connect_tip));
		}
	}

    /**
     * Shows a non-cancelable dialog whose only button kills this process, so back presses and
     * outside taps cannot dismiss it.
     */
    private void getDialog(String tip) {
        Dialog dialog = new AlertDialog.Builder(Mosaic.this)
                .setMessage(tip)
                .setPositiveButton(R.string.exit,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * True only when there is an active network and it reports connected; getActiveNetworkInfo
     * returns null when no network is active, which gives false here.
     */
    public boolean checkConnect(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

	/**
	 * Posts the show message through the static handler when b is true and does nothing for false;
	 * the static handler is null until myThread has started.
	 */
	@SuppressWarnings("unused")
	private void setMenuVisible(boolean b) {
		if (b) {
			Message msg = new Message();
			msg.what = GUIUPDATEIDENTIFIER;
			handler.sendMessage(msg);

		}

	}

	/**
	 * Resets each bar button to its released image; myHandler calls it every time it shows or
	 * hides the bars.
	 */
	public void initBottom() {
		threemosaics.setBackgroundResource(R.drawable.mosaics);
		threesave.setBackgroundResource(R.drawable.save);
		onexiangji.setBackgroundResource(R.drawable.camera);
		threexiangji.setBackgroundResource(R.drawable.camera);
		oneduqu.setBackgroundResource(R.drawable.album);
		about.setBackgroundResource(R.drawable.about);
		threeduqu.setBackgroundResource(R.drawable.album);

		angleleft.setBackgroundResource(R.drawable.left);
		angleright.setBackgroundResource(R.drawable.right);
	}

	/**
	 * Looks up the controls and attaches listeners; the camera and album listeners are shared by
	 * the buttons on both bars, so one press updates the images of both copies.
	 */
	public void init() {
		minus = (Button) this.findViewById(R.id.minus);
		minus.setOnClickListener(minusListener);

		plus = (Button) this.findViewById(R.id.plus);
		plus.setOnClickListener(plusListener);

		angleleft = (ImageButton) this.findViewById(R.id.angleleft);
		angleleft.setOnTouchListener(angleleftListener);

		angleright = (ImageButton) this.findViewById(R.id.angleright);
		angleright.setOnTouchListener(anglerightListener);

		onexiangji = (ImageButton) this.findViewById(R.id.onexiangji);

		onexiangji.setOnTouchListener(xiangjiListener);
		oneduqu = (ImageButton) this.findViewById(R.id.oneduqu);

		oneduqu.setOnTouchListener(duquListener);

		about = (ImageButton) this.findViewById(R.id.about);

		// The about button opens the About screen on press and returns true, consuming the event;
		// any other action restores its normal image.
		about.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					about.setBackgroundResource(R.drawable.about_up);
					Intent intent = new Intent(Mosaic.this, About.class);

					mContext.startActivity(intent);

				} else {
					about.setBackgroundResource(R.drawable.about);
				}

				return true;
			}
		});
		threemosaics = (ImageButton) this.findViewById(R.id.threemosaics);

		threemosaics.setOnTouchListener(mosaicsListener);
		threexiangji = (ImageButton) this.findViewById(R.id.threexiangji);

		threexiangji.setOnTouchListener(xiangjiListener);
		threeduqu = (ImageButton) this.findViewById(R.id.threeduqu);

		threeduqu.setOnTouchListener(duquListener);
		threesave = (ImageButton) this.findViewById(R.id.threesave);

		threesave.setOnTouchListener(saveListener);
		photomosaicsizeSeekBar = (SeekBar) this
				.findViewById(R.id.photomosaicsizeBar);
		// Progress 50 corresponds to the starting cell size of 25, because onStopTrackingTouch
		// halves the progress.
		photomosaicsizeSeekBar.setProgress(50);
		photomosaicsizeSeekBar
				.setOnSeekBarChangeListener(photomosaicsizeSeekBarListener);

	}

	/**
	 * Shrinks the cell by one and moves the seek bar to twice the new size, e.g. 25 becomes 24 and
	 * the bar 48. boobutton is cleared around the change so a call that finds it false skips the
	 * work.
	 */
	private OnClickListener minusListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (boobutton) {
				boobutton = false;
				MosaicUtil.mosaicCellsize -= 1;
				photomosaicsizeSeekBar
						.setProgress(2 * MosaicUtil.mosaicCellsize);
				photoSorter.invalidate();
				boobutton = true;
			}

		}
	};
	/**
	 * Grows the cell by one and keeps the seek bar at twice the size, e.g. 25 becomes 26 and the
	 * bar 52.
	 */
	private OnClickListener plusListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (boobutton) {
				boobutton = false;
				MosaicUtil.mosaicCellsize += 1;
				photomosaicsizeSeekBar
						.setProgress(2 * MosaicUtil.mosaicCellsize);
				photoSorter.invalidate();
				boobutton = true;
			}

		}
	};

	/**
	 * On press, turns the mosaic angle by -5 degrees, redraws and refreshes the idle timer;
	 * release restores the image. Returning false leaves the events to the button's own handling
	 * as well.
	 */
	private OnTouchListener angleleftListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& boobutton) {
				angleleft.setBackgroundResource(R.drawable.left_up);
				menuInvisible = System.currentTimeMillis();
				boobutton = false;
				MosaicUtil.mosaicAngle -= 5f;
				photoSorter.invalidate();
				boobutton = true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				angleleft.setBackgroundResource(R.drawable.left);
			}
			return false;
		}
	};
	/**
	 * Mirror of the left rotation at +5 degrees per press, e.g. three presses from 0 give 15.
	 */
	private OnTouchListener anglerightListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& boobutton) {
				menuInvisible = System.currentTimeMillis();
				angleright.setBackgroundResource(R.drawable.right_up);
				boobutton = false;
				MosaicUtil.mosaicAngle += 5f;
				photoSorter.invalidate();
				boobutton = true;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				angleright.setBackgroundResource(R.drawable.right);
			}
			return false;
		}
	};
	/**
	 * Gates the mosaic setup in mosaicsListener; each assignment in this class sets it to true.
	 */
	boolean boobuttonmsk = true;
	/**
	 * On release, switches into mosaic editing: enables the size bar, sets mUIMode to 2 and, only
	 * the first time (mosaicsMore false), asks the view to build a mosaic layer with
	 * createPhotoMSK before adding images; later presses only add images. The mosaic bar then
	 * replaces the current bar with the top bar shown, and the idle timer restarts.
	 */
	private OnTouchListener mosaicsListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				threemosaics.setBackgroundResource(R.drawable.mosaics_up);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {

				threemosaics.setBackgroundResource(R.drawable.mosaics);
				if (boobutton) {
					boobutton = false;
					MosaicUtil.angleANDCallsize = true;
					if (boobuttonmsk) {
						MosaicUtil.photoNotInPreview = true;
						photomosaicsizeSeekBar.setEnabled(true);
						MosaicUtil.operatePhotoOrFrame = false;
						MosaicUtil.mUIMode = 2;
						if (!MosaicUtil.mosaicsMore) {
							photoSorter.createPhotoMSK();
							photoSorter.addImages(mContext);
							MosaicUtil.mosaicsMore = true;
						}else{
							photoSorter.addImages(mContext);
						}
					}
					top.setVisibility(View.INVISIBLE);
					bottom = bottomthree;
					bottom.setVisibility(View.VISIBLE);
					top.setVisibility(View.VISIBLE);
					menuInvisible = System.currentTimeMillis();
					boobutton = true;
				}

			}
			return false;
		}
	};

	private View.OnTouchListener duquListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				oneduqu.setBackgroundResource(R.drawable.album_up);
				threeduqu.setBackgroundResource(R.drawable.album_up);
				about.setBackgroundResource(R.drawable.about_up);
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				oneduqu.setBackgroundResource(R.drawable.album);
				threeduqu.setBackgroundResource(R.drawable.album);
				about.setBackgroundResource(R.drawable.about);
				if (MosaicUtil.mosaicsMore) {
					MyDialogClose saveDialog = new MyDialogClose(mContext,
							new MyDialogListener() {
								public void onCancelClick(String value) {
									if (boobutton) {
										boobutton = false;
										// Clearing the mosaic rectangle and path list and setting
										// xiangjiORxiangce false makes onActivityResult treat the
										// coming result as a gallery pick.
										MosaicUtil.mosaicsrect = null;
										MosaicUtil.mosaicsPath = new ArrayList<MosaicPath>();
										MosaicUtil.mosaicsMore = false;
										if (bottom.getVisibility() == View.VISIBLE)
											bottom.setVisibility(View.INVISIBLE);
										MosaicUtil.xiangjiORxiangce = false;
										top.setVisibility(View.INVISIBLE);

										Intent i = new Intent();
										i.setType("image/*");
										i.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(i, 1);
										boobutton = true;
									}
								}

								public String onOkClick(String value) {
									return null;
								}
							});

					saveDialog.getWindow().setBackgroundDrawableResource(
							R.drawable.savealert);

					saveDialog.show();
				} else {
					if (boobutton) {
						boobutton = false;
						MosaicUtil.mosaicsrect = null;
						MosaicUtil.mosaicsPath = new ArrayList<MosaicPath>();
						MosaicUtil.mosaicsMore = false;
						if (bottom.getVisibility() == View.VISIBLE)
							bottom.setVisibility(View.INVISIBLE);
						MosaicUtil.xiangjiORxiangce = false;
						top.setVisibility(View.INVISIBLE);

						Intent i = new Intent();
						i.setType("image/*");
						i.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(i, 1);
						boobutton = true;
					}
				}
			}
			return false;
		}
	};
	/**
	 * Busy flag read by most handlers: each clears it while changing shared state and sets it back
	 * afterwards, so a handler that finds it false skips its work.
	 */
	boolean boobutton = true;

	/**
	 * Save button: on release, builds a default name from the current time and opens MyDialog with
	 * it. The dialog's cancel callback saves and then sends the file by mail; its ok callback
	 * saves and reloads the saved file as the new working photo. Both refuse a file name that
	 * already exists or an empty name field, and set flag_back true in those cases.
	 */
	private View.OnTouchListener saveListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				threesave.setBackgroundResource(R.drawable.save_up);
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				threesave.setBackgroundResource(R.drawable.save);
				if (boobutton) {
					boobutton = false;

					Calendar cal = Calendar.getInstance();
					int mYear = cal.get(Calendar.YEAR);
					int mMonth = cal.get(Calendar.MONTH);
					int mDay = cal.get(Calendar.DAY_OF_MONTH);
					int mHour = cal.get(Calendar.HOUR_OF_DAY);
					int mMinute = cal.get(Calendar.MINUTE);
					int mSECOND = cal.get(Calendar.SECOND);

					// Calendar months are 0-based, hence the +1, and month and day are padded to
					// two digits; hour, minute and second are appended unpadded, e.g. hour 9,
					// minute 5 and second 7 give the suffix _957.
					savePhotoName = "Camera_" + mYear
							+ (mMonth + 1 < 10 ? ("0" + (mMonth + 1))
									: (mMonth + 1))
							+ (mDay < 10 ? ("0" + mDay) : mDay) + "_" + mHour
							+ mMinute + mSECOND;

					dialog = new MyDialog(mContext, new MyDialogListener() {

								public void onCancelClick(String value) {
									// Cancel path: writes the file in email mode, which leaves the
									// working bitmap without the mosaic overlay, then hands the
									// file to a mail sender.
									String PhotoName = value + ".jpg";

									String photoFilePath = MosaicUtil.dirPath
											+ PhotoName;

									File newFile = new File(photoFilePath);
									// An existing file is not overwritten; the user sees a toast
									// and flag_back is set true.
									if (newFile.exists()) {
										Toast.makeText(mContext,
												R.string.newFile,
												Toast.LENGTH_LONG).show();
										dialog.flag_back = true;
									} else if (dialog.getSavefilename()
											.getText().length() <= 0) {
										dialog.flag_back = true;
										Toast.makeText(mContext,
												R.string.newFileNameNull,
												Toast.LENGTH_LONG).show();
									} else {

										if (Mosaic.this.save(photoFilePath,
												"email")) {

											dialog.flag_back = false;
											dialog.setEnabled(false);
											MosaicUtil.photoFilePath = photoFilePath;
											boolean gmail = false;
											Intent in;
											// Searches the providers of each installed package for
											// a package name containing the mail app's id; break
											// leaves only the inner loop, and any exception just
											// leaves gmail false.
											try {
												List<PackageInfo> installPackages = getPackageManager()
														.getInstalledPackages(
																PackageManager.GET_PROVIDERS);
												for (PackageInfo pack : installPackages) {
													ProviderInfo[] infos = pack.providers;
													if (infos != null) {
														for (ProviderInfo info : infos) {
															if (info.packageName
																	.contains("com.google.android.gm")) {
																gmail = true;
																break;
															}
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											in = new Intent(Intent.ACTION_SEND);
											Uri uri = Uri.parse("file://"
													+ photoFilePath);
											in.putExtra(Intent.EXTRA_STREAM,
													uri);
											in.setType("multipart/jpeg");
											// With the mail app present the intent targets its
											// package directly; otherwise the system chooser lists
											// the apps that accept the send.
											if (gmail) {
												in.setPackage("com.google.android.gm");
												startActivityForResult(in, 5);
											} else {
												Intent emailBack = Intent
														.createChooser(
																in,
																mContext.getResources()
																		.getText(
																				R.string.newmail_title)
																		.toString());
												startActivityForResult(
														emailBack, 5);
											}

										} else {
											Toast.makeText(
													Mosaic.this,
													PhotoName
															+ mContext
																	.getResources()
																	.getText(
																			R.string.notsaveFile)
																	.toString(),
													Toast.LENGTH_LONG).show();
											dialog.flag_back = true;
										}
									}

								}

								// Ok path: saves with the mosaics drawn into the working photo,
								// then makes the saved JPEG the new working photo with an empty
								// mosaic list and shows the mosaic bar.
								public String onOkClick(String value) {
									String PhotoName = value + ".jpg";

									String photoFilePath = MosaicUtil.dirPath
											+ PhotoName;

									File newFile = new File(photoFilePath);
									if (newFile.exists()) {
										Toast.makeText(mContext,
												R.string.newFile,
												Toast.LENGTH_LONG).show();
										dialog.flag_back = true;
										// Only this branch returns null; the empty-name, saved and
										// failed branches fall through to return value.
										return null;
									} else if (dialog.getSavefilename()
											.getText().length() <= 0) {
										dialog.flag_back = true;
										Toast.makeText(mContext,
												R.string.newFileNameNull,
												Toast.LENGTH_LONG).show();
									} else {
										if (Mosaic.this.save(photoFilePath,
												"save")) {
											dialog.setEnabled(false);
											MosaicUtil.photoFilePath = photoFilePath;
											MosaicUtil.mosaicsFromSave = true;
											MosaicUtil.photoBitmap = BitmapFactory
													.decodeFile(photoFilePath);
											MosaicUtil.photoWidth = MosaicUtil.photoAfterOperation
													.getWidth();
											MosaicUtil.photoHeight = MosaicUtil.photoAfterOperation
													.getHeight();
											MosaicUtil.operatePhotoOrFrame = true;
											MosaicUtil.mosaicsPath = new ArrayList<MosaicPath>();
											MosaicUtil.mosaicsMore = false;
											MosaicUtil.angleANDCallsize = true;

											// The view's first image is reloaded after the static
											// photo fields change, so it draws the newly decoded
											// photo.
											PhotoSortrView.mImages.get(0).load(
													mContext.getResources());

											top.setVisibility(View.INVISIBLE);
											bottom.setVisibility(View.INVISIBLE);
											bottom = bottomthree;
											menuInvisible = System.currentTimeMillis();
											bottom.setVisibility(View.VISIBLE);
											top.setVisibility(View.VISIBLE);
											Toast.makeText(
													Mosaic.this,
													PhotoName
															+ mContext
																	.getResources()
																	.getText(
																			R.string.saveFile)
																	.toString(),
													Toast.LENGTH_LONG).show();

											dialog.flag_back = false;
											photoSorter.delImages(mContext);
										} else {
											Toast.makeText(
													Mosaic.this,
													PhotoName
															+ mContext
																	.getResources()
																	.getText(
																			R.string.notsaveFile)
																	.toString(),
													Toast.LENGTH_LONG).show();
											dialog.flag_back = true;
										}
									}
									return value;
								}
							});
					dialog.getWindow().setBackgroundDrawableResource(
							R.drawable.popupsave);

					dialog.show();
					dialog.setSavefilename(savePhotoName);
					// Touching the name field clears the suggested name so a new one can be typed.
					dialog.getSavefilename().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									dialog.getSavefilename().setText("");
								}
							});

					// boobutton is restored as soon as the dialog is shown, not when it closes;
					// the dialog callbacks do not read it.
					boobutton = true;
				}
			}
			return false;
		}
	};
	/**
	 * Camera button: on release, starts the capture intent with request code 0, writing to a new
	 * tmp_contact_<millis>.jpg at the external storage root whose name is kept in photoPath for
	 * onActivityResult. Unsaved mosaics trigger the same confirmation dialog as the album button
	 * first.
	 */
	private View.OnTouchListener xiangjiListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				onexiangji.setBackgroundResource(R.drawable.camera_up);
				threexiangji.setBackgroundResource(R.drawable.camera_up);
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				onexiangji.setBackgroundResource(R.drawable.camera);
				threexiangji.setBackgroundResource(R.drawable.camera);
				if (MosaicUtil.mosaicsMore) {
					MyDialogClose saveDialog = new MyDialogClose(mContext,
							new MyDialogListener() {
								public void onCancelClick(String value) {
									if (boobutton) {

										// xiangjiORxiangce true marks the coming result as a
										// camera shot.
										MosaicUtil.xiangjiORxiangce = true;
										MosaicUtil.mosaicsrect = null;
										MosaicUtil.mosaicsPath = new ArrayList<MosaicPath>();
										MosaicUtil.mosaicsMore = false;
										if (bottom.getVisibility() == View.VISIBLE)
											bottom.setVisibility(View.INVISIBLE);
										top.setVisibility(View.INVISIBLE);
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										photoPath = "tmp_contact_"
												+ String.valueOf(System
														.currentTimeMillis())
												+ ".jpg";
										mImageCaptureUri = Uri
												.fromFile(new File(
														Environment
																.getExternalStorageDirectory(),
														photoPath));
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												mImageCaptureUri);
										// startActivityForResult throws ActivityNotFoundException
										// when no app handles the capture intent; the catch only
										// logs it.
										try {
											intent.putExtra("return-data",
													true);

											startActivityForResult(intent, 0);
										} catch (Exception e) {
											e.printStackTrace();
										}
										boobutton = true;
									}
								}

								public String onOkClick(String value) {
									return null;
								}
							});

					saveDialog.getWindow().setBackgroundDrawableResource(
							R.drawable.savealert);

					saveDialog.show();
				} else {
					if (boobutton) {

						MosaicUtil.xiangjiORxiangce = true;
						MosaicUtil.mosaicsrect = null;
						MosaicUtil.mosaicsPath = new ArrayList<MosaicPath>();
						MosaicUtil.mosaicsMore = false;
						if (bottom.getVisibility() == View.VISIBLE)
							bottom.setVisibility(View.INVISIBLE);
						top.setVisibility(View.INVISIBLE);
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						photoPath = "tmp_contact_"
								+ String.valueOf(System.currentTimeMillis())
								+ ".jpg";
						mImageCaptureUri = Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), photoPath));
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								mImageCaptureUri);
						try {
							intent.putExtra("return-data", true);

							startActivityForResult(intent, 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						boobutton = true;
					}
				}


			}
			return false;
		}
	};
	/**
	 * File name of the pending camera shot, relative to the external storage root; read back when
	 * the capture returns.
	 */
	String photoPath = "";
	LinearLayout view;
	int vibration_id1 = MosaicUtil.mosaicCellsize;
	SeekBar photomosaicsizeSeekBar;
	String savePhotoName;
	MyDialog dialog;
	PhotoSortrView photoSorter;

	/**
	 * Only the end of a drag applies the size: the cell size is the progress halved with integer
	 * division, e.g. progress 51 gives 25. Moving the thumb has no effect until the finger lifts.
	 */
	SeekBar.OnSeekBarChangeListener photomosaicsizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (boobutton) {
				menuInvisible = System.currentTimeMillis();
				boobutton = false;
				int progress = seekBar.getProgress();
				MosaicUtil.mosaicCellsize = progress / 2;
				photoSorter.invalidate();
				boobutton = true;
			}
		}
	};

	int screenHeight;
	int screenWidth;

	/**
	 * Handles three cases in order: request code 5 (return from mailing) whatever its result, then
	 * any RESULT_OK from the camera or the album, then everything else as a cancel. Each
	 * successful load leaves the photo centred on a defaultShowWidth by defaultShowHeigth ARGB
	 * canvas shared through photoBitmap and photoAfterOperation, and shows the mosaic bar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The JPEG just written, mosaics included, is decoded again and a mutable ARGB_8888 copy
		// becomes photoAfterOperation so later mosaics can be drawn on it; the mosaic list is
		// emptied since those regions are now part of the pixels.
		if (requestCode == 5) {
			MosaicUtil.mosaicsFromSave = true;
			MosaicUtil.photoBitmap = BitmapFactory
					.decodeFile(MosaicUtil.photoFilePath);
			MosaicUtil.photoAfterOperation = MosaicUtil.photoBitmap
					.copy(Config.ARGB_8888, true);
			MosaicUtil.photoWidth = MosaicUtil.photoAfterOperation.getWidth();
			MosaicUtil.photoHeight = MosaicUtil.photoAfterOperation.getHeight();
			MosaicUtil.operatePhotoOrFrame = true;
			MosaicUtil.mosaicsPath = new ArrayList<MosaicPath>();
			MosaicUtil.mosaicsMore = false;
			MosaicUtil.angleANDCallsize = true;

			PhotoSortrView.mImages.get(0).load(mContext.getResources());

			top.setVisibility(View.INVISIBLE);
			bottom.setVisibility(View.INVISIBLE);
			bottom = bottomthree;
			menuInvisible = System.currentTimeMillis();
			bottom.setVisibility(View.VISIBLE);
			top.setVisibility(View.VISIBLE);
		} else if (resultCode == Activity.RESULT_OK) {
			bottom.setVisibility(View.INVISIBLE);
			top.setVisibility(View.INVISIBLE);
			// Camera branch: decodes the shot with inSampleSize 2, halving each side, e.g.
			// 2592x1944 becomes 1296x972.
			if (MosaicUtil.xiangjiORxiangce) {
				MosaicUtil.bottomResult = true;
				MosaicUtil.booPhotoExit = false;
				MosaicUtil.angleANDCallsize = true;
				MosaicUtil.boophotoFirst = true;
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ photoPath, option);
				MosaicUtil.photoWidth = bitmap.getWidth();
				MosaicUtil.photoHeight = bitmap.getHeight();
				// A landscape image is turned 90 degrees to suit the portrait screen, e.g.
				// 1296x972 becomes 972x1296.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					Matrix mMatrix = new Matrix();
					mMatrix.reset();
					mMatrix.postRotate(90);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), mMatrix,
							true);
					mMatrix.reset();
				}

				float dstWidth = bitmap.getWidth();
				float dstHeight = bitmap.getHeight();

				float surfaceWidth = MosaicUtil.defaultShowWidth;
				float surfaceHeight = MosaicUtil.defaultShowHeigth;

				float disValueW = dstWidth / surfaceWidth;
				float disValueH = dstHeight / surfaceHeight;

				float setHeight = 0;
				float setWidth = 0;

				// Same fit as the gallery branch: 972x1296 into a 480x800 surface gives ratios
				// 2.025 and 1.62, so the width is 480 and the height 480*1296/972 = 640.
				if (disValueW > disValueH) {
					setWidth = surfaceWidth;
					setHeight = (surfaceWidth * dstHeight) / dstWidth;

				} else {
					setHeight = surfaceHeight;
					setWidth = (surfaceHeight * dstWidth) / dstHeight;
				}
				Bitmap afterbiBitmap = Bitmap.createScaledBitmap(bitmap,
						(int) setWidth, (int) setHeight, true);

				// The scaled photo is drawn centred on a new ARGB_8888 bitmap of the full surface
				// size, which starts transparent; with the numbers above the offsets are 0 and
				// (800-640)/2 = 80.
				Bitmap resultBitmap = Bitmap.createBitmap(
						MosaicUtil.defaultShowWidth,
						MosaicUtil.defaultShowHeigth, Config.ARGB_8888);
				Canvas canvas = new Canvas(resultBitmap);
				canvas.drawBitmap(afterbiBitmap, (MosaicUtil.defaultShowWidth - setWidth) / 2,
						(MosaicUtil.defaultShowHeigth - setHeight) / 2, null);
				MosaicUtil.photoBitmap = resultBitmap;
				MosaicUtil.photoAfterOperation = resultBitmap;
				MosaicUtil.photoWidth = resultBitmap.getWidth();
				MosaicUtil.photoHeight = resultBitmap.getHeight();
				MosaicUtil.operatePhotoOrFrame = true;
				MosaicUtil.photoNotInPreview = true;
				MosaicUtil.mUIMode = 2;
				// The size bar stays disabled until the mosaic button enables it again.
				photomosaicsizeSeekBar.setEnabled(false);
				bottom = bottomthree;
				menuInvisible = System.currentTimeMillis();
				bottom.setVisibility(View.VISIBLE);
				top.setVisibility(View.VISIBLE);

				boobuttonmsk = true;
				photoSorter.delImages(mContext);

				// The intermediate bitmaps are recycled once the result canvas holds their pixels.
				try {
					if (bitmap != null && bitmap.isRecycled() != true) {
						bitmap.recycle();

						Thread.sleep(500);
						bitmap = null;
					}
					if (afterbiBitmap != null
							&& afterbiBitmap.isRecycled() != true) {
						afterbiBitmap.recycle();
						Thread.sleep(500);
						afterbiBitmap = null;
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			} else {

				// Gallery branch: reads only the bounds first, then picks a sample size from the
				// larger ratio to the surface. E.g. 3000x4000 into 480x800 compares 6.25 with the
				// integer 4000/800 = 5, so inSimpleSize becomes 6; when neither test passes it
				// stays 2.
				bottom.setVisibility(View.INVISIBLE);
				top.setVisibility(View.INVISIBLE);
				Uri originalUri = data.getData();
				ContentResolver cr = this.getContentResolver();
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					InputStream in = cr.openInputStream(originalUri);
					BitmapFactory.decodeStream(in, null, opts);
					in.close();

					float width = opts.outWidth;
					float height = opts.outHeight;
					int inSimpleSize = 2;
					if (width / MosaicUtil.defaultShowWidth > opts.outHeight
							/ MosaicUtil.defaultShowHeigth) {
						inSimpleSize = (int) (width / MosaicUtil.defaultShowWidth);
					}
					if (height / MosaicUtil.defaultShowHeigth > opts.outWidth
							/ MosaicUtil.defaultShowWidth) {
						inSimpleSize = (int) (height / MosaicUtil.defaultShowHeigth);
					}

					BitmapFactory.Options optno = new BitmapFactory.Options();
					optno.inSampleSize = inSimpleSize;

					in = cr.openInputStream(originalUri);
					bitmap = BitmapFactory.decodeStream(in, null, optno);
					in.close();

					MosaicUtil.photoWidth = bitmap.getWidth();
					MosaicUtil.photoHeight = bitmap.getHeight();
					// The old photo and the flags change only once the new photo has decoded.
					MosaicUtil.boophotoFirst = true;
					MosaicUtil.bottomResult = true;
					MosaicUtil.angleANDCallsize = true;
					MosaicUtil.booPhotoExit = false;
					try {
						if (MosaicUtil.photoBitmap != null
								&& MosaicUtil.photoBitmap.isRecycled() != true) {
							MosaicUtil.photoBitmap.recycle();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// As in the camera branch, a landscape image is turned to portrait before it
					// is fitted.
					if (bitmap.getWidth() > bitmap.getHeight()) {
						Matrix mMatrix = new Matrix();
						mMatrix.reset();
						mMatrix.postRotate(90);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), mMatrix,
								true);
						mMatrix.reset();
					}
					float dstWidth = bitmap.getWidth();
					float dstHeight = bitmap.getHeight();

					float surfaceWidth = MosaicUtil.defaultShowWidth;
					float surfaceHeight = MosaicUtil.defaultShowHeigth;

					float disValueW = dstWidth / surfaceWidth;
					float disValueH = dstHeight / surfaceHeight;

					float setHeight = 0;
					float setWidth = 0;

					// The side with the larger ratio to the surface is pinned to the surface, and
					// the other side keeps the aspect ratio. For example, 960x1280 into 480x800
					// gives ratios of 2 and 1.6, so the width becomes 480 and the height
					// 480*1280/960 = 640.
					if (disValueW > disValueH) {
						setWidth = surfaceWidth;
						setHeight = (surfaceWidth * dstHeight)
								/ dstWidth;

					} else {
						setHeight = surfaceHeight;
						setWidth = (surfaceHeight * dstWidth) / dstHeight;

					}

					Bitmap afterbiBitmap1 = Bitmap.createScaledBitmap(bitmap,
							(int) setWidth, (int) setHeight, true);

					Bitmap resultBitmap = Bitmap.createBitmap(
							MosaicUtil.defaultShowWidth,
							MosaicUtil.defaultShowHeigth, Config.ARGB_8888);
					Canvas canvas1 = new Canvas(resultBitmap);
					canvas1.drawBitmap(afterbiBitmap1, (MosaicUtil.defaultShowWidth - setWidth) / 2,
							(MosaicUtil.defaultShowHeigth - setHeight) / 2, null);
					MosaicUtil.photoBitmap = null;
					MosaicUtil.photoBitmap = resultBitmap;
					MosaicUtil.photoAfterOperation = resultBitmap;
					MosaicUtil.photoWidth = resultBitmap.getWidth();
					MosaicUtil.photoHeight = resultBitmap.getHeight();
					MosaicUtil.operatePhotoOrFrame = true;
					MosaicUtil.photoNotInPreview = true;
					MosaicUtil.mUIMode = 2;
					photomosaicsizeSeekBar.setEnabled(false);
					bottom = bottomthree;
					menuInvisible = System.currentTimeMillis();
					bottom.setVisibility(View.VISIBLE);
					top.setVisibility(View.VISIBLE);
					boobuttonmsk = true;

					PhotoSortrView.mImages.get(0).load(mContext.getResources());

					try {

						if (bitmap != null && bitmap.isRecycled() != true) {
							bitmap.recycle();
							bitmap = null;
							Thread.sleep(500);
						}

						if (afterbiBitmap1 != null
								&& afterbiBitmap1.isRecycled() != true) {
							afterbiBitmap1.recycle();
							Thread.sleep(500);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// An item that does not decode is handled as a cancelled pick.
					onActivityResult(requestCode, Activity.RESULT_CANCELED, data);
				}
			}
		} else {
			// Cancelled or failed result: the previous photo stays, and bottomResult picks the bar
			// that returns, the mosaic bar with the top bar when a photo was loaded before,
			// otherwise the first bar. The default image is decoded only when photoBitmap is null.
			bottom.setVisibility(View.INVISIBLE);
			top.setVisibility(View.INVISIBLE);

			MosaicUtil.operatePhotoOrFrame = true;
			MosaicUtil.photoNotInPreview = true;
			MosaicUtil.mUIMode = 2;
			photomosaicsizeSeekBar.setEnabled(false);

			if (MosaicUtil.bottomResult) {
				bottom = bottomthree;
				top.setVisibility(View.VISIBLE);
			} else {
				bottom = bottomone;
			}
			menuInvisible = System.currentTimeMillis();
			bottom.setVisibility(View.VISIBLE);

			boobuttonmsk = true;
			if (MosaicUtil.photoBitmap == null) {
				MosaicUtil.photoBitmap = null;
				MosaicUtil.photoBitmap = BitmapFactory.decodeResource(
						this.getResources(), R.drawable.moren);
			}
			photoSorter.delImages(mContext);
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Reads only the image bounds from the stream and returns them as {width, height}; {-1, -1}
	 * stays when the decode throws. The stream is left open for the caller to close.
	 */
	public static int[] getImageWH(InputStream path) {
		int[] wh = { -1, -1 };

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(path, null, options);
			wh[0] = options.outWidth;
			wh[1] = options.outHeight;

		} catch (Exception e) {
			Log.w(TAG, "getImageWH Exception.", e);
		}

		return wh;

	}

	/**
	 * Reads the bounds first and returns null when either is -1, then reopens the URI, since the
	 * bounds read consumed the first stream, and decodes with a fixed inSampleSize of 10. Any
	 * exception or OutOfMemoryError is logged and gives null.
	 */
	public Bitmap createBitmapByScale(Uri path, int scale) {

		try {
			ContentResolver cr = this.getContentResolver();
			stream = cr.openInputStream(path);
			int[] wh = Mosaic.getImageWH(stream);
			stream.close();
			if (wh[0] == -1 || wh[1] == -1) {

				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 10;
			options.inJustDecodeBounds = false;
			stream = cr.openInputStream(path);
			Rect rect = new Rect();
			Bitmap bm = BitmapFactory.decodeStream(stream, rect, options);
			stream.close();
			return bm;
		} catch (Exception e) {
			Log.w(TAG, "createBitmapByScale Exception.", e);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "createBitmapByScale OutOfMemoryError.", e);
		}
		return null;
	}

	/**
	 * Returns {-1, -1} for a null path, a missing file, a directory or a failed read; otherwise
	 * the bounds from a header-only decode.
	 */
	public static int[] getImageWH(String path) {
		int[] wh = { -1, -1 };
		if (path == null) {
			return wh;
		}
		File file = new File(path);
		if (!file.exists() || file.isDirectory()) {
			return wh;
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = new FileInputStream(path);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			wh[0] = options.outWidth;
			wh[1] = options.outHeight;

		} catch (Exception e) {
			Log.w(TAG, "getImageWH Exception.", e);
		}

		return wh;

	}

	/**
	 * File-path counterpart of the URI overload: a bounds check, then a decode with inSampleSize
	 * 10, and null on any exception or OutOfMemoryError.
	 */
	public Bitmap createBitmapByScale(String path, int scale) {

		try {
			int[] wh = Mosaic.getImageWH(path);
			if (wh[0] == -1 || wh[1] == -1) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 10;
			options.inJustDecodeBounds = false;
			InputStream is = new FileInputStream(path);
			Rect rect = new Rect();
			Bitmap bm = BitmapFactory.decodeStream(is, rect, options);
			is.close();
			return bm;
		} catch (Exception e) {
			Log.w(TAG, "createBitmapByScale Exception.", e);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "createBitmapByScale OutOfMemoryError.", e);
		}
		return null;
	}

	private void alertMessage(String msg) {
		new AlertDialog.Builder(this).setTitle("Error").setMessage(msg)
				.setNeutralButton("Ok", null).show();
	}

	/**
	 * Writes photoAfterOperation as a quality-80 JPEG to the given path and announces it to the
	 * media scanner, returning false on any exception. When mosaicsMore is set, the view first
	 * draws the pending mosaics into a photo-sized layer that is painted over photoAfterOperation.
	 * In "email" mode that painting and the write go to a copy and the original is put back after
	 * a successful write; in any other mode the overlay stays in the working photo.
	 */
	private boolean save(String savePhotoName, String type) {
		try {
			Bitmap savebm = null;
			if (type.equals("email")) {
				Bitmap emailbm = MosaicUtil.photoAfterOperation.copy(
						Bitmap.Config.ARGB_8888, true);
				savebm = MosaicUtil.photoAfterOperation;
				MosaicUtil.photoAfterOperation = emailbm;
			}
			Bitmap huatu = null;

			if (MosaicUtil.mosaicsMore) {
				huatu = Bitmap.createBitmap((int) MosaicUtil.photoWidth,
						(int) MosaicUtil.photoHeight, Config.ARGB_8888);
				Canvas canvas = new Canvas(huatu);
				// photoNotInPreview is cleared while drawMskFileEmail draws the layer and then put
				// back to its earlier value.
				boolean boo = MosaicUtil.photoNotInPreview;
				MosaicUtil.photoNotInPreview = false;
				photoSorter.getImages(Mosaic.this).drawMskFileEmail(canvas, 1);

				MosaicUtil.photoNotInPreview = boo;
				Canvas canvas1 = new Canvas(MosaicUtil.photoAfterOperation);
				canvas1.save();
				canvas1.drawBitmap(huatu, 0, 0, null);

			}

			// try-with-resources closes the file stream even when compress or flush throws.
			try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(savePhotoName))) {

				MosaicUtil.photoAfterOperation.compress(CompressFormat.JPEG, 80,
						bos);

				bos.flush();
			}
			try {

				if (huatu != null && huatu.isRecycled() != true) {
					huatu.recycle();
					huatu = null;
					Thread.sleep(200);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			// The scan-file broadcast makes the media scanner pick up the newly written file
			// on external storage.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + savePhotoName)));
			if (type.equals("email"))
				MosaicUtil.photoAfterOperation = savebm;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the view's drawing cache whenever the activity leaves the foreground.
		photoSorter.destroyDrawingCache();
	}

	/**
	 * Menu toggles the bars: visible ones are hidden, otherwise the bottom bar is shown, the top
	 * bar too when a photo is loaded (bottomResult), and the idle timer restarts. Back is consumed
	 * by returning true and works as an undo: the last mosaic step is removed, and with none left
	 * the first press resets to the default image and the next asks whether to quit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (bottom.getVisibility() == View.VISIBLE) {
				top.setVisibility(View.INVISIBLE);

				bottom.setVisibility(View.INVISIBLE);
			} else {
				top.setVisibility(View.INVISIBLE);

				bottom.setVisibility(View.INVISIBLE);
				menuInvisible = System.currentTimeMillis();
				bottom.setVisibility(View.VISIBLE);
				if (MosaicUtil.bottomResult)
					top.setVisibility(View.VISIBLE);

			}

		}

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open mosaic is appended first, so the removal below discards exactly that mosaic,
			// e.g. two saved paths plus one open grow the list to three and it drops back to two.
			if (MosaicUtil.mosaicsMore) {
				MosaicPath mymosaicsPath = new MosaicPath();
				mymosaicsPath.setMosaicAngle(MosaicUtil.mosaicAngle);
				mymosaicsPath.setRect(MosaicUtil.mosaicsrect);
				MosaicUtil.mosaicsPath.add(mymosaicsPath);

			}
			if (MosaicUtil.mosaicsPath != null && MosaicUtil.mosaicsPath.size() > 0) {
				// Removing the only path leaves mosaic mode and shows the mosaic bar; with more
				// paths the last goes and the view redraws the rest through addImages with
				// mosaicsClick set.
				if (MosaicUtil.mosaicsPath.size() == 1) {
					top.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.INVISIBLE);

					MosaicUtil.operatePhotoOrFrame = true;
					MosaicUtil.mosaicsPath.remove(MosaicUtil.mosaicsPath
							.size() - 1);

					MosaicUtil.mosaicsMore = false;
					MosaicUtil.angleANDCallsize = true;

					bottom = bottomthree;
					photoSorter.delImages(mContext);
					menuInvisible = System.currentTimeMillis();
					bottom.setVisibility(View.VISIBLE);
					top.setVisibility(View.VISIBLE);
				} else {
					MosaicUtil.mosaicsClick = true;
					MosaicUtil.mosaicsPath.remove(MosaicUtil.mosaicsPath
							.size() - 1);

					photoSorter.addImages(mContext);
				}
			} else {

				// With no mosaics left, the first back press returns to the default image and the
				// first bar and sets booPhotoExit, so the next press shows the quit dialog.
				if (!MosaicUtil.booPhotoExit) {
					top.setVisibility(View.INVISIBLE);
					bottom.setVisibility(View.INVISIBLE);
					MosaicUtil.boophotoFirst = false;
					PhotoSortrView.mImages.get(0).load(mContext.getResources());
					MosaicUtil.operatePhotoOrFrame = true;

					MosaicUtil.mosaicsMore = false;
					MosaicUtil.angleANDCallsize = false;
					bottom.setVisibility(View.INVISIBLE);
					menuInvisible = System.currentTimeMillis();
					MosaicUtil.photoBitmap = BitmapFactory
							.decodeResource(getResources(), R.drawable.moren);
					MosaicUtil.photoWidth = MosaicUtil.photoBitmap.getWidth();
					MosaicUtil.photoHeight = MosaicUtil.photoBitmap.getHeight();
					photoSorter.delImages(mContext);
					bottom = bottomone;
					menuInvisible = System.currentTimeMillis();
					bottom.setVisibility(View.VISIBLE);
					MosaicUtil.booPhotoExit = true;
					MosaicUtil.bottomResult = false;
				} else {
					// The quit dialog's cancel button clears the drawing cache and ends the
					// process; its ok button does nothing.
					MyDialogClose closeDialog = new MyDialogClose(mContext,
							new MyDialogListener() {
								public void onCancelClick(String value) {
									photoSorter.destroyDrawingCache();
									android.os.Process.killProcess(android.os.Process
											.myPid());
									Mosaic.this.finish();
								}

								public String onOkClick(String value) {
									return null;
								}
							});

					closeDialog.getWindow().setBackgroundDrawableResource(
							R.drawable.close);

					closeDialog.show();
				}
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		// The ad manager is cleared and the bar thread stopped before the activity itself is torn
		// down.
		AdMogoManager.clear();
		// Interrupting wakes myThread from its sleep, so its catch ends the loop even though
		// booThread stays true.
		menuThread.interrupt();
		super.onDestroy();
	}
	/**
	 * Forwards the license result to the given handler as GUIUPDATEIDENTIFIER for valid and
	 * GUIUPDATEIDENTIFIER1 for invalid, logging the library's error value; going through the
	 * handler places the dialog work on the handler's thread.
	 */
	class MyLicenseCheckListener implements LicenseCheckListener {
		 
	    private Handler mHandler;
	    
	    public MyLicenseCheckListener(Handler mHandler) {
	      this.mHandler = mHandler;
	    }
	 
	      @Override
	     public void licenseCheckedAsValid() {
	        Log.d("ZirconiaTest", "License is valid, zirconia.geterror = " + zirconia.getError());
	     	mHandler.sendEmptyMessage(GUIUPDATEIDENTIFIER);
	      }
	 
	      @Override
	    public void licenseCheckedAsInvalid() {
	        Log.d("ZirconiaTest", "License is invalid, zirconia.geterror = " + zirconia.getError());
	      	mHandler.sendEmptyMessage(GUIUPDATEIDENTIFIER1);
	      }
	}

}
