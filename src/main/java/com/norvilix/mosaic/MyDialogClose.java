/*
 * Asks for exit confirmation with OK and cancel image buttons, handled through touch events in the
 * same way as MyDialog. On press a button shows its pressed drawable. On release it restores the
 * normal drawable and notifies the listener with an empty string. Releasing OK calls onCancelClick
 * and releasing cancel calls onOkClick.
 */
package com.norvilix.mosaic;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class MyDialogClose extends AlertDialog implements View.OnTouchListener {
	public ImageButton exitcancel;  
	public ImageButton exitok;
	public boolean flag_back;
	
	private MyDialogListener listener;
	public ImageButton getExitcancel() {
		return exitcancel;
	}
	public void setExitcancel(ImageButton exitcancel) {
		this.exitcancel = exitcancel;
	}
	public ImageButton getExitok() {
		return exitok;
	}
	public void setExitok(ImageButton exitok) {
		this.exitok = exitok;
	}
	public MyDialogClose(Context context)   
    {   
        super(context);   
    }   
    public MyDialogClose(Context context,MyDialogListener listener)   
    {   
        super(context);   
        this.listener= listener;  
    }   
    /**
     * The text argument is ignored; only the listener is kept.
     */
    public MyDialogClose(Context context,MyDialogListener listener,String text)   
    {   
        super(context);   
        this.listener= listener;  
        
    }    
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {   
        super.onCreate(savedInstanceState);   
        this.setContentView(R.layout.dialogexit);
        exitcancel=(ImageButton)this.findViewById(R.id.exitcancel);   
        exitok=(ImageButton)this.findViewById(R.id.exitok);   
       	flag_back = false;
        exitcancel.setOnTouchListener(this);
        exitok.setOnTouchListener(this);
    } 
    
    /**
     * Disables both buttons and takes no argument, unlike MyDialog.setEnabled; the buttons exist
     * only after onCreate.
     */
    public void setEnabled(){  
		
    	exitok.setEnabled(false);
    	exitcancel.setEnabled(false);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){  
			switch(v.getId())
			{
			case R.id.exitok:
				if(event.getAction()==MotionEvent.ACTION_DOWN)	
					exitok.setBackgroundResource(R.drawable.ok_up);
				break;
			case R.id.exitcancel:
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					exitcancel.setBackgroundResource(R.drawable.cancel_up);
				break;
				
			}
		}
		if(event.getAction()==MotionEvent.ACTION_UP){
			switch(v.getId())
			{
			case R.id.exitok:	
				if(event.getAction()==MotionEvent.ACTION_UP)
					exitok.setBackgroundResource(R.drawable.ok);
				// For OK, a true flag_back skips the listener call as well as the dismissal, while
				// the cancel branch notifies the listener either way.
				if (!flag_back) {
					listener.onCancelClick("");
		   			this.dismiss();
				}
				break;
			case R.id.exitcancel:
				if(event.getAction()==MotionEvent.ACTION_UP)	
					exitcancel.setBackgroundResource(R.drawable.cancel);
				listener.onOkClick("");
				if (!flag_back) {
			           this.dismiss();
				}
				break;
				
			}
		}
		
		// False keeps the event unconsumed, so the buttons' default handling continues.
		return false;
	
	}  
}
