/*
 * Opens the app's SQLite database through ORMLite and hands out one cached DAO per model class. On
 * a first open, onCreate builds every table from the model classes. When the stored schema version
 * is older than DATABASE_VERSION, onUpgrade adds the tables and columns that version lacks, mostly
 * through raw ALTER TABLE statements. Each getter builds its DAO on first use and keeps it in a
 * field, and close() shuts the connection before clearing all of those fields, so DAOs requested
 * after a close are built afresh. Most DAOs are RuntimeExceptionDao wrappers that turn
 * SQLException into unchecked exceptions; the Tip and GeoTag DAOs are plain Dao objects whose
 * methods throw the checked SQLException.
 */
package com.galnevio.quitstart.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galnevio.quitstart.R;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dal.model.BadgeMetric;
import com.galnevio.quitstart.dal.model.BadgeRule;
import com.galnevio.quitstart.dal.model.BadgeType;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.CardReasonToQuit;
import com.galnevio.quitstart.dal.model.CardReward;
import com.galnevio.quitstart.dal.model.CardStageInQuitPlan;
import com.galnevio.quitstart.dal.model.CardStream;
import com.galnevio.quitstart.dal.model.CardTargetAgeRange;
import com.galnevio.quitstart.dal.model.CardTargetGender;
import com.galnevio.quitstart.dal.model.CardTargetSmokingFrequency;
import com.galnevio.quitstart.dal.model.CardTimeTrigger;
import com.galnevio.quitstart.dal.model.CardTopic;
import com.galnevio.quitstart.dal.model.CardTrigger;
import com.galnevio.quitstart.dal.model.Challenge;
import com.galnevio.quitstart.dal.model.ConstructType;
import com.galnevio.quitstart.dal.model.ContentType;
import com.galnevio.quitstart.dal.model.Craving;
import com.galnevio.quitstart.dal.model.DisplayType;
import com.galnevio.quitstart.dal.model.FeelingDown;
import com.galnevio.quitstart.dal.model.Game;
import com.galnevio.quitstart.dal.model.Gender;
import com.galnevio.quitstart.dal.model.GeoTag;
import com.galnevio.quitstart.dal.model.IntroCard;
import com.galnevio.quitstart.dal.model.Journal;
import com.galnevio.quitstart.dal.model.Notice;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.QuitPlanStage;
import com.galnevio.quitstart.dal.model.ReasonToQuit;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.Reward;
import com.galnevio.quitstart.dal.model.Slip;
import com.galnevio.quitstart.dal.model.SmokingFrequency;
import com.galnevio.quitstart.dal.model.StageInQuitPlan;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.Stream;
import com.galnevio.quitstart.dal.model.SuperCard;
import com.galnevio.quitstart.dal.model.SuperCardReasonToQuit;
import com.galnevio.quitstart.dal.model.SuperCardReward;
import com.galnevio.quitstart.dal.model.SuperCardStageInQuitPlan;
import com.galnevio.quitstart.dal.model.SuperCardTimeTrigger;
import com.galnevio.quitstart.dal.model.SuperCardTrigger;
import com.galnevio.quitstart.dal.model.TargetAgeRange;
import com.galnevio.quitstart.dal.model.TargetGender;
import com.galnevio.quitstart.dal.model.TargetSmokingFrequency;
import com.galnevio.quitstart.dal.model.TimeTrigger;
import com.galnevio.quitstart.dal.model.Tip;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dal.model.TrackingDayBadge;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;
import com.galnevio.quitstart.dal.model.TrackingDayJournal;
import com.galnevio.quitstart.dal.model.TrackingDayReward;
import com.galnevio.quitstart.dal.model.Trigger;

import java.sql.SQLException;

/**
 * Extends ORMLite's Android open helper, so the platform calls onCreate when the database file has
 * no schema and onUpgrade when its stored version is below DATABASE_VERSION, both during the open.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * File name under the app's private database directory; changing it makes the app open a new,
	 * empty database and run onCreate instead of onUpgrade, leaving the old file untouched.
	 */
	private static final String DATABASE_NAME = "quitstart.db";

	/**
	 * Schema version written into the database file. Raising it makes the next open call onUpgrade
	 * with the stored number as oldVersion, so onUpgrade needs a branch for each older version
	 * that brings it all the way to the new one; today both 1 and 2 go straight to 3.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * The DAO fields all start null and are filled lazily by their getters, then reset to null by
	 * close(); only the getters assign them a DAO.
	 */
	private RuntimeExceptionDao<Badge, Integer> badgeDao = null;

	private RuntimeExceptionDao<BadgeMetric, Integer> badgeMetricDao = null;

	private RuntimeExceptionDao<BadgeRule, Integer> badgeRuleDao = null;

	private RuntimeExceptionDao<BadgeType, Integer> badgeTypeDao = null;

	private RuntimeExceptionDao<Card, Integer> cardDao = null;

	private RuntimeExceptionDao<CardStream, Integer> cardStreamDao = null;

	private RuntimeExceptionDao<CardStageInQuitPlan, Integer> cardStageInQuitPlanDao = null;

	private RuntimeExceptionDao<CardTargetAgeRange, Integer> cardTargetAgeRangeDao = null;

	private RuntimeExceptionDao<CardTargetGender, Integer> cardTargetGenderDao = null;

	private RuntimeExceptionDao<CardReasonToQuit, Integer> cardReasonToQuitDao = null;

	private RuntimeExceptionDao<CardTargetSmokingFrequency, Integer> cardTargetSmokingFrequencyDao = null;

	private RuntimeExceptionDao<CardTopic, Integer> cardTopicDao = null;

	private RuntimeExceptionDao<CardTrigger, Integer> cardTriggerDao = null;

	private RuntimeExceptionDao<ContentType, Integer> contentTypeDao = null;

	private RuntimeExceptionDao<Craving, Integer> cravingDao = null;

	private RuntimeExceptionDao<FeelingDown, Integer> feelingDownDao = null;

	private RuntimeExceptionDao<DisplayType, Integer> displayTypeDao = null;

	private RuntimeExceptionDao<Game, Integer> gameDao = null;

	private RuntimeExceptionDao<Gender, Integer> genderDao = null;

	private RuntimeExceptionDao<ReasonToQuit, Integer> reasonToQuitDao = null;

	private RuntimeExceptionDao<Notice, Integer> noticeDao = null;

	private RuntimeExceptionDao<Profile, Integer> profileDao = null;

	private RuntimeExceptionDao<QuitPlanStage, Integer> quitPlanStageDao = null;

	private RuntimeExceptionDao<Reward, Integer> rewardDao = null;

	private RuntimeExceptionDao<Slip, Integer> slipDao = null;

	private RuntimeExceptionDao<SmokingFrequency, Integer> smokingFrequencyDao = null;

	private RuntimeExceptionDao<StageInQuitPlan, Integer> stageInQuitPlanDao = null;

	private RuntimeExceptionDao<Stream, Integer> streamDao = null;

	private RuntimeExceptionDao<State, Integer> stateDao = null;

	private RuntimeExceptionDao<TargetAgeRange, Integer> targetAgeRangeDao = null;

	private RuntimeExceptionDao<TargetGender, Integer> targetGenderDao = null;

	private RuntimeExceptionDao<TargetSmokingFrequency, Integer> targetSmokingFrequencyDao = null;

	private RuntimeExceptionDao<Challenge, Integer> challengeDao = null;

	private RuntimeExceptionDao<TrackingDay, Integer> trackingDayDao = null;

	private RuntimeExceptionDao<TrackingDayChallenge, Integer> trackingDayChallengeDao = null;

	private RuntimeExceptionDao<TrackingDayBadge, Integer> trackingDayBadgeDao = null;

	private RuntimeExceptionDao<TrackingDayReward, Integer> trackingDayRewardDao = null;

	private RuntimeExceptionDao<Trigger, Integer> triggerDao = null;

	private RuntimeExceptionDao<TimeTrigger, Integer> timeTriggerDao = null;

	private RuntimeExceptionDao<CardTimeTrigger, Integer> cardTimeTriggerDao = null;

	private RuntimeExceptionDao<CardReward, Integer> cardRewardDao = null;

	private RuntimeExceptionDao<SuperCard, Integer> superCardDao = null;

	private RuntimeExceptionDao<SuperCardTrigger, Integer> superCardTriggerDao = null;

	private RuntimeExceptionDao<SuperCardReasonToQuit, Integer> superCardReasonToQuitDao = null;

	private RuntimeExceptionDao<SuperCardTimeTrigger, Integer> superCardTimeTriggerDao = null;

	private RuntimeExceptionDao<SuperCardStageInQuitPlan, Integer> superCardStageInQuitPlanDao = null;

	private RuntimeExceptionDao<SuperCardReward, Integer> superCardRewardDao = null;

	private RuntimeExceptionDao<Journal, Integer> journalDao = null;

	private RuntimeExceptionDao<TrackingDayJournal, Integer> trackingDayJournalDao = null;

	private RuntimeExceptionDao<ConstructType, Integer> constructTypeDao = null;

	private RuntimeExceptionDao<Notification, Integer> notificationDao = null;

	private RuntimeExceptionDao<NotificationHistory, Integer> notificationHistoryDao = null;

	/**
	 * Held as a plain Dao rather than a RuntimeExceptionDao, so every call through it throws the
	 * checked SQLException and callers must catch it.
	 */
	private Dao<GeoTag, Integer> geoTagDao = null;

	private RuntimeExceptionDao<RecurringNotification, Integer> recurringNotificationDao = null;

	/**
	 * Plain Dao like geoTagDao; getTipDao shows how a failed lookup leaves it null.
	 */
	private Dao<Tip, Integer> tipDao = null;

	// Table names
	private static final String TABLE_SUPERCARDS = "supercard";

	private static final String TABLE_SUPERCARDS_REWARD = "supercardreward";

	private static final String TABLE_SUPERCARDS_STAGEINQUITPLAN = "supercardstageinquitplan";

	private static final String TABLE_SUPERCARDS_TRIGGERS = "supercardtrigger";

	private static final String TABLE_SUPERCARDS_TIMETRIGGERS = "supercardtimetrigger";

	private static final String TABLE_SUPERCARDS_MOTIVATORS = "supercardreasontoquit";

	/**
	 * card is also the table that both onUpgrade branches alter directly by name to add jsonId.
	 */
	private static final String TABLE_CARDS = "card";

	// Supercard table columns
	private static final String KEY_ID = "id";

	/**
	 * HEADER, SORTORDER and VIEWCOUNT appear only in CREATE_TABLE_SUPERCARDS, while KEY_ID is the
	 * primary-key column name in every CREATE statement below.
	 */
	private static final String HEADER = "header";

	private static final String SORTORDER = "sortOrder";

	private static final String VIEWCOUNT = "viewCount";

	// Foreign key columns
	private static final String SUPERCARD_ID = "supercard_id";

	/**
	 * Each supercard link table pairs SUPERCARD_ID with exactly one of these columns, giving one
	 * row per supercard and linked item.
	 */
	private static final String REWARD_ID = "reward_id";

	private static final String STAGE_IN_QUIT_PLAN_ID = "stageInQuitPlan_id";

	private static final String REASON_TO_QUIT_ID = "reasonToQuit_id";

	private static final String TRIGGER_ID = "trigger_id";

	private static final String TIMETRIGGER_ID = "timetrigger_id";

	// Create statements
	private static final String CREATE_TABLE_SUPERCARDS = "CREATE TABLE "
			+ TABLE_SUPERCARDS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + HEADER + " TEXT,"
			+ SORTORDER + " INTEGER," + VIEWCOUNT + "INTEGER)";

	/**
	 * The concatenation yields CREATE TABLE supercardreward(id INTEGER PRIMARY KEY,supercard_id
	 * INTEGER,reward_id INTEGER). No foreign-key clause is written, so SQLite would not check that
	 * either id refers to an existing row.
	 */
	private static final String CREATE_TABLE_SUPERCARDS_REWARDS = "CREATE TABLE "
			+ TABLE_SUPERCARDS_REWARD + "(" + KEY_ID + " INTEGER PRIMARY KEY," + SUPERCARD_ID
			+ " INTEGER," + REWARD_ID + " INTEGER" + ")";

	private static final String CREATE_TABLE_SUPERCARDS_STAGEINQUITPLAN = "CREATE TABLE "
			+ TABLE_SUPERCARDS_STAGEINQUITPLAN + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ SUPERCARD_ID + " INTEGER," + STAGE_IN_QUIT_PLAN_ID + " INTEGER" + ")";

	/**
	 * Built like the reward link table; TABLE_SUPERCARDS_MOTIVATORS holds supercardreasontoquit
	 * and is paired with REASON_TO_QUIT_ID.
	 */
	private static final String CREATE_TABLE_SUPERCARDS_REASONS = "CREATE TABLE "
			+ TABLE_SUPERCARDS_MOTIVATORS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ SUPERCARD_ID + " INTEGER," + REASON_TO_QUIT_ID + " INTEGER" + ")";

	private static final String CREATE_TABLE_SUPERCARDS_TRIGGERS = "CREATE TABLE "
			+ TABLE_SUPERCARDS_TRIGGERS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ SUPERCARD_ID + " INTEGER," + TRIGGER_ID + " INTEGER" + ")";

	/**
	 * Yields CREATE TABLE supercardtimetrigger(id INTEGER PRIMARY KEY,supercard_id
	 * INTEGER,timetrigger_id INTEGER), the same id pairing as the other link tables.
	 */
	private static final String CREATE_TABLE_SUPERCARDS_TIMETRIGGERS = "CREATE TABLE "
			+ TABLE_SUPERCARDS_TIMETRIGGERS + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
			+ SUPERCARD_ID + " INTEGER," + TIMETRIGGER_ID + " INTEGER" + ")";

	/**
	 * Passes a null cursor factory, so SQLite's default cursors are used, and the
	 * R.raw.ormlite_config resource, from which ORMLite reads the table configuration for the
	 * model classes.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.ormlite_config);
	}

	/**
	 * Runs only when the file has no schema yet, such as on a fresh install or after the app's
	 * data is cleared. Upgraded installs never pass through here, so every column a model class
	 * declares must also be added by onUpgrade for each older version that lacks it.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// A failure on any table skips every createTable after it. The exception is logged and
		// rethrown, so the open fails instead of going on with missing tables.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			// Each call builds a CREATE TABLE from the class's mapped fields. A model class with a
			// DAO getter but no line here would fail on its first query, because its table would
			// not exist.
			TableUtils.createTable(connectionSource, Badge.class);
			TableUtils.createTable(connectionSource, BadgeType.class);
			TableUtils.createTable(connectionSource, BadgeMetric.class);
			TableUtils.createTable(connectionSource, BadgeRule.class);
			TableUtils.createTable(connectionSource, Game.class);
			TableUtils.createTable(connectionSource, Card.class);
			TableUtils.createTable(connectionSource, CardStream.class);
			TableUtils.createTable(connectionSource, CardStageInQuitPlan.class);
			TableUtils.createTable(connectionSource, CardTargetAgeRange.class);
			TableUtils.createTable(connectionSource, CardTargetGender.class);
			TableUtils.createTable(connectionSource, CardReasonToQuit.class);
			TableUtils.createTable(connectionSource, CardTargetSmokingFrequency.class);
			TableUtils.createTable(connectionSource, CardTopic.class);
			TableUtils.createTable(connectionSource, CardTrigger.class);
			TableUtils.createTable(connectionSource, ContentType.class);
			TableUtils.createTable(connectionSource, Craving.class);
			TableUtils.createTable(connectionSource, FeelingDown.class);
			TableUtils.createTable(connectionSource, DisplayType.class);
			TableUtils.createTable(connectionSource, Gender.class);
			// IntroCard gets a table here although this class keeps no DAO field or getter for it.
			TableUtils.createTable(connectionSource, IntroCard.class);
			TableUtils.createTable(connectionSource, ReasonToQuit.class);
			TableUtils.createTable(connectionSource, Notice.class);
			TableUtils.createTable(connectionSource, Profile.class);
			TableUtils.createTable(connectionSource, QuitPlanStage.class);
			TableUtils.createTable(connectionSource, Reward.class);
			TableUtils.createTable(connectionSource, Slip.class);
			TableUtils.createTable(connectionSource, SmokingFrequency.class);
			TableUtils.createTable(connectionSource, StageInQuitPlan.class);
			TableUtils.createTable(connectionSource, State.class);
			TableUtils.createTable(connectionSource, Stream.class);
			TableUtils.createTable(connectionSource, TargetAgeRange.class);
			TableUtils.createTable(connectionSource, TargetGender.class);
			TableUtils.createTable(connectionSource, TargetSmokingFrequency.class);
			TableUtils.createTable(connectionSource, Challenge.class);
			TableUtils.createTable(connectionSource, TrackingDay.class);
			TableUtils.createTable(connectionSource, TrackingDayChallenge.class);
			TableUtils.createTable(connectionSource, TrackingDayBadge.class);
			TableUtils.createTable(connectionSource, TrackingDayReward.class);
			TableUtils.createTable(connectionSource, Trigger.class);
			TableUtils.createTable(connectionSource, TimeTrigger.class);
			TableUtils.createTable(connectionSource, CardTimeTrigger.class);
			TableUtils.createTable(connectionSource, CardReward.class);
			TableUtils.createTable(connectionSource, SuperCardReward.class);
			TableUtils.createTable(connectionSource, SuperCardTimeTrigger.class);
			TableUtils.createTable(connectionSource, SuperCardReasonToQuit.class);
			TableUtils.createTable(connectionSource, SuperCardTrigger.class);
			TableUtils.createTable(connectionSource, SuperCard.class);
			TableUtils.createTable(connectionSource, Journal.class);
			TableUtils.createTable(connectionSource, TrackingDayJournal.class);
			TableUtils.createTable(connectionSource, ConstructType.class);
			TableUtils.createTable(connectionSource, Notification.class);
			TableUtils.createTable(connectionSource, NotificationHistory.class);
			TableUtils.createTable(connectionSource, SuperCardStageInQuitPlan.class);
			// GeoTag, RecurringNotification and Tip are also created by the version-1 branch of
			// onUpgrade. A table added here later needs the same createTable call in every upgrade
			// branch whose version lacks it.
			TableUtils.createTable(connectionSource, GeoTag.class);
			TableUtils.createTable(connectionSource, RecurringNotification.class);
			TableUtils.createTable(connectionSource, Tip.class);

		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// onCreate's signature declares no checked exceptions, so the cause is wrapped in
			// RuntimeException; the database open then fails with the logged cause attached.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Called when the installed version is lower than DATABASE_VERSION. The transaction commits
	 * whenever this method returns normally, and the stored version then becomes newVersion.
	 * A failed step is logged and rethrown, as in onCreate, so the transaction rolls back, the
	 * version stays and the upgrade runs again on the next open.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {

		// Logs both numbers at verbose level; with DATABASE_VERSION at 3, oldVersion arrives as 1
		// or 2 and newVersion as 3.
		Log.v("ORM database", "onUpgrade - OldVersion: " + oldVersion + " NewVersion: " + newVersion);

		// The branches are exclusive and each goes straight to the current schema. A version-1
		// database gets three tables and seven column additions, and a version-2 one gets only the
		// four columns its branch lists. Any other oldVersion matches no branch and the schema is
		// left as it is.
		if (oldVersion == 1) {
			try {
				// Version-1 path: three new tables first, then one new column on notification,
				// five on state and one on card.
				Log.i(DatabaseHelper.class.getName(), "Updating Database");
				// Add the new tables

				Log.i(DatabaseHelper.class.getName(), "Creating GeoTag Table");
				// TableUtils.createTable issues a plain CREATE TABLE, so it throws if the table
				// already exists, and the catch below turns that into a failed upgrade.
				TableUtils.createTable(connectionSource, GeoTag.class);
				Log.i(DatabaseHelper.class.getName(), "Creating Recur Table");
				TableUtils.createTable(connectionSource, RecurringNotification.class);
				Log.i(DatabaseHelper.class.getName(), "Creating Tip Table");
				TableUtils.createTable(connectionSource, Tip.class);

				Log.i(DatabaseHelper.class.getName(), "Altering Notification Table to include recurringNotification");
				// The DAO here only carries executeRaw, which runs the SQL text as given. The
				// table that changes is the one named in the statement, not the DAO's entity, and
				// a SQL failure surfaces as a RuntimeException caught below.
				DbManager.getInstance().getHelper().getNotificationDao()
						.executeRaw("ALTER TABLE `notification` ADD COLUMN recurringNotification INTEGER;");

				// ADD COLUMN with no default leaves the new column NULL in every existing state
				// row, so the model fields mapped to it must cope with NULL on upgraded installs.
				Log.i(DatabaseHelper.class.getName(), "Altering state Table to include allowNotification");
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `state` ADD COLUMN allowNotification INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Altering state Table to include whatsNewViewed");
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `state` ADD COLUMN whatsNewViewed INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Altering state Table to include allowEmaNotification");
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `state` ADD COLUMN allowEmaNotification INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Altering state Table to include lastRecordedEmaNotification");
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `state` ADD COLUMN lastRecordedEmaNotification INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Altering state Table to include emaCompletedCount");
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `state` ADD COLUMN emaCompletedCount INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Altering card Table to include jsonId");
				// Because only the SQL text picks the table, the card table gets jsonId here even
				// though the call goes through getStateDao.
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `card` ADD COLUMN jsonId INTEGER;");

				// Logged only after every statement above has succeeded, since any throw jumps
				// straight to the catch.
				Log.i(DatabaseHelper.class.getName(), "Database Update complete");
			} catch (Exception e) {
				Log.e(DatabaseHelper.class.getName(), "Can't update database", e);
				throw new RuntimeException(e);
			}
		} else if (oldVersion == 2) {

			// Version-2 path: it adds only the four columns below. It relies on a version-2
			// database already holding the three tables and the recurringNotification,
			// allowNotification and whatsNewViewed columns that the version-1 branch also adds.
			// The ALTERs run in a different order than in that branch, so column positions in
			// state differ between the two upgrade paths.
			try {
				Log.i(DatabaseHelper.class.getName(), "Updating Database");

				Log.i(DatabaseHelper.class.getName(), "Altering state Table to include allowEmaNotification");
				// allowEmaNotification, emaCompletedCount and lastRecordedEmaNotification are the
				// same three state columns the version-1 branch adds, so a database upgraded
				// through either branch ends up with all three.
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `state` ADD COLUMN allowEmaNotification INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Altering state Table to include emaCompletedCount");
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `state` ADD COLUMN emaCompletedCount INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Altering state Table to include lastRecordedEmaNotification");
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `state` ADD COLUMN lastRecordedEmaNotification INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Altering card Table to include jsonId");
				// jsonId on card is the only column both branches add outside the state table.
				DbManager.getInstance().getHelper().getStateDao()
						.executeRaw("ALTER TABLE `card` ADD COLUMN jsonId INTEGER;");

				Log.i(DatabaseHelper.class.getName(), "Database Update complete");
			} catch (Exception e) {
				// The error is rethrown, so a partial upgrade is rolled back and the version 2
				// number stays.
				Log.e(DatabaseHelper.class.getName(), "Can't update database", e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * This is the lazy pattern every getter below shares. The first call asks ORMLite for a
	 * RuntimeExceptionDao for the class and stores it in the field. Later calls return the stored
	 * DAO until close() resets the field to null.
	 */
	public RuntimeExceptionDao<Badge, Integer> getBadgeDao() {
		if (badgeDao == null) {
			badgeDao = getRuntimeExceptionDao(Badge.class);
		}
		return badgeDao;
	}

	public RuntimeExceptionDao<BadgeMetric, Integer> getBadgeMetricDao() {
		if (badgeMetricDao == null) {
			badgeMetricDao = getRuntimeExceptionDao(BadgeMetric.class);
		}
		return badgeMetricDao;
	}

	public RuntimeExceptionDao<BadgeRule, Integer> getBadgeRuleDao() {
		if (badgeRuleDao == null) {
			badgeRuleDao = getRuntimeExceptionDao(BadgeRule.class);
		}
		return badgeRuleDao;
	}

	public RuntimeExceptionDao<BadgeType, Integer> getBadgeTypeDao() {
		if (badgeTypeDao == null) {
			badgeTypeDao = getRuntimeExceptionDao(BadgeType.class);
		}
		return badgeTypeDao;
	}

	public RuntimeExceptionDao<Card, Integer> getCardDao() {
		if (cardDao == null) {
			cardDao = getRuntimeExceptionDao(Card.class);
		}
		return cardDao;
	}

	public RuntimeExceptionDao<CardStream, Integer> getCardStreamDao() {
		if (cardStreamDao == null) {
			cardStreamDao = getRuntimeExceptionDao(CardStream.class);
		}
		return cardStreamDao;
	}

	public RuntimeExceptionDao<CardStageInQuitPlan, Integer> getCardStageInQuitPlanDao() {
		if (cardStageInQuitPlanDao == null) {
			cardStageInQuitPlanDao = getRuntimeExceptionDao(CardStageInQuitPlan.class);
		}
		return cardStageInQuitPlanDao;
	}

	public RuntimeExceptionDao<CardTargetAgeRange, Integer> getCardTargetAgeRangeDao() {
		if (cardTargetAgeRangeDao == null) {
			cardTargetAgeRangeDao = getRuntimeExceptionDao(CardTargetAgeRange.class);
		}
		return cardTargetAgeRangeDao;
	}

	public RuntimeExceptionDao<CardTargetGender, Integer> getCardTargetGenderDao() {
		if (cardTargetGenderDao == null) {
			cardTargetGenderDao = getRuntimeExceptionDao(CardTargetGender.class);
		}
		return cardTargetGenderDao;
	}

	public RuntimeExceptionDao<CardReasonToQuit, Integer> getCardReasonToQuitDao() {
		if (cardReasonToQuitDao == null) {
			cardReasonToQuitDao = getRuntimeExceptionDao(CardReasonToQuit.class);
		}
		return cardReasonToQuitDao;
	}

	public RuntimeExceptionDao<CardTopic, Integer> getCardTopicDao() {
		if (cardTopicDao == null) {
			cardTopicDao = getRuntimeExceptionDao(CardTopic.class);
		}
		return cardTopicDao;
	}

	public RuntimeExceptionDao<CardTrigger, Integer> getCardTriggerDao() {
		if (cardTriggerDao == null) {
			cardTriggerDao = getRuntimeExceptionDao(CardTrigger.class);
		}
		return cardTriggerDao;
	}

	public RuntimeExceptionDao<CardTimeTrigger, Integer> getCardTimeTriggerDao() {
		if (cardTimeTriggerDao == null) {
			cardTimeTriggerDao = getRuntimeExceptionDao(CardTimeTrigger.class);
		}
		return cardTimeTriggerDao;
	}

	public RuntimeExceptionDao<CardReward, Integer> getCardRewardDao() {
		if (cardRewardDao == null) {
			cardRewardDao = getRuntimeExceptionDao(CardReward.class);
		}
		return cardRewardDao;
	}

	public RuntimeExceptionDao<ContentType, Integer> getContentTypeDao() {
		if (contentTypeDao == null) {
			contentTypeDao = getRuntimeExceptionDao(ContentType.class);
		}
		return contentTypeDao;
	}

	public RuntimeExceptionDao<ConstructType, Integer> getConstructTypeDao() {
		if (constructTypeDao == null) {
			constructTypeDao = getRuntimeExceptionDao(ConstructType.class);
		}
		return constructTypeDao;
	}

	public RuntimeExceptionDao<Craving, Integer> getCravingDao() {
		if (cravingDao == null) {
			cravingDao = getRuntimeExceptionDao(Craving.class);
		}
		return cravingDao;
	}

	public RuntimeExceptionDao<FeelingDown, Integer> getFeelingDownDao() {
		if (feelingDownDao == null) {
			feelingDownDao = getRuntimeExceptionDao(FeelingDown.class);
		}
		return feelingDownDao;
	}

	public RuntimeExceptionDao<DisplayType, Integer> getDisplayTypeDao() {
		if (displayTypeDao == null) {
			displayTypeDao = getRuntimeExceptionDao(DisplayType.class);
		}
		return displayTypeDao;
	}

	public RuntimeExceptionDao<Game, Integer> getGameDao() {
		if (gameDao == null) {
			gameDao = getRuntimeExceptionDao(Game.class);
		}
		return gameDao;
	}

	public RuntimeExceptionDao<Gender, Integer> getGenderDao() {
		if (genderDao == null) {
			genderDao = getRuntimeExceptionDao(Gender.class);
		}
		return genderDao;
	}

	public RuntimeExceptionDao<ReasonToQuit, Integer> getReasonToQuitDao() {
		if (reasonToQuitDao == null) {
			reasonToQuitDao = getRuntimeExceptionDao(ReasonToQuit.class);
		}
		return reasonToQuitDao;
	}

	public RuntimeExceptionDao<Notice, Integer> getNoticeDao() {
		if (noticeDao == null) {
			noticeDao = getRuntimeExceptionDao(Notice.class);
		}
		return noticeDao;
	}

	public RuntimeExceptionDao<Profile, Integer> getProfileDao() {
		if (profileDao == null) {
			profileDao = getRuntimeExceptionDao(Profile.class);
		}
		return profileDao;
	}

	public RuntimeExceptionDao<QuitPlanStage, Integer> getQuitPlanStageDao() {
		if (quitPlanStageDao == null) {
			quitPlanStageDao = getRuntimeExceptionDao(QuitPlanStage.class);
		}
		return quitPlanStageDao;
	}

	public RuntimeExceptionDao<Reward, Integer> getRewardDao() {
		if (rewardDao == null) {
			rewardDao = getRuntimeExceptionDao(Reward.class);
		}
		return rewardDao;
	}

	public RuntimeExceptionDao<Journal, Integer> getJournalDao() {
		if (journalDao == null) {
			journalDao = getRuntimeExceptionDao(Journal.class);
		}
		return journalDao;
	}

	public RuntimeExceptionDao<Slip, Integer> getSlipDao() {
		if (slipDao == null) {
			slipDao = getRuntimeExceptionDao(Slip.class);
		}
		return slipDao;
	}

	public RuntimeExceptionDao<SmokingFrequency, Integer> getSmokingFrequencyDao() {
		if (smokingFrequencyDao == null) {
			smokingFrequencyDao = getRuntimeExceptionDao(SmokingFrequency.class);
		}
		return smokingFrequencyDao;
	}

	/**
	 * Its DAO runs raw SQL against the state table, and both onUpgrade branches reach a
	 * getStateDao through DbManager to send their ALTER statements, including the one for card.
	 */
	public RuntimeExceptionDao<State, Integer> getStateDao() {
		if (stateDao == null) {
			stateDao = getRuntimeExceptionDao(State.class);
		}
		return stateDao;
	}

	public RuntimeExceptionDao<Stream, Integer> getStreamDao() {
		if (streamDao == null) {
			streamDao = getRuntimeExceptionDao(Stream.class);
		}
		return streamDao;
	}

	public RuntimeExceptionDao<StageInQuitPlan, Integer> getStageInQuitPlanDao() {
		if (stageInQuitPlanDao == null) {
			stageInQuitPlanDao = getRuntimeExceptionDao(StageInQuitPlan.class);
		}
		return stageInQuitPlanDao;
	}

	public RuntimeExceptionDao<TargetAgeRange, Integer> getTargetAgeRangeDao() {
		if (targetAgeRangeDao == null) {
			targetAgeRangeDao = getRuntimeExceptionDao(TargetAgeRange.class);
		}
		return targetAgeRangeDao;
	}

	public RuntimeExceptionDao<TargetGender, Integer> getTargetGenderDao() {
		if (targetGenderDao == null) {
			targetGenderDao = getRuntimeExceptionDao(TargetGender.class);
		}
		return targetGenderDao;
	}

	public RuntimeExceptionDao<TargetSmokingFrequency, Integer> getTargetSmokingFrequencyDao() {
		if (targetSmokingFrequencyDao == null) {
			targetSmokingFrequencyDao = getRuntimeExceptionDao(TargetSmokingFrequency.class);
		}
		return targetSmokingFrequencyDao;
	}

	public RuntimeExceptionDao<Challenge, Integer> getChallengeDao() {
		if (challengeDao == null) {
			challengeDao = getRuntimeExceptionDao(Challenge.class);
		}
		return challengeDao;
	}

	public RuntimeExceptionDao<TrackingDay, Integer> getTrackingDayDao() {
		if (trackingDayDao == null) {
			trackingDayDao = getRuntimeExceptionDao(TrackingDay.class);
		}
		return trackingDayDao;
	}

	public RuntimeExceptionDao<TrackingDayChallenge, Integer> getTrackingDayChallengeDao() {
		if (trackingDayChallengeDao == null) {
			trackingDayChallengeDao = getRuntimeExceptionDao(TrackingDayChallenge.class);
		}
		return trackingDayChallengeDao;
	}

	public RuntimeExceptionDao<TrackingDayBadge, Integer> getTrackingDayBadgeDao() {
		if (trackingDayBadgeDao == null) {
			trackingDayBadgeDao = getRuntimeExceptionDao(TrackingDayBadge.class);
		}
		return trackingDayBadgeDao;
	}

	public RuntimeExceptionDao<TrackingDayReward, Integer> getTrackingDayRewardDao() {
		if (trackingDayRewardDao == null) {
			trackingDayRewardDao = getRuntimeExceptionDao(TrackingDayReward.class);
		}
		return trackingDayRewardDao;
	}

	public RuntimeExceptionDao<TrackingDayJournal, Integer> getTrackingDayJournalDao() {
		if (trackingDayJournalDao == null) {
			trackingDayJournalDao = getRuntimeExceptionDao(TrackingDayJournal.class);
		}
		return trackingDayJournalDao;
	}

	public RuntimeExceptionDao<Trigger, Integer> getTriggerDao() {
		if (triggerDao == null) {
			triggerDao = getRuntimeExceptionDao(Trigger.class);
		}
		return triggerDao;
	}

	public RuntimeExceptionDao<TimeTrigger, Integer> getTimeTriggerDao() {
		if (timeTriggerDao == null) {
			timeTriggerDao = getRuntimeExceptionDao(TimeTrigger.class);
		}
		return timeTriggerDao;
	}

	public RuntimeExceptionDao<SuperCard, Integer> getSuperCardDao() {
		if (superCardDao == null) {
			superCardDao = getRuntimeExceptionDao(SuperCard.class);
		}
		return superCardDao;
	}

	public RuntimeExceptionDao<SuperCardReasonToQuit, Integer> getSuperCardReasonsToQuitDao() {
		if (superCardReasonToQuitDao == null) {
			superCardReasonToQuitDao = getRuntimeExceptionDao(SuperCardReasonToQuit.class);
		}
		return superCardReasonToQuitDao;
	}

	public RuntimeExceptionDao<SuperCardStageInQuitPlan, Integer> getSuperCardStageInQuitPlanDao() {
		if (superCardStageInQuitPlanDao == null) {
			superCardStageInQuitPlanDao = getRuntimeExceptionDao(SuperCardStageInQuitPlan.class);
		}
		return superCardStageInQuitPlanDao;
	}

	public RuntimeExceptionDao<SuperCardTrigger, Integer> getSuperCardTriggerDao() {
		if (superCardTriggerDao == null) {
			superCardTriggerDao = getRuntimeExceptionDao(SuperCardTrigger.class);
		}
		return superCardTriggerDao;
	}

	public RuntimeExceptionDao<SuperCardTimeTrigger, Integer> getSuperCardTimeTriggerDao() {
		if (superCardTimeTriggerDao == null) {
			superCardTimeTriggerDao = getRuntimeExceptionDao(SuperCardTimeTrigger.class);
		}
		return superCardTimeTriggerDao;
	}

	public RuntimeExceptionDao<SuperCardReward, Integer> getSuperCardRewardDao() {
		if (superCardRewardDao == null) {
			superCardRewardDao = getRuntimeExceptionDao(SuperCardReward.class);
		}
		return superCardRewardDao;
	}

	/**
	 * onUpgrade's version-1 branch uses a notification DAO, reached through DbManager, only to
	 * send the ALTER that adds recurringNotification to the notification table.
	 */
	public RuntimeExceptionDao<Notification, Integer> getNotificationDao() {
		if (notificationDao == null) {
			notificationDao = getRuntimeExceptionDao(Notification.class);
		}
		return notificationDao;
	}

	public RuntimeExceptionDao<NotificationHistory, Integer> getNotificationHistoryDao() {
		if (notificationHistoryDao == null) {
			notificationHistoryDao = getRuntimeExceptionDao(NotificationHistory.class);
		}
		return notificationHistoryDao;
	}

	/**
	 * Unlike the RuntimeExceptionDao getters, this one prints and swallows a SQLException from
	 * getDao. The field then stays null, null is returned, and the next call tries the lookup
	 * again. Callers need to handle a null result as well as the checked SQLException thrown by
	 * the returned Dao's methods.
	 */
	public Dao<Tip, Integer> getTipDao() {
		if (tipDao == null) {
			try {
				tipDao = getDao(Tip.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return tipDao;
	}

	/**
	 * Same handling as getTipDao: a failed lookup returns null, and the next call tries again.
	 */
	public Dao<GeoTag, Integer> getGeoTagDao() {
		if (geoTagDao == null) {
			try {
				geoTagDao = getDao(GeoTag.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return geoTagDao;
	}

	/**
	 * Unlike Tip and GeoTag, RecurringNotification uses the runtime wrapper, so its SQL errors
	 * arrive unchecked.
	 */
	public RuntimeExceptionDao<RecurringNotification, Integer> getRecurringNotificationDao() {
		if (recurringNotificationDao == null) {
			recurringNotificationDao = getRuntimeExceptionDao(RecurringNotification.class);
		}
		return recurringNotificationDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The connection source is closed first. Clearing the fields afterwards makes every getter
		// build a new DAO on its next call instead of handing out one bound to the closed
		// connection.
		super.close();

		badgeDao = null;
		badgeMetricDao = null;
		badgeRuleDao = null;
		badgeTypeDao = null;
		cardDao = null;
		cardStreamDao = null;
		cardStageInQuitPlanDao = null;
		cardTargetAgeRangeDao = null;
		cardTargetGenderDao = null;
		cardReasonToQuitDao = null;
		cardTargetSmokingFrequencyDao = null;
		cardTopicDao = null;
		cardTriggerDao = null;
		contentTypeDao = null;
		cravingDao = null;
		feelingDownDao = null;
		displayTypeDao = null;
		gameDao = null;
		genderDao = null;
		reasonToQuitDao = null;
		noticeDao = null;
		profileDao = null;
		quitPlanStageDao = null;
		rewardDao = null;
		slipDao = null;
		smokingFrequencyDao = null;
		stateDao = null;
		stageInQuitPlanDao = null;
		streamDao = null;
		targetAgeRangeDao = null;
		targetGenderDao = null;
		targetSmokingFrequencyDao = null;
		challengeDao = null;
		trackingDayDao = null;
		trackingDayChallengeDao = null;
		trackingDayBadgeDao = null;
		trackingDayRewardDao = null;
		triggerDao = null;
		timeTriggerDao = null;
		cardTimeTriggerDao = null;
		cardRewardDao = null;
		superCardDao = null;
		superCardReasonToQuitDao = null;
		superCardRewardDao = null;
		superCardStageInQuitPlanDao = null;
		superCardTimeTriggerDao = null;
		superCardTriggerDao = null;
		journalDao = null;
		trackingDayJournalDao = null;
		constructTypeDao = null;
		notificationDao = null;
		notificationHistoryDao = null;
		geoTagDao = null;
		recurringNotificationDao = null;
		// Every DAO field declared above is reset here, including the two plain Dao fields, so a
		// new DAO field needs a matching line here.
		tipDao = null;
	}

}
