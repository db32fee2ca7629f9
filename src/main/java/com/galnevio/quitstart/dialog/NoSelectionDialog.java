package com.galnevio.quitstart.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galnevio.quitstart.R;

/**
 * Custom dialog that appears when user tries to
 * continue progress without having done something.
 * Template is located in (layout) no_selection_dialog;
 * pass a string to display the error condition using this:
 *	NoSelectionDialog d = NoSelectionDialog.newInstance(message);
 *	d.show(getFragmentManager(), null);
 */
public class NoSelectionDialog extends DialogFragment {
	private View rootView;
	public static final String DIALOG_TEXT = "dialog_text";
	
	/**
	 * Style and text are set here, before show(). The text travels in the arguments, so it
	 * survives the fragment being recreated.
	 */
	public static NoSelectionDialog newInstance(String dialog) {
		NoSelectionDialog noSelectionDialog = new NoSelectionDialog();
		noSelectionDialog.setStyle(STYLE_NO_FRAME, 0);
		Bundle bundle = new Bundle();
		bundle.putString(DIALOG_TEXT, dialog);
		noSelectionDialog.setArguments(bundle);
		return noSelectionDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.no_selection_dialog, null);
		Window window = getDialog().getWindow();
		// Requested before the dialog receives its content view.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		// Arguments exist only for instances built through newInstance. Without the DIALOG_TEXT
		// key, the text from the layout stays.
		Bundle args = getArguments();
		if (args.containsKey(DIALOG_TEXT)) {
			((TextView) rootView.findViewById(R.id.dialog_text)).setText(args.getString(DIALOG_TEXT));			
		}
		rootView.findViewById(R.id.ok_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return rootView;
	}
}
