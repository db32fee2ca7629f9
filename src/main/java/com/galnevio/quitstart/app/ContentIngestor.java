/*
 * Fills the app database from three JSON asset files: content, badges and notifications. Each
 * ingest method reads its whole asset into a string with loadJSONFromAsset and parses it with
 * org.json. It then walks arrays in a fixed order, turns each element into a model object through
 * that model's static factory, and stores it through DbManager, either with a helper DAO's create
 * or with a DbManager add method. Lookup tables in the KeyMetadata object are inserted before the
 * records that point at them. A JSONException stops the method where it occurs and is only
 * printed.
 */
package com.galnevio.quitstart.app;

import android.content.Context;
import android.util.Log;

import com.galnevio.quitstart.dal.DbManager;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dal.model.BadgeMetric;
import com.galnevio.quitstart.dal.model.BadgeRule;
import com.galnevio.quitstart.dal.model.BadgeType;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.ConstructType;
import com.galnevio.quitstart.dal.model.ContentType;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.ReasonToQuit;
import com.galnevio.quitstart.dal.model.Reward;
import com.galnevio.quitstart.dal.model.StageInQuitPlan;
import com.galnevio.quitstart.dal.model.SuperCard;
import com.galnevio.quitstart.dal.model.TimeTrigger;
import com.galnevio.quitstart.dal.model.Trigger;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentIngestor {
	
	/**
	 * These are member names in the JSON assets. Metadata arrays are read from inside the
	 * META_DATA_KEY object, while Cards, SuperCards and Badges sit at the top level of their
	 * files.
	 */
	final static String META_DATA_KEY = "KeyMetadata";		

	final static String KEY_METADATA = "KeyMetadata";

	final static String STAGES_IN_QUIT_PLAN_KEY = "QuitDays";		

	final static String TIME_TRIGGERS_KEY = "TOWs";	

	final static String TOW_KEY = "TimeOfWeek";

	final static String CARD_TYPES_KEY = "ContentTypes";		

	final static String CONSTRUCT_TYPES_KEY = "ConstructTypes";		

	final static String DISPLAY_TYPES_KEY = "DisplayTypes";		

	final static String TRIGGERS_KEY = "Triggers";		

	static final String BADGE_METRICS_KEY = "BadgeMetrics";	

	static final String BADGE_TYPES_KEY = "BadgeTypes";		

	static final String BADGE_RULES_KEY = "BadgeRules";		

	final static String INTRO_CARDS_KEY = "Intros";		

	final static String QUIT_PLAN_CARDS_KEY = "QuitPlans";	

	final static String MOTIVATOR_CARDS_KEY = "Motivators";	

	final static String TIP_CARDS_KEY = "Tips";	

	final static String FYI_CARDS_KEY = "Fyis";	

	final static String CHALLENGE_CARDS_KEY = "Challenges";	

	final static String SUPERCARDS_KEY = "SuperCards";	

	final static String CARDS_KEY = "Cards";	

	final static String STREAMS_KEY = "Streams";	

	final static String GAMES_KEY = "Games";	

	final static String BADGES_KEY = "Badges";

	final static String NOTIFICATIONS = "Notifications";	

	final static String PROMPTS_KEY = "Prompts";	

	final static String MOTIVATIONS_KEY = "Motivators";	

	final static String CARD_DISPLAY_TYPES_KEY = "DisplayTypes";
	
	final static String CONTENT_TYPES_KEY = "ContentTypes";

	private static final String TAG = "ContentIngestor";	
	
	public final String REWARDS_KEY = "Rewards";
	
	private Context mContext;	
	
	private DbManager mDbManager;		
	
	/**
	 * Keeps the context only for opening assets, and caches the DbManager singleton that the
	 * content and badge methods write through.
	 */
	public ContentIngestor(Context context){
		this.mContext = context;
		
		this.mDbManager = DbManager.getInstance();
	}
	
	 /**
	  * Sizes the buffer from available(), fills it with a single read call, and decodes it as
	  * UTF-8. An IOException is printed and yields null, which each ingest method passes straight
	  * to the JSONObject constructor.
	  */
	 public String loadJSONFromAsset(String assetFileName) {	
	     String json = null;	
	     try {	
	         InputStream is = mContext.getAssets().open(assetFileName);	
	
	         int size = is.available();	
		
		     byte[] buffer = new byte[size];	
		     is.read(buffer);	
		     is.close();	
		     json = new String(buffer, "UTF-8");	
	     } catch (IOException ex) {	
		     ex.printStackTrace();	
		     return null;	
	     }	
	     return json;	
	}	
	
  public void ingestContentJson(Context context){	
	   	
	   	String json = loadJSONFromAsset(Constants.CONTENT_FILE_NAME);
	   	try {	
		   	JSONObject jObj = new JSONObject(json);

		   	// Stages, reasons to quit, triggers, time triggers, rewards, content types and
		   	// construct types all come from this KeyMetadata object. They are inserted in this
		   	// order, all before any card.
		   	JSONObject jObjKeyData = jObj.getJSONObject(META_DATA_KEY);
		   	
		   	JSONArray jQuitDayArray = jObjKeyData.getJSONArray(STAGES_IN_QUIT_PLAN_KEY);
	
			// Get all the quit days and ingest them
			for(int i=0;i<jQuitDayArray.length();i++){
				StageInQuitPlan quitObj = StageInQuitPlan.stageInQuitPlanFromJSONObject(jQuitDayArray.getJSONObject(i));
				this.mDbManager.getHelper().getStageInQuitPlanDao().create(quitObj);
			}
			
			Log.v(TAG, "ingested stageinquitplan");
	
			// Get all the ReasonsToQuit and ingest them
			JSONArray jMotivatorArray = jObjKeyData.getJSONArray(MOTIVATIONS_KEY);
			for(int i=0;i<jMotivatorArray.length();i++){
				ReasonToQuit motivator = ReasonToQuit.reasonToQuitFromJSONObject(jMotivatorArray.getJSONObject(i));
				this.mDbManager.getHelper().getReasonToQuitDao().create(motivator);
			}
			
			Log.v(TAG, "ingested reasonstoquit");
			// Get all the Triggers and ingest them
			JSONArray jTriggerArray = jObjKeyData.getJSONArray(TRIGGERS_KEY);
			for(int i=0;i<jTriggerArray.length();i++){
				Trigger trigger = Trigger.triggerFromJSONObject(jTriggerArray.getJSONObject(i));
				// Triggers go through DbManager.addTrigger instead of a DAO create like the other
				// metadata tables.
				this.mDbManager.addTrigger(trigger);
			}
			
			Log.v(TAG, "ingested triggers");
			
			JSONArray jTimeTriggersArray = jObjKeyData.getJSONArray(TIME_TRIGGERS_KEY);
			for (int i = 0; i < jTimeTriggersArray.length(); i++){
				TimeTrigger timeTrigger = TimeTrigger.timeTriggerFromJSONObject(jTimeTriggersArray.getJSONObject(i));
				this.mDbManager.getHelper().getTimeTriggerDao().create(timeTrigger);
			}
			
			Log.v(TAG, "ingested timetriggers");
			
			// The rewards key is read through an instance field rather than a static constant; the
			// JSON member name is the same.
			JSONArray jRewardsArray = jObjKeyData.getJSONArray(REWARDS_KEY);
		    for(int i = 0; i < jRewardsArray.length(); i++){
		    	Reward reward = Reward.rewardFromJSONObject(jRewardsArray.getJSONObject(i));
		    	this.mDbManager.getHelper().getRewardDao().create(reward);
		    }
		    
		    Log.v(TAG, "ingested rewards");
			
			JSONArray jContentTypesArray = jObjKeyData.getJSONArray(CARD_TYPES_KEY);
			for (int i = 0; i < jContentTypesArray.length(); i++){
				ContentType contentType = ContentType.contentTypeFromJSONObject(jContentTypesArray.getJSONObject(i));
				this.mDbManager.getHelper().getContentTypeDao().create(contentType);
			}
			
			Log.v(TAG, "ingested contenttypes");
			
			JSONArray jConstructTypesArray = jObjKeyData.getJSONArray(CONSTRUCT_TYPES_KEY);
			for (int i = 0; i < jConstructTypesArray.length(); i++){
				ConstructType constructType = ConstructType.constructTypeFromJSONObject(jConstructTypesArray.getJSONObject(i));
				this.mDbManager.getHelper().getConstructTypeDao().create(constructType);
				
				// Logs every construct type as it is stored, on top of the summary line after the
				// loop.
				Log.v(TAG, constructType.toString());
			}
			
			Log.v(TAG, "ingested constructtypes");
			
			/**
			 * CARDS 
			 */
			JSONArray jCardArray = jObj.getJSONArray(CARDS_KEY);
			for(int i=0;i<jCardArray.length();i++){
				JSONObject jCardObj = jCardArray.getJSONObject(i);
				Card card = Card.cardFromJSONObject(jCardObj);
				this.mDbManager.getHelper().getCardDao().create(card);
				// Relations are set from the same JSON object only after create has run, so the
				// card row already exists when they are attached.
				Card.setForeignRelations(jCardObj, card);		
				
				Log.v(TAG, "ingested one card");
			}
			
			Log.v(TAG, "ingested cards");
		   	
		   	/**
		   	 * Supercards
		   	 */
		   	JSONArray jSupercardArray = jObj.getJSONArray(SUPERCARDS_KEY);
		   	for(int i=0;i<jSupercardArray.length();i++){
		   		SuperCard supercard = SuperCard.superCardFromJSONObject(jSupercardArray.getJSONObject(i));
				this.mDbManager.getHelper().getSuperCardDao().create(supercard);	
				
				Log.v(TAG, "ingested one supercard");
		   	}
		   	
		   	Log.v(TAG, "ingested supercards");
	
		} catch (JSONException e) {
			// Ingestion ends at the failing element. Rows created before it are kept because
			// nothing here rolls them back, and callers are not told, since the error is only
			// printed.
			e.printStackTrace();
		}	
  }
	  
  /**
   * The order is required: metrics, then types, then rules, then badges. Rules and badges resolve
   * their integer keys through DbManager lookups against rows created earlier in this same method.
   */
  public void ingestBadgeJson(Context context){
	  	String json = loadJSONFromAsset(Constants.BADGE_FILE_NAME);
	    try {
	        JSONObject jObj = new JSONObject(json);
	        JSONObject jObjKeyData = jObj.getJSONObject(META_DATA_KEY);
	
	        JSONArray jBadgeMetricsArray = jObjKeyData.getJSONArray(BADGE_METRICS_KEY);
	        for(int i=0;i<jBadgeMetricsArray.length();i++){
	        	BadgeMetric badgeMetric = BadgeMetric.badgeMetricFromJSONObject(jBadgeMetricsArray.getJSONObject(i));
	        	this.mDbManager.getHelper().getBadgeMetricDao().create(badgeMetric);
	        }
	        
	        Log.v(TAG, "ingested badgemetrics");
	        
	        JSONArray jBadgeTypesArray = jObjKeyData.getJSONArray(BADGE_TYPES_KEY);
	        for(int i=0;i<jBadgeTypesArray.length();i++){
	        	BadgeType badgeType = BadgeType.badgeTypeFromJSONObject(jBadgeTypesArray.getJSONObject(i));
	        	this.mDbManager.getHelper().getBadgeTypeDao().create(badgeType);
	        }
	        
	        Log.v(TAG, "ingested badgetypes");
	        
	        JSONArray jBadgeRulesArray = jObjKeyData.getJSONArray(BADGE_RULES_KEY);
	        for(int i=0;i<jBadgeRulesArray.length();i++){
	        	JSONObject jBadgeRuleObject = jBadgeRulesArray.getJSONObject(i);
	        	// Metric holds an integer key. For example, a rule with Metric 2 is built with the
	        	// object returned by getBadgeMetricByKey(2).
	        	int metricKey = jBadgeRuleObject.getInt("Metric");
	        	BadgeRule rule = BadgeRule.badgeRuleFromJSONObject(jBadgeRuleObject,this.mDbManager.getBadgeMetricByKey(metricKey));
	        	this.mDbManager.getHelper().getBadgeRuleDao().create(rule);
	        }
	        
	        Log.v(TAG, "ingested badgerules");
	        
	        JSONArray jBadgeArray = jObj.getJSONArray(BADGES_KEY);
	        for(int i=0;i<jBadgeArray.length();i++){
	        	JSONObject jBadgeObject = jBadgeArray.getJSONObject(i);
	        	// BadgeType and BadgeRule hold integer keys that resolve against the types and
	        	// rules inserted above.
	        	int typeKey = jBadgeObject.getInt("BadgeType");
	        	int ruleKey = jBadgeObject.getInt("BadgeRule");
	        	Badge badge = Badge.badgeFromJSONObject(jBadgeObject,this.mDbManager.getBadgeTypeByKey(typeKey),this.mDbManager.getBadgeRuleByKey(ruleKey));
	        	this.mDbManager.getHelper().getBadgeDao().create(badge);
	        }
	        
	        Log.v(TAG, "ingested badges");
	        
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
  }
  
  /**
   * Reads the Notifications array from KeyMetadata and stores each entry through
   * DbManager.addNotification, using an instance fetched again with getInstance rather than the
   * cached field.
   */
  public void ingestNotificationJSON(){
	  String json = loadJSONFromAsset(Constants.NOTIFICATIONS_FILE_NAME);
	    try {
	        JSONObject jObj = new JSONObject(json);
	        JSONObject jObjKeyData = jObj.getJSONObject(META_DATA_KEY);
	
	        JSONArray jNotificationArray = jObjKeyData.getJSONArray(NOTIFICATIONS);
	        
	        DbManager dbManager = DbManager.getInstance();
	
	        for(int i=0;i<jNotificationArray.length();i++){
	        	Notification notification = Notification.notificationFromJSONObject(jNotificationArray.getJSONObject(i));
	        	dbManager.addNotification(notification);
	
	        	Log.v(TAG,"Notification ingested");
	        }
	
	    } catch (JSONException e) {
	    	// On a parse error, the whole asset text is logged before the stack trace, to show
	    	// what failed to parse.
	    	Log.e(TAG, "ERROR: Problem encountered ingesting JSON file:\n"+json);
	        e.printStackTrace();
	    }
	  
	  
    }
  
}
