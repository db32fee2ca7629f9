/*
 * Shows a titleless dialog across the lower half of the screen, with an optional heading and a
 * PickerUI wheel of string options, then reports the outcome to its target fragment. The target
 * must be set with setTargetFragment and must implement AddCardDialogCallbackInterface. Done sends
 * the mode and the chosen string, Cancel sends the mode and null, and every detach calls
 * setChallenge and then setSelection. The mode is fixed in onCreateView by whether a title
 * argument was supplied.
 */
package com.galnevio.quitstart.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dpizarro.uipicker.library.picker.PickerUI;
import com.dpizarro.uipicker.library.picker.PickerUISettings;
import com.galnevio.quitstart.R;

import java.util.Arrays;

public class AddCardSlideInDialog extends DialogFragment {

    private static final String TITLE = "title";
    private static final String PICKER_OPTIONS = "picker_options";

    /**
     * Implemented by the target fragment; callback receives 0 or 1 as resultType, and null as
     * selection when the user cancels.
     */
    public interface AddCardDialogCallbackInterface {
        public void callback(int resultType, String selection);
        public void setChallenge();
        public void setSelection();
    }


    private View rootView;
    private static final String TAG = "AddCardDiag";

    private AddCardDialogCallbackInterface mHost;
    /**
     * Set to 0 when a title argument exists and 1 otherwise; it is set in onCreateView and also
     * chooses the default selection.
     */
    private int mType;
    /**
     * Holds the last value reported by the picker, and stays null until the user clicks an item.
     */
    private String mSelection;

    /**
     * Supplying a title puts the dialog in mode 0.
     */
    public static AddCardSlideInDialog newInstance(String title, String[] options) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(PICKER_OPTIONS, options);
        AddCardSlideInDialog fragment = new AddCardSlideInDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a title the dialog runs in mode 1 and hides the heading.
     */
    public static AddCardSlideInDialog newInstance(String[] options) {
        Bundle args = new Bundle();
        args.putStringArray(PICKER_OPTIONS, options);
        AddCardSlideInDialog fragment = new AddCardSlideInDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        return new Dialog(getActivity(), R.style.DialogSlideAnim);
    }

    /**
     * Sizes the dialog to the full width and the lower half of the screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Dialog thisDialog = getDialog();
        DisplayMetrics display = getResources().getDisplayMetrics();
        int width = display.widthPixels;
        // On a 1080 by 1920 pixel screen, the window becomes 1080 wide and 960 tall, pinned to the
        // bottom.
        int height = display.heightPixels / 2;
        Window thisWindow = thisDialog.getWindow();
        WindowManager.LayoutParams wlp = thisWindow.getAttributes();
        wlp.height = height;
        wlp.width = width;
        wlp.gravity = Gravity.BOTTOM;
        thisWindow.setAttributes(wlp);
        // Outside taps are ignored, so closing normally goes through Done or Cancel, and both of
        // them notify the target.
        thisDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs on every detach, whether after either button or any other dismissal. The target
     * fragment must still be set and must implement the interface, or the casts fail.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        ((AddCardDialogCallbackInterface)getTargetFragment()).setChallenge();
        ((AddCardDialogCallbackInterface)getTargetFragment()).setSelection();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {

        // Android requires requestFeature before the window's content is set, which is why it runs
        // here before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = inflater.inflate(R.layout.addcard_slide_in_diag, container, false);

        setButtons();

        String[] options = null;
        Bundle args = getArguments();
        if (args.containsKey(TITLE)) {
            ((TextView)rootView.findViewById(R.id.addcard_slidein_title))
                    .setText(args.getString(TITLE));
            mType = 0;  // title
        } else {
            rootView.findViewById(R.id.addcard_slidein_title).setVisibility(View.INVISIBLE);
            mType = 1;
        }
        // Without options, no picker is added and Done falls back to the default selection.
        if (args.containsKey(PICKER_OPTIONS)) {
            options = args.getStringArray(PICKER_OPTIONS);
        }
        addPickerUI((ViewGroup)rootView.findViewById(R.id.picker_container), options);
        return rootView;
    }

    private void setButtons()
    {
        TextView done = (TextView) rootView.findViewById(R.id.addcard_slideinstr_done);
        TextView cancel = (TextView) rootView.findViewById(R.id.addcard_slideinstr_cancel);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pick, mode 1 sends "Slips" and mode 0 sends "Inspiration". For example,
                // a titled dialog closed at once with Done reports (0, "Inspiration").
                if (mSelection == null) {
                    if (mType == 1) {
                        mSelection = "Slips";
                    } else {
                        mSelection = "Inspiration";
                    }
                }
                // callback to the fragment
                ((AddCardDialogCallbackInterface) getTargetFragment()).callback(mType, mSelection);
                dismiss();
            }
        });

        // Cancel still reports the mode, but always with a null selection.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddCardDialogCallbackInterface)getTargetFragment()).callback(mType, null);
                dismiss();
            }
        });
    }

    private void addPickerUI(ViewGroup container, String[] options) {
        if (options == null) {
            return;
        }

        final PickerUI picker = new PickerUI(getActivity());

        PickerUISettings pickerUISettings = new PickerUISettings.Builder()
                .withItems(Arrays.asList(options))
                .withAutoDismiss(false)
                .withItemsClickables(false)
                .withUseBlur(false)
                .build();

        picker.setSettings(pickerUISettings);
        picker.setColorTextCenter(R.color.black);
        picker.setColorTextNoCenter(R.color.gray);
        picker.setBackgroundColorPanel(R.color.white);
        picker.setLinesColor(R.color.gray);
        picker.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
            @Override
            public void onItemClickPickerUI(int which, int position, String valueResult) {
                mSelection = valueResult;
            }
        });

        container.addView(picker);
        picker.slide();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // check the target fragment implements the callback interface
        try {
            // Casting a null target succeeds, so this only rejects a target of the wrong type, and
            // rethrows with a clearer message.
            mHost = (AddCardDialogCallbackInterface) getTargetFragment();
        } catch (ClassCastException ex) {
            throw new ClassCastException("Fragment must implement " +
                    "AddCardDialogCallbackInterface!");
        }
    }

}
