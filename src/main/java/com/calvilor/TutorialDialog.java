/*
 * Builds a tutorial dialog from an inflated layout whose close image dismisses it. The dialog has
 * no builder buttons, so that image is its own dismiss control.
 */
package com.calvilor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class TutorialDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// With a null root, the layout's root view gets no parent layout parameters before the
		// builder takes it as the dialog's content.
		View v = inflater.inflate(R.layout.tutorial_dialog, null);
		
		ImageView imv = (ImageView) v.findViewById(R.id.close_tut);
		imv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The outer reference is needed because the inner listener's own this is the click
				// listener.
				TutorialDialog.this.dismiss();
				
			}
		});
		builder.setView(v);

		return builder.create();
	}

}
