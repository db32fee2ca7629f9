/*
 * Shows a frameless, untitled yes/no confirmation whose message comes from the arguments bundle.
 * Pressing yes hands the target fragment a bundle with DELETE_SELECTED set to true and then closes
 * the prompt. The target must implement DialogDismissListener. Pressing no closes the prompt
 * without any callback.
 */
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
import com.galnevio.quitstart.interfaces.DialogDismissListener;

public class DeleteWarningPrompt extends DialogFragment {
	public static final String DIALOG_TEXT = "dialog_text";

	public static final String DELETE_SELECTED = "delete";

	private View rootView;

	public static DeleteWarningPrompt newInstance(String dialogText){
		DeleteWarningPrompt df = new DeleteWarningPrompt();
		// The style is set before the fragment is shown, so it takes effect when the dialog is
		// built. Theme 0 keeps the default theme for that style.
		df.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		Bundle args = new Bundle();
		args.putString(DIALOG_TEXT, dialogText);
		df.setArguments(args);
		return df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.delete_warning_prompt, null);
		
		// The title feature is requested before the fragment attaches the returned view as the
		// dialog content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		Bundle args = getArguments();
		// newInstance always stores this key, so the layout text is replaced, even by a null
		// string.
		if(args.containsKey(DIALOG_TEXT)){
			TextView dialogText = (TextView)rootView.findViewById(R.id.dialog_text);
			dialogText.setText(args.getString(DIALOG_TEXT));
		}

		rootView.findViewById(R.id.yes_button).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Without a target fragment, yes does nothing and the prompt stays open.
				if(getTargetFragment()!=null){
					Bundle b = new Bundle();
					b.putBoolean(DELETE_SELECTED, true);

					((DialogDismissListener)getTargetFragment()).onDialogDismissed(b);

					dismiss();
				}
			}
		});

		rootView.findViewById(R.id.no_button).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return rootView;
	}

}
