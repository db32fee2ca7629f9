/*
 * Shows a one-button dialog whose header, body text and button label come from the arguments set
 * in newInstance. When the button is tapped, it builds a result Bundle with the callback key set
 * to true, hands it on and then closes. The result goes to the listener set through
 * setOnDismissListener when there is one; otherwise it goes to the target fragment, which must
 * then implement DialogDismissListener. The window background is cleared so that the inflated
 * layout alone sets the look.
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

public class iOSStyledOkDialog extends DialogFragment implements View.OnClickListener{

    public static final String CONTENT_KEY = "content";
    public static final String HEADER_KEY = "header";
    /**
     * This key holds the button label string in the arguments and also a boolean flag in the
     * result Bundle passed to the listener.
     */
    public static final String BUTTON_CALLBACK_KEY = "callback";

    private View rootView;

    private DialogDismissListener mOnDismissListener;

    public static iOSStyledOkDialog newInstance(String header, String content, String buttonText) {
        iOSStyledOkDialog dialog = new iOSStyledOkDialog();
        Bundle b = new Bundle();
        b.putString(HEADER_KEY, header);
        b.putString(CONTENT_KEY, content);
        b.putString(BUTTON_CALLBACK_KEY, buttonText);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_ok, null, false);
        // The no-title feature must be requested before the window gets content; onCreateView runs
        // before the fragment attaches the returned view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setupUI();

        return rootView;
    }

    private void setupUI() {
        Bundle b = getArguments();
        // Without arguments, the views keep their layout text and the button gets no click
        // listener, so tapping it does nothing.
        if (b == null) {
            return;
        }

        ((TextView) rootView.findViewById(R.id.header_dialog_ok)).setText(b.getString(HEADER_KEY, ""));
        ((TextView) rootView.findViewById(R.id.content_dialog_ok)).setText(b.getString(CONTENT_KEY, ""));
        ((TextView) rootView.findViewById(R.id.btn_dialog_ok)).setText(b.getString(BUTTON_CALLBACK_KEY, ""));

        rootView.findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle b = new Bundle();
        b.putBoolean(BUTTON_CALLBACK_KEY, true);

        if (mOnDismissListener != null) {
            mOnDismissListener.onDialogDismissed(b);
        } else {
            try {
                // Used only when no listener was set explicitly.
                DialogDismissListener fragment = (DialogDismissListener) getTargetFragment();

                fragment.onDialogDismissed(b);
            } catch (ClassCastException e) {
                // Rethrown with a message naming the interface the host must implement.
                throw new ClassCastException("Host fragment must implement DialogDismissListener");
            }
        }

        // The listener runs before dismissal, while the dialog is still showing.
        dismiss();
    }

    public DialogDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    public void setOnDismissListener(DialogDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }
}
