/*
 * A large dialog where the user can attach a photo from the camera or gallery, type a comment and
 * save both as a journal entry linked to today's tracking day. A picture request goes out through
 * startActivityForResult. Its result is first passed to MainActivity, which supplies the bitmap
 * through getCurrentBitmap. That bitmap is shown in the smiley section and kept in mImageBitmap.
 * save posts the database work to the main looper and dismisses at once. The posted work encodes a
 * full PNG and a rounded 40dp thumbnail, then stores the Journal, a TrackingDay if none exists,
 * and the link row.
 */
package com.galnevio.quitstart.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Journal;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dal.model.TrackingDayJournal;
import com.galnevio.quitstart.view.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImGreatDialog extends GADialogFragment implements OnClickListener {
    /**
     * Both request codes are forwarded unchanged to MainActivity.onActivityResult. This class
     * handles both results the same way.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 0;
    /**
     * Stays null until a picture result arrives. In that case save snapshots the smiley section
     * instead.
     */
    private Bitmap mImageBitmap;
    private ImageView mPicture, mCameraImg;
    private RelativeLayout mBigSmiley;
    private View rootView;

    public ImGreatDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onResume in the base class reads this value as the analytics screen name.
        TAG = "I'm Great Dialog";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.im_great_dialog, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        rootView.findViewById(R.id.whitex).setOnClickListener(this);
        mCameraImg = (ImageView) rootView.findViewById(R.id.camera);
        mCameraImg.setOnClickListener(this);
        rootView.findViewById(R.id.save_btn).setOnClickListener(this);
        mBigSmiley = (RelativeLayout) rootView.findViewById(R.id.bigsmileysection);
        // Screen view analytics
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker tracker = mainActivity.getAppTracker();
        // Logged each time the view is created, separate from the screen hit sent on resume.
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "I'm Great Overlay");

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // There is no dialog window to size when the fragment is not shown as a dialog.
        if (getDialog() == null) {
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Leaves 20dp of total horizontal and 40dp of total vertical margin. For example, at
        // 1080x1920 px and density 3 this gives 1020 x 1800 px.
        int width =  metrics.widthPixels - (int)(metrics.density * 20);
        int height = metrics.heightPixels - (int)(metrics.density * 40);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onClick(View view) {
        handle(view.getId());
    }

    /**
     * Cancel and the white X both close without saving. Any other id is ignored.
     */
    private void handle(int viewId) {
        switch (viewId) {
            case R.id.cancel_btn:
            case R.id.whitex:
                dismiss();
                break;
            case R.id.camera:
                promptUserForImage();
                break;
            case R.id.save_btn:
                save();
                break;
        }
    }

    private void promptUserForImage() {
        MainActivity main = (MainActivity) getActivity();
        // The chooser appears only when the storage check passes. setupPhotoFile runs first, so it
        // happens whichever option is then picked.
        if (main.checkWriteStorage()) {
            main.setupPhotoFile();
            new AlertDialog.Builder(getView().getContext())
                    .setPositiveButton("Take Picture", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            MainActivity main = (MainActivity) getActivity();
                            Intent intent = main.createPictureIntent();
                            // The camera intent is built before the check, but it is started only
                            // if camera access is granted.
                            if (main.checkCameraAccess()) {
                                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                            }
                        }
                    }).setNegativeButton("Choose existing", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Initiate the Media Picker
                    Intent intent = ((MainActivity) getActivity()).createGalleryIntent();
                    // The gallery path starts without the camera check.
                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
                }
            }).setIcon(null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to MainActivity before getCurrentBitmap is read below, so that read sees
        // what MainActivity's handler set. Non-OK results change nothing here.
        Log.d(TAG, "onActivityResult Entered!");
        ((MainActivity) getActivity()).onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The first result creates the ImageView. Later results reuse it and recycle the
            // bitmap it was showing before the new one is set.
            if (mPicture == null) {
                mPicture = new ImageView(getActivity());
            } else {
                Drawable d = mPicture.getDrawable();
                ((BitmapDrawable) d).getBitmap().recycle();
            }

            mImageBitmap = ((MainActivity) getActivity()).getCurrentBitmap();
            mPicture.setImageBitmap(mImageBitmap);
            RelativeLayout.LayoutParams pictureParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The picture is centred in the section, and the camera icon moves to the bottom-right
            // corner so it stays tappable over the photo.
            pictureParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mPicture.setLayoutParams(pictureParams);
            cameraParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            cameraParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // The view is added only once. Later results only swap its bitmap.
            if (mPicture.getParent() == null) {
                mBigSmiley.addView(mPicture);
            }
            mBigSmiley.setBackgroundColor(Color.WHITE);
            mCameraImg.setLayoutParams(cameraParams);
        }

    }


    private void save() {
        // On Click event for Analytics
        MainActivity mainActivity = (MainActivity) getActivity();
        Tracker tracker = mainActivity.getAppTracker();
        Common.trackEvent(mainActivity.mFirebaseAnalytics, tracker, getResources().getString(R.string.buttonCategoryAnalytics),
                getResources().getString(R.string.pressedActionAnalytics), "Journal entry saved");

        // Defer saving until after the dialog has been dismissed
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                Journal journal = new Journal();
                // With no photo chosen, the smiley section itself is captured. The cache is copied
                // because it is released when caching is turned off on the next line.
                if (mImageBitmap == null) {
                    mBigSmiley.setDrawingCacheEnabled(true);
                    mBigSmiley.buildDrawingCache();
                    mImageBitmap = mBigSmiley.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                    mBigSmiley.setDrawingCacheEnabled(false);
                }

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    //PNG ignores quality setting
                    mImageBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                    byte[] imageBytes = out.toByteArray();
                    // The stream is reset so the thumbnail bytes written next do not follow the
                    // full image bytes.
                    out.reset();
                    journal.setImage(imageBytes);
                    // The thumbnail is 40dp high, for example 80 px at density 2. Its width comes
                    // from Common.getAdjustedWidthFromHeight, given that height and the source
                    // dimensions.
                    int height = (int) (40 * getActivity().getResources().getDisplayMetrics().density);
                    int width = Common.getAdjustedWidthFromHeight(height, mImageBitmap.getWidth(), mImageBitmap.getHeight());
                    // mImageBitmap now refers to the resized bitmap, so the recycle at the end
                    // applies to that one.
                    mImageBitmap = Common.bitmapResizer(mImageBitmap, width, height);
                    Bitmap croppedBitmap = RoundedImageView.getCroppedBitmap(mImageBitmap, height);
                    croppedBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                    byte[] thumbnailBytes = out.toByteArray();
                    out.flush();
                    journal.setThumbnail(thumbnailBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The detail is the comment field's text as a String, empty if nothing was typed.
                journal.setDetail(String.valueOf(((EditText) rootView.findViewById(R.id.comment)).getText()));
                journal.setDate(System.currentTimeMillis());

                TrackingDayJournal trackingDayJournal = new TrackingDayJournal();
                // The day is looked up by the current time. If no row matches, one is created and
                // stored, so the link row always has a saved day.
                TrackingDay trackingDay = DbManager.getInstance().getTrackingDayForDay(System.currentTimeMillis());
                if (trackingDay == null) {
                    trackingDay = new TrackingDay();
                    trackingDay.setDate(System.currentTimeMillis());
                    DbManager.getInstance().addTrackingDay(trackingDay);
                }
                trackingDayJournal.setJournal(journal);
                trackingDayJournal.setTrackingDay(trackingDay);
                // The journal is stored before the link row that refers to it.
                DbManager.getInstance().addJournal(journal);
                DbManager.getInstance().addTrackingDayJournal(trackingDayJournal);
                mImageBitmap.recycle();
            }
        });

        // This runs before the posted runnable, which executes later on the same looper. The
        // runnable still reads rootView and mBigSmiley after the dismissal.
        dismiss();
    }
}
