package com.galnevio.quitstart.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.ReasonToQuit;
import com.galnevio.quitstart.dal.model.Reward;
import com.galnevio.quitstart.dal.model.TimeTrigger;
import com.galnevio.quitstart.dal.model.Trigger;
import com.galnevio.quitstart.interfaces.IntroDataInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox grid of the intro and profile pages. Types 0 to 3 list reasons, triggers, time triggers
 * and rewards: ticking one links it to the profile at once and unticking unlinks it. Type 4 lists
 * plain strings and keeps the ticks in memory only.
 */
public class CheckListAdapter extends BaseAdapter {

    private static final int TYPE_REASON = 0;
    private static final int TYPE_TRIGGER = 1;
    private static final int TYPE_TIME_TRIGGER = 2;
    private static final int TYPE_REWARD = 3;
    private static final int TYPE_STRING = 4;

    private Activity mActivity;
    private List<?> mItems;
    private int mType;
    /**
     * One entry per item, in item order: 1 for a ticked box, 0 otherwise.
     */
    private ArrayList<Integer> mSelected;

    /**
     * The id argument is the id of the calling page's root view; nothing here uses it.
     */
    public static CheckListAdapter newInstance(Activity activity, int id, List<?> items, int type) {
        return new CheckListAdapter(activity, items, type);
    }

    private CheckListAdapter(Activity activity, List<?> items, int type) {
        mActivity = activity;
        mItems = items;
        mType = type;
        mSelected = new ArrayList<>();
        for (Object item : items) {
            // A profile item starts ticked when it is already linked to the profile.
            if (type != TYPE_STRING && ((IntroDataInterface) item).getProfile() != null) {
                mSelected.add(1);
            } else {
                mSelected.add(0);
            }
        }
    }

    public ArrayList<Integer> getSelectedItems() {
        return mSelected;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.check_list_item, parent, false);
        }
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.check_list_item_box);
        Object item = mItems.get(position);
        if (mType == TYPE_STRING) {
            checkBox.setText((String) item);
        } else {
            checkBox.setText(((IntroDataInterface) item).getDetail());
        }
        // The listener is removed first, so showing a recycled cell's state does not save anything.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(mSelected.get(position) == 1);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSelected.set(position, isChecked ? 1 : 0);
                if (mType != TYPE_STRING) {
                    saveLink((IntroDataInterface) mItems.get(position), isChecked);
                }
            }
        });
        return convertView;
    }

    private void saveLink(IntroDataInterface item, boolean checked) {
        DbManager manager = DbManager.getInstance();
        item.setProfile(checked ? manager.getProfile() : null);
        switch (mType) {
            case TYPE_REASON:
                manager.updateReasonToQuit((ReasonToQuit) item);
                break;
            case TYPE_TRIGGER:
                manager.updateTrigger((Trigger) item);
                break;
            case TYPE_TIME_TRIGGER:
                manager.updateTimeTrigger((TimeTrigger) item);
                break;
            case TYPE_REWARD:
                manager.updateReward((Reward) item);
                break;
        }
    }
}
