package com.galnevio.quitstart.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner entries of the survey page, one row per string. Position 0 is the "not answered" entry.
 */
public class SurveySpinnerAdapter extends ArrayAdapter<String> {

    public SurveySpinnerAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
    }
}
