/*
 * Collects a new card's type, quit category, description and repeat flag. On save it counts the
 * card in State and returns to the Help tab. Type and category are picked in AddCardSlideInDialog
 * instances targeted at this fragment. Through the dialog interface, callback stores a chosen
 * value, and setSelection and setChallenge redraw the labels and the challenge panel from the
 * stored values. The bottom navigation bar is hidden while the fragment is attached and shown
 * again when it detaches, and a counter under the text field shows how many of 160 characters
 * remain.
 */
package com.galnevio.quitstart.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.activity.MainActivity;
import com.galnevio.quitstart.app.Common;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dialog.AddCardSlideInDialog;
import com.galnevio.quitstart.dialog.NoSelectionDialog;

/**
 * Lets the user create a new card by choosing its type, quit category and text.
 */
public class AddCardFragment extends BaseFragment implements View.OnClickListener, AddCardSlideInDialog.AddCardDialogCallbackInterface{

    /**
     * Type codes that tell callback which field a value fills: 0 for the card type, 1 for the quit
     * category.
     */
    public final static int TYPE = 0;
    public final static int CONSTRUCT = 1;

    // Types and Constructs of a Card
    private String mType;
    /**
     * Like mType, this stays null until the user picks a value, and saving is refused while either
     * is null.
     */
    private String mConstruct;

    // Text views to update with the selected type / construct
    private TextView mCardType;
    private TextView mConstructType;

    // Text a user can edit to put the card's description
    private EditText mCardText;

    // Switch to mark a challenge card as repeating
    private Switch mSwitch;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "Create Card";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.add_card_fragment, container, false);

        mCardType = (TextView) rootView.findViewById(R.id.addcard_card_type);
        mConstructType = (TextView) rootView.findViewById(R.id.addcard_construct_type);

        mConstructType.setOnClickListener(this);
        mCardType.setOnClickListener(this);
        rootView.findViewById(R.id.save_btn).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);

        // The switch's state is read only when a card is saved; the panel containing it is visible
        // only for the Challenge type.
        mSwitch = (Switch)rootView.findViewById(R.id.challenge_repeat_switch);


        mCardText = (EditText)rootView.findViewById(R.id.addcard_card_text);
        // A mutable template kept across edits; the count is spliced in between the opening
        // parenthesis and the first space.
        final StringBuilder mCharsLeftString = new StringBuilder("( characters left)");
        mCardText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After a first edit leaving 12 characters, the first space is at index 1, so
                // replace(1, 1, "148") gives "(148 characters left)". After the next keystroke the
                // digits span indexes 1 to 4, and replace(1, 4, "147") swaps them. Past 160
                // characters the number turns negative.
                mCharsLeftString.replace(1, mCharsLeftString.indexOf(" "), String.valueOf(160 - s.length()));
                TextView mCharsLeft = (TextView)rootView.findViewById(R.id.addcard_charsleftstr);
                mCharsLeft.setText(mCharsLeftString);
            }
        });

        final MainActivity mainActivity = (MainActivity)getActivity();
        final Tracker t = mainActivity.getAppTracker();

        Common.trackEvent(mainActivity.mFirebaseAnalytics, t, getResources().getString(R.string.screenCategoryAnalytics), getResources().getString(R.string.viewedActionAnalytics), "Create Card");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setHeaderTitle("Add a Card");
        ((MainActivity)getActivity()).hideBackButton();
    }

    /**
     * Modify the view depending on the type selected (based on the callback).
     */
    @Override
    public void setChallenge() {
        // equalsIgnoreCase accepts any casing of "Challenge". INVISIBLE hides the panel but keeps
        // its space in the layout, unlike GONE.
        if(mType != null && mType.equalsIgnoreCase("Challenge")) {
            rootView.findViewById(R.id.addcard_challenge_panel).setVisibility(View.VISIBLE);
        } else if(rootView != null){
            rootView.findViewById(R.id.addcard_challenge_panel).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the type the user chose.
     */
    @Override
    public void setSelection() {
        // A null value means nothing was chosen yet, so the placeholder label stays.
        if(mType != null) {
            mCardType.setText(mType);
        }

        if(mConstruct != null) {
            mConstructType.setText(mConstruct);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.addcard_card_type:

                // Opens the picker with a title and the four card types; the chosen string becomes
                // mType through callback.
                AddCardSlideInDialog dialog = AddCardSlideInDialog.newInstance("Select a Card Type", new String[] {
                                "Challenge", "Fyi", "Inspiration", "Tip"
                        }
                );

                dialog.setTargetFragment(this, 0);
                dialog.show(getFragmentManager(), "AddCardSlideInDialog");
                // The label shows the select prompt while the dialog is open, until setSelection
                // writes the choice.
                mCardType.setText(getResources().getString(R.string.addcardstr_select_type));
                break;

            case R.id.addcard_construct_type:

                // The category picker uses the factory overload without a title.
                AddCardSlideInDialog constructDialog = AddCardSlideInDialog.newInstance(
                        new String[] {
                                "Cravings", "Slips", "Feeling Down"});
                constructDialog.setTargetFragment(this, 0);
                constructDialog.show(getFragmentManager(), "AddCardSlideInDialog");
                mConstructType.setText(getResources().getString(R.string.addcardstr_select_quit_category));
                break;

            case R.id.save_btn:
                // All three inputs are required: both picks and a non-empty description.
                if (mType != null && mConstruct != null && mCardText.getText().length() != 0) {
                    // Builds the Card from the type, category and text, with the switch giving its
                    // repeat flag.
                    new Card(mType, mConstruct,
                            String.valueOf(mCardText.getText()), mSwitch.isChecked());
                    State state = DbManager.getInstance().getState();
                    // Increments the cardsAdded count on the State from DbManager before it is
                    // written back.
                    state.setCardsAdded(state.getCardsAdded()+1);

                    // Count the added card in the state
                    DbManager.getInstance().getHelper().getStateDao().update(state);

                    // Save and cancel both pop this screen and then select the Help tab.
                    getFragmentManager().popBackStack();
                    ((MainActivity) getActivity()).onNavigationTabItemSelected(NavigationTabFragment.TAB_HELP);
                }
                // If there's no type or construct or description put in, don't save the card
                // Let users know they can't do that.
                else {
                    NoSelectionDialog noSelection = NoSelectionDialog
                            .newInstance("Error Saving Card\n\nPlease fill out all the fields");
                    noSelection.show(getFragmentManager(), "no_selection");
                }

                break;

            case R.id.cancel_btn:
                // Cancel leaves without touching State, then opens the same Help tab as a save
                // does.
                getFragmentManager().popBackStack();
                ((MainActivity) getActivity()).onNavigationTabItemSelected(NavigationTabFragment.TAB_HELP);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // getActivity is usable here only after super.onAttach; the navigation bar hidden here is
        // shown again in onDetach before super.onDetach runs.
        super.onAttach(activity);
        ((MainActivity)getActivity()).hideNavBar();
    }

    @Override
    public void onDetach() {
        ((MainActivity)getActivity()).showNavBar();
        super.onDetach();
    }

    @Override
    public void callback(int type, String value) {

        // Any type code other than TYPE or CONSTRUCT is ignored.
        switch (type) {
            case TYPE:
                mType = value;
            break;

            case CONSTRUCT:
                mConstruct = value;
            break;
        }
    }
}
