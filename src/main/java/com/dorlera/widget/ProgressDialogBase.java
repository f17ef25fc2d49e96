/*
 * Provides a progress dialog whose subclasses supply a layout resource plus the ids of a text view
 * and a progress bar; onCreate inflates that layout and fills them with the text and indeterminate
 * drawable given to the constructor. show and dismiss wrap the platform calls so that showing a
 * visible dialog restarts it and exceptions are only printed. The nested listener dismisses the
 * dialog and finishes an activity on cancel.
 */
package com.dorlera.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class ProgressDialogBase extends Dialog  implements IMyProgressDialog{
	private Context context;
	private String showText;
	private Drawable drawable;
	
  	
    public ProgressDialogBase(Context context, String showText, boolean cancelable,
    		OnCancelListener cancelListener, int theme, Drawable drawable) {  
        super(context,theme);  
        this.context = context;
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        // Repeated in onCreate, so a touch outside never cancels the dialog.
        setCanceledOnTouchOutside(false);
        this.showText = showText;
        this.drawable = drawable;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(getLayout());  
        
        setCanceledOnTouchOutside(false);
        
        TextView confMsg = (TextView) findViewById(getShowTextView());  
        confMsg.setText(showText);
		
		ProgressBar progressBar = (ProgressBar) findViewById(getProgressBar());
		progressBar.setIndeterminateDrawable(drawable);
    }
  	
	
  	protected abstract int getLayout();
  	protected abstract int getProgressBar();
  	protected abstract int getShowTextView();
  	
	@Override
    public void show() {
    	try{
    		// A visible dialog is dismissed first, so show always re-displays it instead of
    		// leaving it as is.
    		if ( isShowing() ) {
    			super.dismiss();
            }
    		super.show();
    	}catch(Exception e){
    		e.printStackTrace();
    	}    	
    }  
    @Override
    public void dismiss() {
    	try{
    		if (isShowing()) {
    			super.dismiss();
            }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public static class CancelFinishAcitvityListener
    	implements OnCancelListener {

    	private Activity activity;

    	public CancelFinishAcitvityListener(Activity context) {
    		this.activity = context;
    	}

    	public void onCancel(DialogInterface dialog) {
    		Log.e("ProgressDialog", "cancel has been called");
    		dialog.dismiss();
    		// A null activity is allowed; cancelling then only dismisses the dialog.
    		if (this.activity != null) {
    			this.activity.finish();
            }
    	}
    }
    
}
