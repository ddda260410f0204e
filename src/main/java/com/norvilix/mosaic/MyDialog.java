/*
 * Asks for a file name in a dialog with save and email image buttons, whose pressed look is driven
 * by touch events rather than clicks. onCreate inflates the layout, puts the constructor's default
 * text into the field and routes both buttons to onTouch. On release, onTouch reports the text to
 * the listener and then dismisses the dialog unless flag_back is set. The view fields exist only
 * after onCreate has run, so setEnabled and setSavefilename must wait until the dialog is shown.
 */
package com.norvilix.mosaic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Dialog that asks for a file name. Both buttons pass the current text to the listener: save calls
 * onOkClick, and the email button calls onCancelClick.
 */
public class MyDialog extends Dialog implements View.OnTouchListener{
	public EditText savefilename;
	public ImageButton saveButton;   
	public ImageButton emailButton;  
	/**
	 * When true, a button release still calls the listener but leaves the dialog open; onCreate
	 * resets it to false.
	 */
	public boolean flag_back;
	/**
	 * Called on every button release; the one-argument constructor leaves it null.
	 */
	private MyDialogListener listener;
	/**
	 * Stays empty unless the three-argument constructor supplies text; onCreate copies it into the
	 * field.
	 */
	private String defaltText = "";
	public EditText getSavefilename() {
		return savefilename;
	}
	public void setSavefilename(String string) {
		
		savefilename.setText(string);
	}
	public MyDialog(Context context)   
    {   
        super(context);   
    }   
    public MyDialog(Context context,MyDialogListener listener)   
    {   
        super(context);   
        this.listener= listener;  
    }   
    public MyDialog(Context context,MyDialogListener listener,String text)   
    {   
        super(context);   
        this.listener= listener;  
        this.defaltText = text;
    } 
    protected void onCreate(Bundle savedInstanceState) 
    {   
        super.onCreate(savedInstanceState);   
        this.setContentView(R.layout.dialog); 
        saveButton=(ImageButton)this.findViewById(R.id.dialogsave);   
        emailButton=(ImageButton)this.findViewById(R.id.dialogemail);   
        savefilename=(EditText)this.findViewById(R.id.savefilename);
        savefilename.setText(defaltText);
        flag_back = false;
        saveButton.setOnTouchListener(this);
        emailButton.setOnTouchListener(this);
        
    } 
	public void setEnabled(boolean boo){
		
		emailButton.setEnabled(boo);
		saveButton.setEnabled(boo);
	}
	
    public ImageButton getSaveButton() {
		return saveButton;
	}
	public void setSaveButton(ImageButton saveButton) {
		this.saveButton = saveButton;
	}
	public ImageButton getEmailButton() {
		return emailButton;
	}
	public void setEmailButton(ImageButton emailButton) {
		this.emailButton = emailButton;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		
		// On press, only the button's pressed drawable is swapped in; the listener is not called
		// yet.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			switch(v.getId())
			{
				case R.id.dialogemail:
					if(event.getAction()==MotionEvent.ACTION_DOWN)	
						emailButton.setBackgroundResource(R.drawable.mailsend_up);
					break;
				case R.id.dialogsave:
					if(event.getAction()==MotionEvent.ACTION_DOWN)	
						saveButton.setBackgroundResource(R.drawable.savefile_up);
					break;
				
			}
		}
		// On release, the normal drawable is restored and the current text is passed to the
		// listener before any dismissal. For example, releasing save with "trip" typed calls
		// onOkClick("trip") and then closes the dialog.
		if(event.getAction()==MotionEvent.ACTION_UP){
			switch(v.getId())
			{
				case R.id.dialogemail:
					if(event.getAction()==MotionEvent.ACTION_UP)	
						emailButton.setBackgroundResource(R.drawable.mailsend);
					listener.onCancelClick(savefilename.getText().toString());
					if (!flag_back) {
						this.dismiss();
					}
					break;
				case R.id.dialogsave:
					if(event.getAction()==MotionEvent.ACTION_UP)	
						saveButton.setBackgroundResource(R.drawable.savefile);
					listener.onOkClick(savefilename.getText().toString());
					if (!flag_back) {
						this.dismiss();
					}
					break;
			}
		}
		
		// Returning false leaves the event unconsumed, so the button's own press and click
		// handling still run.
		return false;
	}  
	
	
	
	
}
