/*
 * Runs the last intro page, where the user enters an age and a daily cigarette count and, on the
 * base page, picks a profile photo. Pressing finish then saves the profile and leaves intro mode.
 * The factories put the page number, page type, title and description into the arguments, and the
 * page type decides both what onCreateView shows and what save() writes. A chosen photo goes
 * through MainActivity to the camera or the gallery and comes back in onActivityResult. It is
 * stored there as Base64 PNG text under Constants.PROFILE_IMG in the activity's preferences, and
 * onCreateView reads it back from there. Finish runs save(), which validates the fields, updates
 * the profile and state through DbManager and schedules notifications, then clears the back stack
 * and shows HelpFragment with a transition overlay.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.AlarmScheduler;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.app.Constants;
import com.galnevio.quitstart.app.EMAScheduler;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dialog.NoSelectionDialog;
import com.galnevio.quitstart.dialog.TransitionDialog;
import com.galnevio.quitstart.view.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

public class ProfileDone extends IntroBaseFragment {
    /**
     * Set from the host activity in onAttach and cleared in onDetach, so onButtonPressed forwards
     * nothing while the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    private View rootView;
    /**
     * Taken in onCreate; save() calls setDRTNoProfileSet on it, so save() depends on onCreate
     * having run.
     */
    private MainActivity mCallback;
    private EditText mAge, mNumOfCigs;
    private ImageView mProfilePic;
    /**
     * Captured in onCreate and passed by save() to the schedulers, including the background thread
     * in scheduleProgramStartNotifications.
     */
    private Context mContext;
    /**
     * Argument key set only by newInstanceFromNotice; onCreate reads it with a false default.
     */
    private static final String LAUNCH_FROM_NOTIFICATION = "launchFromNotification";

    /**
     * Base-page variant: onCreateView shows the stored photo and makes it tappable, and save()
     * leaves the plan start date and EMA notifications alone.
     */
    public static ProfileDone newBaseInstance(String title, String desc) {
        ProfileDone fragment = new ProfileDone();

        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 8);
        args.putInt(PAGE_TYPE, BASE_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);

        fragment.setArguments(args);
        return fragment;
    }

    public static ProfileDone newInstanceFromNotice() {
        ProfileDone fragment = newBaseInstance("", "");
        // getArguments returns the Bundle just set by newBaseInstance, so the flag joins the same
        // arguments.
        fragment.getArguments().putBoolean(LAUNCH_FROM_NOTIFICATION, true);
        return fragment;
    }

    /**
     * Last-page variant: onCreateView skips the photo block, and save() stamps the plan start date
     * and creates EMA notifications.
     */
    public static ProfileDone newInstance(String title, String desc) {
        ProfileDone fragment = new ProfileDone();

        Bundle args = new Bundle();
        args.putInt(PAGE_NUMBER, 8);
        args.putInt(PAGE_TYPE, LAST_PAGE);
        args.putString(TITLE, title);
        args.putString(DESCRIPTION, desc);

        fragment.setArguments(args);
        return fragment;
    }

    public ProfileDone() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields hold the same activity; save() and the scheduling thread use them later.
        mContext = getActivity();
        mCallback = (MainActivity) getActivity();
        TAG = "Intro Info";

        // If the fragment was created from a notification
        if (getArguments() != null) {
            // Instances from the other factories lack the key, so the false default keeps them off
            // this path.
            boolean fromNotification = getArguments().getBoolean(LAUNCH_FROM_NOTIFICATION, false);
            if (fromNotification) {
                // A fresh BaseFragment is used just to call createFromNotification with the quit
                // kit tab; this fragment's own setup continues as usual.
                BaseFragment f = new BaseFragment();
                f.createFromNotification(NavigationTabFragment.TAB_QUIT_KIT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        rootView.setBackgroundResource(R.drawable.introbg_6);
        View view = inflater.inflate(R.layout.profile_done_content, container, false);
        // The content layout is made transparent so the intro background set on the root view
        // shows through.
        view.setBackgroundResource(R.color.transparent);

        mAge = (EditText) view.findViewById(R.id.age);
        mNumOfCigs = (EditText) view.findViewById(R.id.num_cigarettes);
        mProfilePic = (ImageView) view.findViewById(R.id.profile_pic);

        // Only the base page shows and edits the photo; on other page types the image view stays
        // as the layout defines it.
        if (mPageType == BASE_PAGE) {
            SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
            // contains() guards the decode, so with no stored image the view keeps its layout
            // image.
            if (prefs.contains(Constants.PROFILE_IMG)) {
                String profileImgB64 = prefs.getString(Constants.PROFILE_IMG, "");
                // Reverses the storage in onActivityResult: Base64 text back to PNG bytes, then to
                // a Bitmap.
                byte[] decodedString = Base64.decode(profileImgB64.getBytes(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                // The crop size is the intrinsic width of the large placeholder drawable, not the
                // view's width, which onActivityResult uses.
                int cropSize = this.getResources().getDrawable(R.drawable.profilepicholder_large).getIntrinsicWidth();
                Bitmap roundedPhoto = RoundedImageView.getCroppedBitmap(decodedByte, cropSize);
                mProfilePic.setImageBitmap(roundedPhoto);
            }
            // Made visible even without a stored image so the user can tap it to add one.
            mProfilePic.setVisibility(ImageView.VISIBLE);

            // Hide the title and description text on this page.
            rootView.findViewById(R.id.title).setVisibility(View.GONE);
            rootView.findViewById(R.id.description).setVisibility(View.GONE);

            mProfilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptUserForImage();
                }
            });
        }

        FrameLayout contentContainer = (FrameLayout) rootView.findViewById(R.id.content_container);

        contentContainer.addView( view );

        MainActivity mainActivity = (MainActivity)getActivity();
        Tracker mTracker = mainActivity.getAppTracker();
        // Log the screen view as an event
        Common.trackEvent(mainActivity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.screenCategoryAnalytics),
                getResources().getString(R.string.viewedActionAnalytics), "Intro Info");

        return rootView;
    }

    /**
     * Offers two choices in a dialog: the positive button starts the camera with request code 0,
     * the negative button starts the gallery with request code 1, and both results come back to
     * onActivityResult.
     */
    private void promptUserForImage(){
        MainActivity activity = (MainActivity)getActivity();
        // Only offer the picture choices when storage can be written.
        if (activity.checkWriteStorage() ) {
            // setupPhotoFile runs before the dialog opens, ahead of createPictureIntent and
            // createGalleryIntent.
            activity.setupPhotoFile();

            AlertDialog.Builder pictureDialogBox = new AlertDialog.Builder(getView().getContext());
            final String PICTURE_CHOICE_TAKE_PICTURE = "Take Picture";
            final String PICTURE_CHOICE_CHOOSE_EXISTING = "Choose existing";

            DialogInterface.OnClickListener pictureTakeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The dialog is dismissed first, then the intent is built through the
                    // activity.
                    dialog.cancel();
                    MainActivity activity = (MainActivity)getActivity();
                    Intent takePictureIntent = activity.createPictureIntent();
                    // Don't bother going to the camera unless it's available.
                    boolean allowCameraAccess = activity.checkCameraAccess();
                    if (allowCameraAccess) {
                        // Started from the fragment so the result reaches this fragment's
                        // onActivityResult; if camera access is refused, nothing is launched.
                        startActivityForResult(takePictureIntent, 0);
                    }
                }
            };

            DialogInterface.OnClickListener pictureChooseExistingListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    MainActivity activity = (MainActivity)getActivity();
                    Intent pickPictureIntent = activity.createGalleryIntent();
                    startActivityForResult(pickPictureIntent, 1);
                }
            };
            // setIcon(null) leaves the dialog without an icon.
            pictureDialogBox.setPositiveButton(PICTURE_CHOICE_TAKE_PICTURE,pictureTakeListener)
                    .setNegativeButton(PICTURE_CHOICE_CHOOSE_EXISTING, pictureChooseExistingListener)
                    .setIcon(null).show();
        }
    }
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity activity = (MainActivity)getActivity();

        Tracker mTracker = activity.getAppTracker();
        Common.trackEvent(activity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.profileCategoryAnalytics),
                getResources().getString(R.string.profilePictureSetAnalytics), "Picture saved");

        // The activity handles the result before getCurrentBitmap is read below.
        activity.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            Bitmap currentBitmap = activity.getCurrentBitmap();

            // With no bitmap, both the image view and the stored image stay as they were.
            if (currentBitmap == null) return;

            // The view is already laid out here, so its width is used as the crop size.
            int cropSize = mProfilePic.getWidth();
            Bitmap roundedPhoto = RoundedImageView.getCroppedBitmap(currentBitmap, cropSize);
            mProfilePic.setImageBitmap(roundedPhoto);

            ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
            // The uncropped bitmap is stored as lossless PNG, where the quality value 100 has no
            // effect; onCreateView crops it again on load.
            currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, mByteArrayOutputStream);
            byte[] mByteArray = mByteArrayOutputStream.toByteArray();
            try {
                mByteArrayOutputStream.flush();
                mByteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Base64 turns the bytes into text so they fit in a String preference.
            String encoded = Base64.encodeToString(mByteArray, Base64.DEFAULT);

            SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
            editor.putString(Constants.PROFILE_IMG, encoded);
            // commit() writes synchronously before returning.
            editor.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int age = DbManager.getInstance().getProfile().getAge();
        // Ages below 13 count as unset and leave the field unchanged, matching save()'s lower
        // bound.
        if( age >= 13) mAge.setText(String.valueOf(age));

        int numOfCigs = DbManager.getInstance().getProfile().getNumberOfCigsPerDay();
        // A count of 0 or less leaves the field unchanged, even though save() accepts 0.
        if (numOfCigs > 0) mNumOfCigs.setText(String.valueOf(numOfCigs));
    }

    @Override
    public boolean isValid() {
        // Field checks happen in save() when finish is pressed, not here.
        return true;
    }

    @Override
    void handle(int id) {
        // finish saves and leaves intro mode, previous goes back, and other ids are ignored.
        if (id == R.id.finish) {
            // A failed save has already shown its message, so nothing else happens.
            if (save()) {
                MainActivity activity = (MainActivity)getActivity();

                Tracker mTracker = activity.getAppTracker();
                Common.trackEvent(activity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.profileCategoryAnalytics),
                        getResources().getString(R.string.profileIntroDoneAnalytics), "Intro mode completed");

                // Remove the back stack so user can't come back to intro mode
                getActivity().getFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);

                NotificationManager nm = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears every notification this app has posted.
                nm.cancelAll();

                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                HelpFragment hf = new HelpFragment();
                // HelpFragment is registered as the activity's current content before it replaces
                // the intro page in the container.
                activity.setCurrentContentFragment(hf);
                fragmentTransaction.replace(R.id.content_container, hf);
                fragmentTransaction.commit();

                // Show the transition overlay.
                TransitionDialog newFragment = new TransitionDialog();
                newFragment.show(getActivity().getFragmentManager(), "transition_overlay");
            }
        } else if (id == R.id.previous) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Returns true when both fields parse, pass the range checks and the profile and state are
     * written. On a validation failure it shows a message and returns false before touching the
     * database. Example: age "12" parses but fails the 13 to 100 check, so the dialog shows and
     * nothing is saved.
     */
    public boolean save() {
        Profile profile;
        boolean isSaved = true;

        try {
            // Empty or non-numeric text makes parseInt throw NumberFormatException, which is
            // caught below.
            int age = Integer.parseInt(String.valueOf(mAge.getText()));
            int numOfCigs = Integer.parseInt(String.valueOf(mNumOfCigs.getText()));

            // Accepted ages run from 13 to 100 inclusive; zero cigarettes is allowed.
            if (age < 13 || age > 100) {
                throw new ProfileDone.AgeException();
            }
            if (numOfCigs < 0) {
                throw new NumberOfCigarettesException();
            }

            profile = DbManager.getInstance().getProfile();
            profile.setAge(age);
            profile.setNumberOfCigsPerDay(numOfCigs);

            // Only regular intro mode sets this information.
            if (this.getPageType() != BASE_PAGE)
                profile.setPlanStartDate(System.currentTimeMillis());

            // Written before the notification scheduling below, which reads the profile back
            // through DbManager.
            DbManager.getInstance().updateProfile(profile);

            // If they did not set a quit date, create the program-start notifications.
            if (profile.getQuitDate() == -1L) scheduleProgramStartNotifications(mContext);

            // State updates
            State state = DbManager.getInstance().getState();
            // These three flags live only on the in-memory State until the DAO update below
            // persists them.
            state.setIntroMode(false);
            state.setAllowNotification(true);
            state.setAllowEmaNotification(true);

            // Set up the first EMA Notification; like the plan start date, only in the intro.
            EMAScheduler emaNotifications = new EMAScheduler(mContext);
            if (this.getPageType() != BASE_PAGE)
                emaNotifications.createEMANotifications(mContext);

            DbManager.getInstance().getHelper().getStateDao().update(state);

            // Mark DRT as having no profile set.
            mCallback.setDRTNoProfileSet();
            // Arm the EMA prompts created above now, not only on the app's next start.
            AlarmScheduler.getInstance().scheduleAllNotifications();

            // The age and count are logged only after the writes above have succeeded.
            MainActivity mainActivity = (MainActivity)getActivity();
            Tracker mTracker = mainActivity.getAppTracker();
            Common.trackEvent(mainActivity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.profileCategoryAnalytics),
                    getResources().getString(R.string.ageActionAnalytics), String.valueOf(age));
            Common.trackEvent(mainActivity.mFirebaseAnalytics, mTracker, getResources().getString(R.string.profileCategoryAnalytics),
                    getResources().getString(R.string.numCigsActionAnalytics), String.valueOf(numOfCigs));
        } catch (NumberFormatException nfe) {
            // Any field that does not parse, including an empty one, ends up here.
            Toast.makeText(getActivity(), "Please fill out required fields.", Toast.LENGTH_LONG).show();
            isSaved = false;
        } catch (AgeException ae){
            NoSelectionDialog.newInstance("You must be 13 years or older to use this app.")
                    .show(getFragmentManager(), "dialog");
            isSaved = false;
        } catch (NumberOfCigarettesException nce) {
            Toast.makeText(getActivity(), "Number of daily cigarettes cannot be less than 0", Toast.LENGTH_LONG).show();
            isSaved = false;
        }

        // Stays true only when no validation exception was caught.
        return isSaved;
    }

    // Schedules the notifications that are relative to the plan start date.
    protected void scheduleProgramStartNotifications(final Context c) {
        // Skip scheduling when a quit date is set.
        boolean quitDateSet = DbManager.getInstance().getProfile().getQuitDate() != -1L;
        // The quit-date check is repeated here, so any caller of this protected method also skips
        // when a quit date is set.
        if (quitDateSet)
            return;

        // The work runs on a new thread that save() does not wait for, so scheduling may finish
        // after save() returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Notification> notifications =
                        DbManager.getInstance().getNotificationsBasedOnProgramStart();
                DbManager dbManager = DbManager.getInstance();
                for (Notification notification : notifications) {
                    Log.d(TAG, "Quit Date Notification:" + notification.getDetail());
                    String timeToSchedule = notification.getTime();
                    int dayOffset = notification.getDaysRelativeToProgramStart();
                    // Extract the hours and minutes from the time string.
                    final int hoursAndMinutes[] = Common.parseHourMinuteTime(timeToSchedule);

                    // Anchor to the start of the plan start day, offset by the notification's day.
                    DateTime scheduledDate = new DateTime(dbManager.getProfile().getPlanStartDate());
                    // Dropping the time of day keeps each notification's clock time independent of
                    // the hour the plan started.
                    scheduledDate = scheduledDate.withTimeAtStartOfDay();
                    scheduledDate = scheduledDate.plusDays(dayOffset);

                    // Add the notification's time of day.
                    scheduledDate = scheduledDate.plusHours(hoursAndMinutes[0]);
                    // Example: a plan started at 15:20, a dayOffset of 2 and a time parsed as 9
                    // and 30 give 09:30 two days after the start day.
                    scheduledDate = scheduledDate.plusMinutes((hoursAndMinutes[1]));

                    NotificationHistory notificationHistory = notification.getNotificationHistory();
                    // A notification without a history gets a new one linked both ways before it
                    // is added; an existing history keeps its record and only gets the new date.
                    if (notificationHistory == null) {
                        notificationHistory = new NotificationHistory();
                        notification.setNotificationHistory(notificationHistory);
                        notificationHistory.setNotification(notification);
                        notificationHistory.setScheduledDate(scheduledDate.getMillis());
                        dbManager.addNotificationHistory(notificationHistory);
                    } else {
                    /* If we already have a notification history we're either rescheduling or
                    making corrections.
                     */
                        notificationHistory.setScheduledDate(scheduledDate.getMillis());
                        dbManager.updateNotificationHistory(notificationHistory);
                    }
                    // Update notification for any changes to time or notificationHistory
                    dbManager.updateNotification(notification);
                }

                // Alarms are scheduled after every history is written, so they see the new dates.
                AlarmScheduler alarmScheduler = new AlarmScheduler(c);
                alarmScheduler.scheduleAllNotifications();

                Log.v(TAG, "Finished scheduling all notifications");
            }
        }).start();
    }

    // Validation errors raised by save().
    private class AgeException extends RuntimeException {
    }
    /**
     * Both validation exceptions are unchecked, so save() can throw them without a throws clause,
     * and save() catches both itself.
     */
    private class NumberOfCigarettesException extends RuntimeException {
    }

    public void onButtonPressed(Uri uri) {
        // Forwards to the host only while the fragment is attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void showNoSelectionDiag() {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
