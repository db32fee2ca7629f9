/*
 * Shows one saved journal entry, with its picture and text, from a TrackingDayJournal passed as a
 * Serializable argument. The user can close it, share a snapshot of it, or delete it. Delete opens
 * DeleteWarningPrompt targeted at this dialog. On confirmation, onDialogDismissed removes the
 * journal and its link row and records JOURNAL_DELETED. On detach the collected bundle goes to
 * this dialog's own target fragment, which must be set and implement DialogDismissListener.
 */
package com.galnevio.quitstart.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Journal;
import com.galnevio.quitstart.dal.model.TrackingDayJournal;
import com.galnevio.quitstart.interfaces.DialogDismissListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class JournalDialog extends GADialogFragment implements OnClickListener, DialogDismissListener {
    public static final String JOURNAL_KEY = "journal_key";
    Journal mJournal;
    TrackingDayJournal mTrackingDayJournal;
    View rootView;
    /**
     * Handed to the target fragment on detach. It stays empty unless a deletion happened.
     */
    private Bundle mCallbackArguments;
    public static final String JOURNAL_DELETED = "removej";

    public static JournalDialog newInstance(TrackingDayJournal journal) {
        Bundle arguments = new Bundle();
        // The entry travels in the arguments as a Serializable, and onCreate reads it back with a
        // cast.
        arguments.putSerializable(JOURNAL_KEY, journal);

        JournalDialog dialog = new JournalDialog();
        dialog.setArguments(arguments);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Journal Dialog";

        Bundle arguments = getArguments();
        if (arguments.containsKey(JOURNAL_KEY)) {
            mTrackingDayJournal = (TrackingDayJournal) arguments.getSerializable(JOURNAL_KEY);
            mJournal = mTrackingDayJournal.getJournal();
        } else {
            dismiss();
        }

        // A fresh bundle is created on every onCreate, so flags from an earlier instance are not
        // carried over.
        mCallbackArguments = new Bundle();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built with the R.style.DialogSlideAnim theme instead of the default dialog
        // theme.
        return new Dialog(getActivity(), R.style.DialogSlideAnim);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {return;}

        Dialog dialog = getDialog();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The window is 40dp narrower and 100dp shorter than the screen and centred. For example,
        // at 1080x1920 px and density 2 it is 1000 x 1720 px.
        wlp.height = height - (int)(metrics.density * 100);
        wlp.width = width - (int)(metrics.density * 40);

        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        // Touches outside do not close the dialog, so it closes only through its buttons or back.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.journal_entry, container, false);

        // Runs after inflation because it looks up the picture view in rootView.
        getImageFromBytes();

        TextView journalText = (TextView) rootView.findViewById(R.id.journal_text);
        journalText.setText(mJournal.getDetail());

        rootView.findViewById(R.id.whitex).setOnClickListener(this);
        rootView.findViewById(R.id.ok_btn).setOnClickListener(this);
        rootView.findViewById(R.id.brag_btn).setOnClickListener(this);
        rootView.findViewById(R.id.delete_btn).setOnClickListener(this);

        return rootView;
    }

    /**
     * The stored bytes are decoded only when present. Otherwise the layout's own image stays.
     */
    private void getImageFromBytes() {
        byte[] imageBytes = mJournal.getImage();
        if (imageBytes != null) {
            ImageView picture = (ImageView) rootView.findViewById(R.id.journal_picture);
            picture.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.whitex:
            case R.id.ok_btn:
                dismiss();
                break;
            case R.id.brag_btn:
                share();
                break;
            case R.id.delete_btn:
                // Setting this dialog as the target routes the prompt's yes callback to
                // onDialogDismissed here.
                DeleteWarningPrompt dialog = DeleteWarningPrompt.newInstance("Delete Warning\n\nAre you sure want to delete this I'm Great record?");
                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "delete_warning");
                break;
        }

    }

    public void share(){

        final View overlay = rootView.findViewById(R.id.journaloverlay);

        // The share folder sits at the top of external storage and is created if missing. mkdir
        // creates only this last level.
        String dirPath = Environment.getExternalStorageDirectory().toString()+"/share/";
        File directory = new File(dirPath);
        if (!directory.exists()) {
            directory.mkdir();
        }

        // The millisecond timestamp names the file. A file already at that path is deleted first.
        String fileName = dirPath + System.currentTimeMillis() + "_quit_start_brag_screen.jpg";
        File image = new File(fileName);
        if (image.exists()) {
            //delete the other file with same name
            image.delete();
            image = new File(fileName);
            Log.d(TAG, "file exists? " + image.exists());
        }

        final File img = image;
        Handler handler = new Handler();
        // Queued at the front so the logo is visible before the snapshot runnable posted next. The
        // logo is hidden again after capture, so it shows only in the shared image.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                overlay.findViewById(R.id.card_logo).setVisibility(View.VISIBLE);
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                overlay.setDrawingCacheEnabled(true);
                overlay.buildDrawingCache();
                // The overlay is drawn at its current on-screen size into a new ARGB bitmap.
                Bitmap screen = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screen);
                overlay.draw(canvas);
                overlay.destroyDrawingCache();


                FileOutputStream fout = null;
                boolean saved = false;
                try {
                    fout = new FileOutputStream(img);
                    // compress reports whether the JPEG, at quality 90, was written. That result
                    // decides whether a file is passed to shareImage.
                    saved = screen.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                    fout.flush();
                    screen.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    saved = false;
                    e.printStackTrace();
                } finally {
                    try {
                        if (fout != null) fout.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                overlay.findViewById(R.id.card_logo).setVisibility(View.INVISIBLE);

                // A snapshot not written in full is not shared; shareImage tells the user so.
                ((MainActivity) getActivity()).shareImage("Share with quitSTART", "I believe in this!", saved ? img : null);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This fires on every detach, with an empty bundle when nothing was deleted.
        DialogDismissListener callback = (DialogDismissListener) getTargetFragment();
        callback.onDialogDismissed(mCallbackArguments);
    }

    @Override
    public void onDialogDismissed(Bundle arguments) {
        // A null bundle is ignored. Only an explicit true from the prompt deletes anything.
        if(arguments == null){ return; }

        if(arguments.containsKey(DeleteWarningPrompt.DELETE_SELECTED)){
            if(arguments.getBoolean(DeleteWarningPrompt.DELETE_SELECTED)){
                // The journal is removed through DbManager, while the link row is deleted directly
                // through its DAO.
                DbManager.getInstance().deleteJournal(mTrackingDayJournal.getJournal());
                DbManager.getInstance().getHelper().getTrackingDayJournalDao().delete(mTrackingDayJournal);
                // Recorded before dismissing, so the detach callback tells the target the entry is
                // gone.
                mCallbackArguments.putBoolean(JOURNAL_DELETED, true);
                dismiss();
            }
        }
    }

}
