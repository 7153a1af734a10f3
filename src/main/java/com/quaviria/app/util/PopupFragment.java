/*
 * Shows a two-button dialog whose title, message and button labels come from the argument keys
 * "title", "text", "ok" and "cancel", and reports the pressed button through IDialogDataPass
 * before dismissing. The listener is resolved when the fragment attaches: a target fragment wins,
 * otherwise a listener passed to setListener is kept, otherwise the host activity is used.
 * onCreateView builds the views and click handlers, and onStart later fills in their text from the
 * arguments.
 */
package com.quaviria.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.quaviria.app.R;
import com.quaviria.app.view.ItrTextView;

public class PopupFragment extends DialogFragment {
	public static final String TAG = "FtPopup";
    
    private ItrTextView dialogTitle, dialogText, dialogOk, dialogCancel;
    
    public interface IDialogDataPass{
        void onPostiveAnswer();
        void onNegativeAnswer();
    }
    
    private IDialogDataPass listener = null;
    
    public void setListener(IDialogDataPass aListener) {
        listener = aListener;
    }
    
    /**
     * When a target fragment is set, it replaces any listener given through setListener. A failed
     * cast is only logged and leaves the previous listener in place.
     */
    protected void createListener(Activity activity) {
        if (getTargetFragment() != null) {
            try{        
                listener = (IDialogDataPass) getTargetFragment();
            }catch(ClassCastException e){
              Log.e(TAG, "Target Fragment does not implement fragment interface!");
            } catch (Exception e) {
                Log.e(TAG, "Unhandled exception!");
                e.printStackTrace();
            }
         } else {
             if (listener == null) {
                 try{
                     listener = (IDialogDataPass) activity;
                 }catch(ClassCastException e){
                   Log.e(TAG, "Parent Activity does not implement IDialogDataPass interface!");
                 } catch (Exception e) {
                     Log.e(TAG, "Unhandled exception!");
                     e.printStackTrace();
                 }
             }
        }
    }
         
    @Override
    public void onAttach(Activity activity)  {
        super.onAttach(activity);
        createListener(activity);
    }
 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View root = inflater.inflate(R.layout.alert_dialog, container, false);
    	
    	// The transparent background lets the layout draw its own frame. The title feature must be
    	// requested before the dialog window receives its content, which is why it is done here.
    	getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    	
    	dialogTitle = (ItrTextView) root.findViewById(R.id.dialogTitle);
    	dialogText = (ItrTextView) root.findViewById(R.id.dialogText);
    	dialogOk = (ItrTextView) root.findViewById(R.id.dialogOk);
    	dialogCancel = (ItrTextView) root.findViewById(R.id.dialogCancel);
    	
    	dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If attaching left no listener, resolution is tried again with the current
				// activity before the answer is reported.
				if (listener == null) {
					createListener(getActivity());
				}
				listener.onNegativeAnswer();
				dismiss();
			}
		});
    	dialogOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					createListener(getActivity());
				}
				listener.onPostiveAnswer();
				dismiss();
			}
		});
    	return root;
    }
    
    @Override
    public void onStart() {
        if (getArguments() != null) {
        	dialogTitle.setText(getArguments().getString("title"));
	    	dialogText.setText(getArguments().getString("text"));
	    	// A button is made visible only when its label key is present; otherwise it keeps the
	    	// visibility set in the layout.
	    	if(getArguments().getString("ok") != null) {
	    		dialogOk.setVisibility(View.VISIBLE);
	    		dialogOk.setText(getArguments().getString("ok"));
	    	}
	    	
	    	if(getArguments().getString("cancel") != null) {
	    	    dialogCancel.setVisibility(View.VISIBLE);
	    	    dialogCancel.setText(getArguments().getString("cancel"));
	    	}
        }
        super.onStart();
   }
}
