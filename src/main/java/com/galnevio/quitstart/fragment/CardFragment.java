/*
 * Shows one message card with its front and back text, a background image, and buttons to
 * favourite it, share it or accept it as a challenge. Only the card id, position and count travel
 * in the arguments; setCardBackground and setTxtRow each reload the Card from DbManager by that
 * id. Accepting a challenge stores a Challenge, its link to today's TrackingDay, the updated card
 * and the State counter, then moves to the Progress tab. Sharing hides the buttons, snapshots the
 * card layout to a JPEG and passes the file to MainActivity.shareImage.
 */
package com.galnevio.quitstart.fragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.ContentType;
import com.galnevio.quitstart.dal.model.Challenge;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;
import com.galnevio.quitstart.interfaces.OnGeocodeOperationCompleted;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Random;

public class CardFragment extends Fragment implements Serializable{
	public static final String TAG = "CardFragment";
	/**
	 * The Card object itself is not kept, only its id, so the card must still exist in DbManager
	 * when the view is built.
	 */
	public static CardFragment newInstance(int position, Card card, int count){
		CardFragment cardFragment = new CardFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("id", card.getId());
		args.putInt("cardCount", count);
		cardFragment.setArguments(args);
		return cardFragment;
	}
	TextView mCardTitle, mCardDetail;
	ImageView mAcceptChallenge, mFavorite, mShare;
	RelativeLayout mLayout;
	/**
	 * mCardId is -1 when the arguments lack an id and is used only in analytics labels; cardCount
	 * and position decide whether the help buttons appear.
	 */
	private int mCardId, cardCount;
	private int position;

	Button helpLocation, helpTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			mCardId = getArguments().getInt("id", -1);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = 
				(RelativeLayout) inflater.inflate(R.layout.card_fragment, container, false);
		mCardTitle = (TextView) mLayout.findViewById(R.id.card_title);
		mCardDetail = (TextView) mLayout.findViewById(R.id.card_detail);
		mAcceptChallenge = (ImageView) mLayout.findViewById(R.id.challenge_accept_button);
		mFavorite = (ImageView) mLayout.findViewById(R.id.card_favorite);
		mShare = (ImageView) mLayout.findViewById(R.id.card_share);
		helpLocation = (Button) mLayout.findViewById(R.id.location_help);
		helpTime = (Button) mLayout.findViewById(R.id.time_help);
		position = getArguments().getInt("position", 0);
		cardCount = getArguments().getInt("cardCount", 0);
		// The time and location help buttons stay live only when position is not above 0 and the
		// count is exactly four. For example, position 2 of 4, or position 0 of 3, hides them and
		// stretches the detail text between the title and the share button.
		if(position > 0 || cardCount != 4) {
			helpLocation.setVisibility(View.INVISIBLE);
			helpTime.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ABOVE, R.id.card_share);
			params.addRule(RelativeLayout.BELOW, R.id.card_title);
			params.setMargins(5, 15, 20, 10);
			mCardDetail.setLayoutParams(params);
		} else {
			helpLocation.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					helpLocation();
				}
			});
			helpTime.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					helpTime();
				}
			});
		}

		// Both calls need the views found above and an attached activity, since they use
		// getActivity for the cast to MainActivity and for resources.
		setTxtRow();
		setCardBackground();
		//onClick listeners
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = ((MainActivity)getActivity());
				Tracker t = activity.getAppTracker();
				Common.trackEvent(
                        activity.mFirebaseAnalytics,
                        t,
                        getResources().getString(R.string.buttonCategoryAnalytics),
                        getResources().getString(R.string.shareAnalytics),
                        "Share card id:" + mCardId);
				share();

			}
		});
		
		return mLayout;
	}
	/**
	 * User-created cards always use cardbguser. Any other card picks one of cardbg1 to cardbg30 at
	 * random each time the view is built, because nextInt(30) yields 0 to 29 and one is added.
	 */
	public void setCardBackground() {
		int image;
		Card card = DbManager.getInstance().getCardById(
				getArguments().getInt("id"));
		String imageName;
		if (card.isUserCreated()) {
			imageName = "cardbguser";
		} else {
			Random rand = new Random();
			int random = rand.nextInt(30) + 1;
			imageName = "cardbg" + random;
		}
		// getIdentifier looks the drawable up by name in this app's package at run time.
		image = getActivity().getResources().getIdentifier(imageName,
				"drawable", getActivity().getPackageName());
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			mLayout.setBackgroundResource(image);
		} else {
			mLayout.setBackground(getActivity().getResources().getDrawable(image));
		}
	}
	public void setTxtRow() {
		final MainActivity main  = (MainActivity)getActivity();
		final Tracker t = main.getAppTracker();
		// The click listeners below capture this same card instance, so each toggle reads the
		// favourite flag that the previous toggle wrote.
		final Card card = DbManager.getInstance().getCardById(getArguments().getInt("id"));

		mCardTitle.setText(card.getMessageFront());
		mCardDetail.setText(card.getMessageBack());
		if (card.isFavorite()) {
			if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
				mFavorite.setBackgroundResource(R.drawable.btn_card_inquitkit);
			} else {
				mFavorite.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_card_inquitkit));
			}
		}
		mFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the flag, swaps the icon to match, saves the card and logs which
				// way it went. The icon is set up front only for favourites, so other cards keep
				// the layout's default.
				if (card.isFavorite()) {
					Common.trackEvent(
                            main.mFirebaseAnalytics,
                            t,
                            getResources().getString(R.string.buttonCategoryAnalytics),
                            getResources().getString(R.string.favoriteCardAnalytics),
                            "Unfavored card id: " + mCardId);
					card.setFavorite(false);
					if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
						mFavorite.setBackgroundResource(R.drawable.btn_card_addquitkit);
					} else {
						mFavorite.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_card_addquitkit));
					}
					DbManager.getInstance().updateCard(card);
				} else {
					Common.trackEvent(
                            main.mFirebaseAnalytics,
                            t,
                            getResources().getString(R.string.buttonCategoryAnalytics),
                            getResources().getString(R.string.favoriteCardAnalytics),
                            "Favored card id: " + mCardId);
					card.setFavorite(true);
					if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
						mFavorite.setBackgroundResource(R.drawable.btn_card_inquitkit);
					} else {
						mFavorite.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_card_inquitkit));
					}
					DbManager.getInstance().updateCard(card);
				}
				
			}
		});
		// content type key 1 marks a challenge card
		if (card.getContentType().getKey() == ContentType.Builder.CHALLENGE) {
			mAcceptChallenge.setVisibility(View.VISIBLE);

			// A card whose linked challenge is still active starts with the accepted icon.
			if (card.getChallenge() != null && card.getChallenge().isActive()) {
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
					mAcceptChallenge.setBackgroundResource(R.drawable.btn_card_accepted);
				} else {
					mAcceptChallenge.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_card_accepted));
				}
			}
			
			mAcceptChallenge.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A challenge already accepted and still active is not accepted again.
					if (card.getChallenge() != null && card.getChallenge().isActive()) {
						return;
					}
					Common.trackEvent(
                            main.mFirebaseAnalytics,
                            t,
                            "Challenge",
                            getResources().getString(R.string.acceptedActionAnalytics),
                            Integer.toString(mCardId));
					if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
						mAcceptChallenge.setBackgroundResource(R.drawable.btn_card_accepted);
					} else {
						mAcceptChallenge.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_card_accepted));
					}
					// The new challenge repeats and is active, takes its title and detail from the
					// card, and is stored before anything links to it.
					Challenge challenge = new Challenge();
					challenge.setDate(System.currentTimeMillis());
					challenge.setDetail(card.getMessageBack());
					challenge.setTitle(card.getMessageFront());
					challenge.setRepeating(true);
					challenge.setActive(true);
					DbManager.getInstance().getHelper().getChallengeDao().create(challenge);
					
					//link the challenge to today's tracking day

					TrackingDay currentTrackingDay = DbManager.getInstance().getTrackingDayForDay(System.currentTimeMillis());
					// If no TrackingDay exists for the current time, one is created and stored, so
					// the link always has a day.
					if(currentTrackingDay == null) {
						currentTrackingDay = new TrackingDay();
						currentTrackingDay.setDate(System.currentTimeMillis());
						DbManager.getInstance().addTrackingDay(currentTrackingDay);
					}
					TrackingDayChallenge trackingDayChallenge = new TrackingDayChallenge(currentTrackingDay, challenge);
					trackingDayChallenge.setTrackingDay(currentTrackingDay);
					trackingDayChallenge.setChallenge(challenge);
					DbManager.getInstance().addTrackingDayChallenge(trackingDayChallenge);
					
					// Linking the active challenge to the card is what makes the early return
					// above skip any later tap.
					card.setChallenge(challenge);
					DbManager.getInstance().updateCard(card);
					
					//increment accepted challenges count in state
					State state = DbManager.getInstance().getState();
					// The accepted-challenges counter in State goes up by one per accepted challenge.
					state.setChallengesAccepted(state.getChallengesAccepted() + 1);
					// The incremented count is written back through the State DAO; for example, 3
					// accepted becomes 4.
					DbManager.getInstance().getHelper().getStateDao().update(state);
					
					MainActivity activity = (MainActivity) getActivity();
					// After accepting, navigation switches to the Progress tab.
					activity.onNavigationTabItemSelected(NavigationTabFragment.TAB_PROGRESS);

				}
			});
		}
	}
	public void helpTime(){
		MainActivity mainActivity = (MainActivity)getActivity();
		Tracker t = mainActivity.getAppTracker();
		Common.trackEvent(
                mainActivity.mFirebaseAnalytics,
                t,
                this.getResources().getString(R.string.category_craving),
                this.getResources().getString(R.string.action_time_help), "");

		Fragment fragment = new UserChooseTipFragment();
		Bundle args = new Bundle();
		// The current time in 24-hour hours and minutes, for example 14:05 at five past two in the
		// afternoon, passed to UserChooseTipFragment under time_key.
		String time = 
				Common.formatTimestamp("HH:mm", System.currentTimeMillis());
		args.putString("time_key", time);
		fragment.setArguments(args);
		((MainActivity)this.getActivity()).onNavigationAction(fragment, "user_choose_tip");
	}
	
	public void helpLocation(){
		// With notifications turned off, the user is asked about notification settings instead and
		// no location is read.
		if(!Common.isNotificationEnabled(getActivity())){
			promptToChangeNoteSettings();
			return;
		}
		MainActivity activity = (MainActivity)getActivity();

		Location location = activity.getLastKnownLocation();
		
		// The tip screen opens only from the reverseGeocodeCompleted callback, not directly from
		// this method.
		if (location != null) {
			Common.reverseGeocode(getActivity(), location.getLatitude(), location.getLongitude(),
					new OnGeocodeOperationCompleted() {
						@Override
						public void reverseGeocodeCompleted(Address result) {
							startTipFragmentWithGeotag(result);
						}
			
						@Override
						public void geocodeCompleted(Address result) {
						}
			});
		} else {
			Log.e(TAG, "Error occurred while retrieving last known location");
			Toast.makeText(getActivity(), getString(R.string.error_last_location), Toast.LENGTH_SHORT)
				.show();
			return;
		}
		// The location-help event is logged whenever a location was found, whatever the geocoding
		// later yields.
		MainActivity mainActivity = (MainActivity)getActivity();
		Tracker t = mainActivity.getAppTracker();
		Common.trackEvent(
                mainActivity.mFirebaseAnalytics,
                t,
                "CravingAction",
                this.getResources().getString(R.string.action_location_help), "");
	}
	private void promptToChangeNoteSettings() {
		iOSStyledDecisionDialog confirmDialog = 
				iOSStyledDecisionDialog.newInstance(
						getString(R.string.header_notification_services), 
						getString(R.string.diag_notification_serivces), 
						getString(R.string.yes), 
						getString(R.string.no));
		confirmDialog.setTargetFragment(CardFragment.this, 0);
		confirmDialog.show(getFragmentManager(), "diag");
	}
	public void startTipFragmentWithGeotag(Address address) {
		Bundle args = new Bundle();

		// The recurring notification is built from the geocoded address's coordinates and its
		// joined address lines.
		UserChooseTipFragment fragment = UserChooseTipFragment.newInstanceWithRecurringNotification(
				Common.createRecurringNotification(address.getLatitude(),
						address.getLongitude(),
						Common.concatAddressLines(address)));
		// The fragment's arguments are set to a fresh bundle holding only geofence_key set to
		// true.
		args.putBoolean("geofence_key", true);
		fragment.setArguments(args);
		((MainActivity)this.getActivity()).onNavigationAction(fragment, "user_choose_tip");

	}
	public void share() {
		((MainActivity)getActivity()).checkWriteStorage();
		// Snapshots go to a share folder at the root of external storage, created if absent; mkdir
		// creates only that last folder, not missing parents.
		String directory = Environment.getExternalStorageDirectory().toString() + "/share/";
		File file = new File(directory);
		if (!file.exists()){
			file.mkdir();
		}
		// The name starts with the current time in milliseconds, so each share writes a new file,
		// for example <millis>_quit_start_brag_screen.jpg in that folder.
		String filename = directory + System.currentTimeMillis() + "_quit_start_brag_screen.jpg";
		file = new File(filename);
		if(file.exists()){
			file.delete();
			file = new File(filename);
			Log.d(TAG, "file exists? " + file.exists());
		}

		// The Handler uses the calling thread's looper, here the main thread that ran the click.
		// The first runnable goes to the front of the queue, so the buttons are hidden and the
		// logo shown before the snapshot runnable, posted after it, draws the layout.
		Handler handler = new Handler();
		handler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				mLayout.findViewById(R.id.card_favorite).setVisibility(View.INVISIBLE);
				mLayout.findViewById(R.id.card_share).setVisibility(View.INVISIBLE);
				mLayout.findViewById(R.id.card_logo).setVisibility(View.VISIBLE);
			}
		});
		final File finalImage = file;
		handler.post(new Runnable() {
			@Override
			public void run() {
				mLayout.setDrawingCacheEnabled(true);
				mLayout.buildDrawingCache();
				// The bitmap matches the layout's current size, and draw paints the card as it now
				// looks, with the logo and without the favourite and share buttons; it is saved as
				// JPEG at quality 90 out of 100.
				Bitmap bitmap = Bitmap.createBitmap(mLayout.getWidth(), mLayout.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				mLayout.draw(canvas);
				mLayout.destroyDrawingCache();

				OutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(finalImage);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
					fileOutputStream.flush();
					fileOutputStream.close();
					bitmap.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A part-written snapshot is not shared; shareImage reports the missing file.
					finalImage.delete();
				} finally {
					try {
						// The try block may already have closed the stream; closing a
						// FileOutputStream a second time has no effect.
						if (fileOutputStream != null) fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The buttons are restored and shareImage is called even if writing the file
				// failed; shareImage then refuses a missing or empty file.
				mLayout.findViewById(R.id.card_favorite).setVisibility(View.VISIBLE);
				mLayout.findViewById(R.id.card_share).setVisibility(View.VISIBLE);
				mLayout.findViewById(R.id.card_logo).setVisibility(View.INVISIBLE);
				//share
				((MainActivity)getActivity()).shareImage("Share with quitSTART", "I believe in this!", finalImage);
			}
		});

	}

	@Override
	public void onDetach() {
		super.onDetach();
		//clear the framework's child fragment manager via reflection
		try {
			// A missing field or blocked access is swallowed, so detach completes either way; on
			// success this fragment's child manager reference becomes null.
			Field childFragmentManager =
					Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		}
		catch (NoSuchFieldException | IllegalAccessException e) {
		}
	}
}
