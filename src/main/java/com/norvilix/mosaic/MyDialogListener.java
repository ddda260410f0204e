/*
 * Callback the dialogs invoke on button release, passing the file name.
 */
package com.norvilix.mosaic;

public interface MyDialogListener {
		
	     public abstract String onOkClick(String filename);
	     public abstract void onCancelClick(String filename);
	     
}
