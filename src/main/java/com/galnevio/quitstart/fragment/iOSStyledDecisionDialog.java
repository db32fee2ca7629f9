/*
 * Builds a two-choice dialog in three steps: newInstance packs the four strings into the
 * arguments, onCreateDialog supplies a bare window, and onCreateView fills the inflated layout
 * from those arguments and sets this class as the click listener for both buttons. onClick then
 * turns the tapped button into a one-key result for the target fragment.
 */
package com.galnevio.quitstart.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.interfaces.DialogDismissListener;

/**
 * Shows a header, a body and two buttons. Tapping either button reports to the target fragment
 * when it is a DialogDismissListener, then closes the dialog. The result bundle holds true under
 * "left_callback" for the left button and under "right_callback" for the right one.
 */
public class iOSStyledDecisionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The first four keys are shared by newInstance and onCreateView. The two callback keys appear
     * only in the result bundle, and a click sets exactly one of them, so a listener checks which
     * key reads true.
     */
    public static final String CONTENT_KEY = "content";
    public static final String HEADER_KEY = "header";
    public static final String LEFT_BUTTON_KEY = "left_button";
    public static final String RIGHT_BUTTON_KEY = "right_button";
    public static final String LEFT_CALLBACK_KEY = "left_callback";
    public static final String RIGHT_CALLBACK_KEY = "right_callback";

    private View rootView;

    /**
     * The strings go into the arguments rather than fields, so they are still there when the
     * system recreates the fragment. A null string shows as empty text, because getString with a
     * default treats null as missing.
     */
    public static iOSStyledDecisionDialog newInstance(String header, String content, String leftButton, String rightButton) {
        iOSStyledDecisionDialog dialog = new iOSStyledDecisionDialog();
        Bundle b = new Bundle();
        b.putString(HEADER_KEY, header);
        b.putString(CONTENT_KEY, content);
        b.putString(LEFT_BUTTON_KEY, leftButton);
        b.putString(RIGHT_BUTTON_KEY, rightButton);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // The transparent background hides the default dialog frame, so only the inflated layout
        // is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_decision, null, false);
        // requestFeature must come before the window gets its content, which DialogFragment sets
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Bundle b = getArguments();
        ((TextView) rootView.findViewById(R.id.header_dialog_decision)).setText(b.getString(HEADER_KEY, ""));
        ((TextView) rootView.findViewById(R.id.content_dialog_decision)).setText(b.getString(CONTENT_KEY, ""));
        ((TextView) rootView.findViewById(R.id.btn_dialog_left)).setText(b.getString(LEFT_BUTTON_KEY, ""));
        ((TextView) rootView.findViewById(R.id.btn_dialog_right)).setText(b.getString(RIGHT_BUTTON_KEY, ""));

        rootView.findViewById(R.id.btn_dialog_left).setOnClickListener(this);
        rootView.findViewById(R.id.btn_dialog_right).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        Bundle b = new Bundle();
        // Only the two buttons have this listener, so any view that is not the left button counts
        // as the right one.
        if (v.getId() == R.id.btn_dialog_left) {
            b.putBoolean(LEFT_CALLBACK_KEY, true);
        } else {
            b.putBoolean(RIGHT_CALLBACK_KEY, true);
        }

        // Not every target listens: a card page asks about notification settings without
        // wanting the answer.
        if (getTargetFragment() instanceof DialogDismissListener) {
            ((DialogDismissListener) getTargetFragment()).onDialogDismissed(b);
        }

        // Dismissing after the callback lets the listener run while the dialog is still attached.
        dismiss();
    }
}
