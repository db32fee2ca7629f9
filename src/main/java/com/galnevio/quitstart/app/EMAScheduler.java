/*
 * Schedules three daily check-in notifications for fourteen days starting today: a morning, an
 * afternoon and an evening prompt, each at a random time within a three-hour window. Every prompt
 * is stored through DbManager.addNotification with a calendar date string and a clock time.
 * Prompts whose time has already passed are skipped.
 */
package com.galnevio.quitstart.app;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.galnevio.quitstart.R;
import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Notification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class EMAScheduler {
	
	private static final String TAG = "ContentIngestor";	
	
	private Context mContext;	
	
	private DbManager mDbManager;		
	
	public EMAScheduler(Context context){
		this.mContext= context;
		
		this.mDbManager = DbManager.getInstance();
	}
	
	//Main method for creating EMA notifications
	public void createEMANotifications(Context context){
		// Indexed by the inner loop counter j, so texts 0, 1 and 2 pair with the windows that
		// start at 9, 13 and 17 o'clock.
		String[] emaText = {
				context.getString(R.string.ema_notify_morning),
				context.getString(R.string.ema_notify_afternoon),
				context.getString(R.string.ema_notify_evening)										
		};
		
		Random rand = new Random();
		rand.nextInt(15);
		
		int DAYS_OF_NOTIFICATION =14;
		
		Calendar today = Calendar.getInstance();
		long timestamp = today.getTimeInMillis();
		
		try {
			
			DbManager db = DbManager.getInstance();
			
			String timeStampString;
			String timeToFire;
			Notification notification; 
			
			DateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm"); 
			// timestamp starts at the current moment and moves forward one day per pass, so the
			// date string goes today, tomorrow and onward for 14 days. Only its date part is used.
			for (int i = 0; i < DAYS_OF_NOTIFICATION; i++){
				
				timeStampString = Common.formatTimestamp("MM/dd/yyyy", timestamp);
				int baseTimeHour = 9; //Start at 9
				//Each loop is a day. Create 3 prompts per day.
				for (int j = 0; j < 3; j++){
					// Hour is base plus 0 to 2, and minute is rand.nextInt(59), zero-padded. For
					// example, base 13 with draws 1 and 7 gives "14:07".
					timeToFire = String.format("%d:%02d", baseTimeHour + rand.nextInt(3), rand.nextInt(59));
					
					// Only schedule prompts that are still in the future
					if (sdf.parse(timeStampString + " " + timeToFire).getTime() > today.getTimeInMillis()){
						//create Notification 
						notification = new Notification();
						notification.setActualDate(timeStampString);
						notification.setTime(timeToFire);					
						
						notification.setDetail(emaText[j]);
						notification.setOpenToScreen("EMA");
						// Every relative-day field is set to -1; only the actual date and time get
						// values from this schedule.
						notification.setDaysRelativeToLastActivity(-1);
						notification.setDaysRelativeToNoProfileSet(-1);
						notification.setDaysRelativeToProgramStart(-1);
						notification.setDaysRelativeToQuitDate(-1);
						Log.v(TAG, "Creating EMA Notification for " +notification.getActualDate() + " at " + notification.getTime());
						db.addNotification(notification);
					}					
					//Put in the next base time 
					baseTimeHour = j == 0 ? 13 : 17; //1pm and 5pm 
				}
				
				timestamp = timestamp + DateUtils.DAY_IN_MILLIS;			
			}
		}catch(Exception e) {
			// A parse or storage exception ends all remaining scheduling; notifications added
			// before it stay stored.
			Log.e(TAG, "ERROR: Problem encountered created EMA notifications:\n");
			e.printStackTrace();
		}		
	}

	public void testNotificationsQuick(){
	}
	
	
}
