/*
 * Builds header views for a list: a progress header whose timer counts from the profile's plan
 * start date, or a date header for a tracking day. Callers create one wrapper with a Context, then
 * call getView for each header, passing the TrackingDay whenever a date header is wanted.
 */
package com.galnevio.quitstart.wrapper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.view.TimerView;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HeaderViewWrapper {

	public static final int MAIN_HEADER = 0;
	public static final int FIRST_HEADER = 1;
	public static final int TRACKING_DAY_HEADER = 2;
	
	private LayoutInflater inflater;
	private Context mContext;
	private int headerType = MAIN_HEADER;
	
	public HeaderViewWrapper(Context context) {
		mContext = context;
		// The inflater is fetched once here and reused by every getView call.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	/**
	 * Creates and returns the header View according to the specified type
	 */
	public View getView(int headerType, TrackingDay day) {
		// Prints a full month name, a two-digit day and a four-digit year.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("MMMM dd, yyyy");
		View header;
		// This branch never reads day, so day may be null only for MAIN_HEADER.
		if (headerType == MAIN_HEADER) {
			header = inflater.inflate(R.layout.progress_header_view, null, false);
			TimerView timerView = (TimerView) header.findViewById(R.id.progress_timer);
			timerView.setStart(DbManager.getInstance().getProfile().getPlanStartDate());
			timerView.startTimer();
			header.setTag("sticky");
		} else if (headerType == FIRST_HEADER) {
			header = inflater.inflate(R.layout.view_tracking_header, null, false);
			header.setBackgroundColor(mContext.getResources().getColor(R.color.sky_blue));
			header.setTag("sticky");
			TextView headerDate = (TextView) header.findViewById(R.id.tracking_header_date);
			headerDate.setText(formatter.print(day.getDate()));
		} else {
			header = inflater.inflate(R.layout.view_tracking_header, null, false);
			header.setTag("sticky");
			TextView headerDate = (TextView) header.findViewById(R.id.tracking_header_date);
			headerDate.setText(formatter.print(day.getDate()));
		}
			
		return header;
	}
	
}
