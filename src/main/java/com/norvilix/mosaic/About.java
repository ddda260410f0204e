/*
 * Shows the about screen without a title bar and closes it as soon as the user touches or clicks
 * its root layout.
 */
package com.norvilix.mosaic;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class About extends Activity {
	private LinearLayout linearLayout1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title bar has to be turned off before this call, because the platform accepts window
		// features only before content is set.
		setContentView(R.layout.about);
	
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout1.setFocusable(true); 
		linearLayout1.setEnabled(true); 
		linearLayout1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				About.this.finish();
				
			}			
		});
		// Finishes on the first touch event of any kind, including the initial press, and returns
		// true to mark the event handled.
		linearLayout1.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				About.this.finish();
				return true;
			}
			
		});
	}
}
