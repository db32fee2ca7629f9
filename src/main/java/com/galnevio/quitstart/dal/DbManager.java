/*
 * Wraps an OrmLite DatabaseHelper in a process-wide singleton and gives the rest of the app one
 * method per read or write on the quit-plan tables: cards and their links, the profile and state
 * rows, triggers, rewards, journals, tracking days and their challenge, badge and journal links,
 * slips, cravings, notifications and geotags. init must run once before getInstance returns
 * anything but null, and all DAOs are reached through the one helper it creates. Most methods
 * catch the SQL exception, print it and hand back null, zero, false or an empty list, so callers
 * see a failure only as missing data. getCard scores candidate cards against the first profile
 * row, and updateActiveRepeatingChallenges back-fills tracking days up to today and attaches the
 * active repeating challenges to each.
 */
package com.galnevio.quitstart.dal;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.galnevio.quitstart.dal.model.Badge;
import com.galnevio.quitstart.dal.model.BadgeMetric;
import com.galnevio.quitstart.dal.model.BadgeRule;
import com.galnevio.quitstart.dal.model.BadgeType;
import com.galnevio.quitstart.dal.model.Card;
import com.galnevio.quitstart.dal.model.CardReasonToQuit;
import com.galnevio.quitstart.dal.model.CardReward;
import com.galnevio.quitstart.dal.model.CardStageInQuitPlan;
import com.galnevio.quitstart.dal.model.CardTimeTrigger;
import com.galnevio.quitstart.dal.model.CardTrigger;
import com.galnevio.quitstart.dal.model.Challenge;
import com.galnevio.quitstart.dal.model.ConstructType;
import com.galnevio.quitstart.dal.model.ContentType;
import com.galnevio.quitstart.dal.model.Craving;
import com.galnevio.quitstart.dal.model.FeelingDown;
import com.galnevio.quitstart.dal.model.GeoTag;
import com.galnevio.quitstart.dal.model.Journal;
import com.galnevio.quitstart.dal.model.Notification;
import com.galnevio.quitstart.dal.model.NotificationHistory;
import com.galnevio.quitstart.dal.model.Profile;
import com.galnevio.quitstart.dal.model.ReasonToQuit;
import com.galnevio.quitstart.dal.model.RecurringNotification;
import com.galnevio.quitstart.dal.model.Reward;
import com.galnevio.quitstart.dal.model.Slip;
import com.galnevio.quitstart.dal.model.StageInQuitPlan;
import com.galnevio.quitstart.dal.model.State;
import com.galnevio.quitstart.dal.model.SuperCard;
import com.galnevio.quitstart.dal.model.SuperCardReasonToQuit;
import com.galnevio.quitstart.dal.model.TimeTrigger;
import com.galnevio.quitstart.dal.model.Tip;
import com.galnevio.quitstart.dal.model.TrackingDay;
import com.galnevio.quitstart.dal.model.TrackingDayBadge;
import com.galnevio.quitstart.dal.model.TrackingDayChallenge;
import com.galnevio.quitstart.dal.model.TrackingDayJournal;
import com.galnevio.quitstart.dal.model.TrackingDayReward;
import com.galnevio.quitstart.dal.model.Trigger;
import com.galnevio.quitstart.interfaces.SuperCardItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Keeps no state apart from the helper and three prepared lookup queries built on first use, so
 * the single instance is shared by all callers once init has run.
 */
public class DbManager
{
    /**
     * Set only by init; getInstance returns it as is, so any call made before init sees null.
     */
    private static DbManager instance;
    
    /**
     * Built once in the constructor from the context passed to init; the methods below take their
     * DAOs from it, some through getHelper and some directly.
     */
    private DatabaseHelper helper;
    
    private static final String TAG = "DbManager";
    
    /**
     * Private, so init is the only place an instance is created and this is always the same object
     * that getInstance returns.
     */
    private DbManager(Context context)
    {
        helper = new DatabaseHelper(context);
    }
    
    /**
     * Creates the instance only when none exists; later calls do nothing, so the helper stays
     * bound to the context given on the first call.
     */
    public static void init(Context context)
    {
        if (instance == null)
        {
            instance = new DbManager(context);
        }
    }
    
    /**
     * Creates nothing: returns null until init has been called.
     */
    public static DbManager getInstance()
    {
        return instance;
    }
    
    /**
     * Exposes the helper so callers can reach DAOs that have no wrapper method in this class.
     */
    public DatabaseHelper getHelper()
    {
        return helper;
    }
    
    /**
     * Loads every card row. The catch covers only android.database.SQLException, which is a
     * runtime exception, so null means that error occurred; any other exception reaches the
     * caller.
     */
    public List<Card> getAllCards()
    {
        List<Card> cards = null;
        try
        {
            cards = getHelper().getCardDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return cards;
    }
    
    /**
     * Lets the database count rows with favorite = true through a COUNT query instead of loading
     * the cards; 0 comes back both when there are no favorites and when the query fails.
     */
    public long getFavoriteCardCount()
    {
        long count = 0;
        QueryBuilder<Card, Integer> cardQb = null;
        cardQb = getHelper().getCardDao().queryBuilder();
        
        Where<Card, Integer> where = null;
        
        try
        {
            where = cardQb.where();
            where.eq("favorite", true);
            count = where.countOf();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return count;
        
    }
    
    /**
     * Counts cards that are favorites and have contentType_id 4, with the two conditions joined by
     * and() on the same Where object; the returned value comes from the final countOf on the
     * combined clause, and 0 is returned on failure.
     */
    public long getFavoriteTipCardCount()
    {
        long count = 0;
        QueryBuilder<Card, Integer> cardQb = null;
        cardQb = getHelper().getCardDao().queryBuilder();
        Where<Card, Integer> where = null;
        
        try
        {
            where = cardQb.where();
            where.eq("contentType_id", 4).countOf();
            where.and().eq("favorite", true);
            count = where.countOf();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return count;
        
    }
    
    /**
     * Same pattern as getFavoriteTipCardCount with contentType_id 3: the value returned is the
     * count of the combined favorite and content-type clause, or 0 on failure.
     */
    public long getFavoriteMotivatorCardCount()
    {
        long count = 0;
        QueryBuilder<Card, Integer> cardQb = null;
        cardQb = getHelper().getCardDao().queryBuilder();
        Where<Card, Integer> where = null;
        
        try
        {
            where = cardQb.where();
            where.eq("contentType_id", 3).countOf();
            where.and().eq("favorite", true);
            count = where.countOf();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return count;
        
    }
    
    /**
     * Primary-key lookup; the DAO gives null when no card has cardId, and null is also returned
     * after the Android SQLException.
     */
    public Card getCardById(int cardId)
    {
        Card card = null;
        try
        {
            card = getHelper().getCardDao().queryForId(cardId);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return card;
    }
    
    /**
     * Returns the first card whose jsonId column equals jsonId. With no match the list is empty
     * and cards.get(0) throws IndexOutOfBoundsException, which neither catch clause handles, so it
     * reaches the caller.
     */
    public Card getCardByJsonId(int jsonId)
    {
        QueryBuilder<Card, Integer> queryBuilder = getHelper().getCardDao().queryBuilder();
        List<Card> cards = null;
        try
        {
            queryBuilder.where().eq("jsonId", jsonId);
            cards = queryBuilder.query();
            return cards.get(0);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Returns all rows of the super-card and reason-to-quit link table, or null after the Android
     * SQLException.
     */
    public List<SuperCardReasonToQuit> getAllSuperCardReasonToQuit()
    {
        List<SuperCardReasonToQuit> superCardReasonsToQuit = null;
        try
        {
            superCardReasonsToQuit = getHelper().getSuperCardReasonsToQuitDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return superCardReasonsToQuit;
    }
    
    /**
     * Returns super cards whose column named fieldName equals key. The where clause holds a
     * SelectArg placeholder instead of the value; the query is prepared first and the value set
     * afterwards, and a SelectArg is read when the prepared statement runs, so key is still bound.
     * fieldName is written into the SQL as a column name, so it must name a column of the
     * super-card table. Null comes back on failure.
     */
    public List<SuperCard> getSuperCardByKey(String fieldName, int key)
    {
        List<SuperCard> superCards = null;
        QueryBuilder<SuperCard, Integer> qb = getHelper().getSuperCardDao().queryBuilder();
        SelectArg selectArg;
        PreparedQuery<SuperCard> preparedQuery = null;
        Where<SuperCard, Integer> where = qb.where();
        selectArg = new SelectArg();
        
        try
        {
            where.eq(fieldName, selectArg);
            preparedQuery = qb.prepare();
            // here we're setting our lookup value into our arg
            selectArg.setValue(key);
            superCards = getHelper().getSuperCardDao().query(preparedQuery);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return superCards;
    }
    
    
    /**
     * Generic form of the same SelectArg lookup: the helper's DAO for clazz is asked for rows
     * whose id column equals id. The raw Class parameter is what lets the rows be typed as
     * SuperCardItem, so clazz must be a persisted type that implements that interface.
     */
    public List<SuperCardItem> getSuperCardItemByKey(Class clazz, int id)
    {
        List<SuperCardItem> superCardItems = null;
        QueryBuilder<SuperCardItem, Integer> qb = null;
        try
        {
            qb = getHelper().getDao(clazz).queryBuilder();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        SelectArg selectArg;
        PreparedQuery<SuperCardItem> preparedQuery = null;
        Where<SuperCardItem, Integer> where = qb.where();
        selectArg = new SelectArg();
        try
        {
            where.eq("id", selectArg);
            preparedQuery = qb.prepare();
            selectArg.setValue(id);
            superCardItems = getHelper().getDao(clazz).query(preparedQuery);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return superCardItems;
    }
    
    
    
    /**
     * Catches every Exception, so any failure, not only an SQL error, turns into a null result.
     */
    public List<SuperCard> getAllSuperCards()
    {
        List<SuperCard> superCards = null;
        try
        {
            superCards = getHelper().getSuperCardDao().queryForAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return superCards;
    }
    
    /**
     * Turns the two keys into row ids before filtering. A key of 0 keeps id 0, which
     * retrieveQueryableCards reads as no filter on that column: keys (0, 2) filter only on the
     * content type whose key is 2. A nonzero key with no matching type row makes the key lookup
     * throw IndexOutOfBoundsException to the caller.
     */
    public List<Card> getAllCardsBy(int constructTypeKey, int contentTypeKey)
    {
        int constructTypeId = 0;
        if (constructTypeKey != 0)
        {
            constructTypeId = getConstructTypeByKey(constructTypeKey).getId();
        }
        
        int contentTypeId = 0;
        if (contentTypeKey != 0)
        {
            contentTypeId = getContentTypeByKey(contentTypeKey).getId();
        }
        
        return retrieveQueryableCards(constructTypeId, contentTypeId);
    }
    
    /**
     * Picks one card of the given construct and content type that best fits the profile and
     * records a view of it. Each candidate scores up to four points: three from its links to the
     * profile's reasons, triggers and rewards, and one if its quit-plan stage covers today's
     * smoke-free day count. The first card in the highest score group wins; because candidates
     * arrive ordered by view count ascending, that is the least-viewed of the top scorers.
     * Example: scores 2, 3, 3 give highest 3, and the first card with 3 is returned.
     */
    public Card getCard(int constructTypeKey, int contentTypeKey)
    {
        // Goes through the singleton rather than this; both are the same object once init has run.
        Profile profile = DbManager.getInstance().getProfile();
        
        // Copies of the profile's lazy collections, read once for all the cards.
        ArrayList<ReasonToQuit> profileReasonList = new ArrayList<ReasonToQuit>(profile.getReasonsToQuit());
        ArrayList<Trigger> profileTriggerList = new ArrayList<Trigger>(profile.getTriggers());
        ArrayList<Reward> profileRewardList = new ArrayList<Reward>(profile.getRewards());
        
        int constructTypeId = 0;
        if (constructTypeKey != 0)
        {
            constructTypeId = getConstructTypeByKey(constructTypeKey).getId();
        }
        
        int contentTypeId = 0;
        if (contentTypeKey != 0)
        {
            contentTypeId = getContentTypeByKey(contentTypeKey).getId();
        }
        
        // Maps each score to the cards that earned it, kept in the order the loop visits them.
        HashMap<Integer, ArrayList<Card>> matchValueHash = new HashMap<Integer, ArrayList<Card>>();
        
        @SuppressWarnings("unused")
        List<ConstructType> constructTypes = getAllConstructTypes();
        
        @SuppressWarnings("unused")
        List<ContentType> contentTypes = getAllContentTypes();
        
        List<Card> cards = retrieveQueryableCards(constructTypeId, contentTypeId);
        
        int highestMatchValue = 0;
        // Read once before the loop so every card is judged against the same day count.
        long profileDaysSmokeFree = getSmokeFreeDaysFromProfile();
        
        for (int i = 0; i < cards.size(); i++)
        {
            Card card = cards.get(i);
            int currentMatchValue = 0;
            
            // One point for each kind in which the card is linked to one of the profile's own
            // reasons, triggers or rewards.
            try
            {
                // Each query counts this card's link rows whose foreign id is in the profile's
                // list, and any count above 0 adds exactly one point: a card linked to three of
                // the profile's reasons still gains only 1 here. If one query throws, points
                // already added stay and the remaining queries for this card are skipped.
                currentMatchValue = getHelper().getCardReasonToQuitDao().queryBuilder().where().eq("card_id", card.getId()).and().in("reasonToQuit_id", profileReasonList).countOf() > 0 ? currentMatchValue + 1 : currentMatchValue;
                
                currentMatchValue = getHelper().getCardTriggerDao().queryBuilder().where().eq("card_id", card.getId()).and().in("trigger_id", profileTriggerList).countOf() > 0 ? currentMatchValue + 1 : currentMatchValue;
                
                currentMatchValue = getHelper().getCardRewardDao().queryBuilder().where().eq("card_id", card.getId()).and().in("reward_id", profileRewardList).countOf() > 0 ? currentMatchValue + 1 : currentMatchValue;
            }
            catch (java.sql.SQLException e)
            {
                e.printStackTrace();
            }
            
            // stages in plans
            StageInQuitPlan cardStage = card.getStageInQuitPlan();
            // A card with no stage gets no stage point. inCurrentStage receives the whole-day
            // count from getSmokeFreeDaysFromProfile, which is -365 when the profile has no quit
            // date.
            if (cardStage != null && cardStage.inCurrentStage(profileDaysSmokeFree))
            {
                currentMatchValue = currentMatchValue + 1;
            }
            
            if (currentMatchValue > highestMatchValue)
            {
                highestMatchValue = currentMatchValue;
            }
            
            // Appending keeps each score's list in visit order, so inside one score the card with
            // the lowest view count stays at index 0.
            if (matchValueHash.containsKey(currentMatchValue))
            {
                ArrayList<Card> cardsFromHash = matchValueHash.get(currentMatchValue);
                cardsFromHash.add(card);
                matchValueHash.put(currentMatchValue, cardsFromHash);
            }
            else
            {
                ArrayList<Card> newCardList = new ArrayList<Card>();
                newCardList.add(card);
                matchValueHash.put(currentMatchValue, newCardList);
            }
        }
        
        // Needs at least one candidate card: with none, the loop never runs, the map has no entry
        // for 0, get returns null and dereferencing it throws NullPointerException.
        Card card = matchValueHash.get(highestMatchValue).get(0);
        
        // Update view count
        card.setViewCount(card.getViewCount() + 1);
        
        // Persisting the raised count changes the next call's order: with two tied cards at view
        // counts 0 and 0, the first is chosen and goes to 1, so next time the other sorts first
        // and wins.
        getInstance().updateCard(card);
        
        return card;
    }
    
    /**
     * Treats an id of 0 as no filter for that column: constructTypeId 0 filters on content type
     * only, contentTypeId 0 on construct type only, otherwise both must match. Every branch sorts
     * by viewcount ascending, which getCard relies on to prefer the least-viewed card among equal
     * scores. Null is returned if the query fails.
     */
    public List<Card> retrieveQueryableCards(int constructTypeId, int contentTypeId)
    {
        List<Card> cards = null;
        QueryBuilder<Card, Integer> queryBuilder;
        try
        {
            queryBuilder = getHelper().getCardDao().queryBuilder();
            // When both ids are 0 this first branch still runs and matches only rows whose
            // contentType_id is 0.
            if (constructTypeId == 0)
            {
                queryBuilder.where().eq("contentType_id", contentTypeId);
                queryBuilder.orderBy("viewcount", true);
                cards = queryBuilder.query();
            }
            else if (contentTypeId == 0)
            {
                queryBuilder.where().eq("constructType_id", constructTypeId);
                queryBuilder.orderBy("viewcount", true);
                cards = queryBuilder.query();
            }
            else
            {
                queryBuilder.where().eq("constructType_id", constructTypeId).and().eq("contentType_id", contentTypeId);
                queryBuilder.orderBy("viewcount", true);
                cards = queryBuilder.query();
            }
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return cards;
    }
    
    /**
     * Inserts the card; a failure is printed and otherwise dropped, so the caller cannot tell
     * whether the row was stored.
     */
    public void addCard(Card card)
    {
        try
        {
            getHelper().getCardDao().create(card);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes all fields of card to the row with its id; getCard uses this to store the raised view
     * count.
     */
    public void updateCard(Card card)
    {
        try
        {
            getHelper().getCardDao().update(card);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes through a DELETE with WHERE id = ? built from the card's id, so only the id of the
     * passed object matters; the other fields are not compared.
     */
    public void deleteCard(Card card)
    {
        DeleteBuilder<Card, Integer> delBuilder;
        try
        {
            int id = card.getId();
            delBuilder = getHelper().getCardDao().deleteBuilder();
            delBuilder.where().eq("id", id);
            delBuilder.delete();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The verbose log line is written only after create returns without throwing.
     */
    public void addJournal(Journal journal)
    {
        try
        {
            getHelper().getJournalDao().create(journal);
            Log.v(TAG, "Journal added to db.");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Overwrites the row with the journal's id; the log line follows only a call that did not
     * throw.
     */
    public void updateJournal(Journal journal)
    {
        try
        {
            getHelper().getJournalDao().update(journal);
            Log.v(TAG, "Journal updated.");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by id alone, like deleteCard, and logs the removed id after the delete has run.
     */
    public void deleteJournal(Journal journal)
    {
        DeleteBuilder<Journal, Integer> delBuilder;
        try
        {
            int id = journal.getId();
            delBuilder = getHelper().getJournalDao().deleteBuilder();
            delBuilder.where().eq("id", id);
            delBuilder.delete();
            Log.v(TAG, "Journal id:" + id + " deleted.");
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Catches every Exception, so any failure turns into a null list.
     */
    public List<ConstructType> getAllConstructTypes()
    {
        List<ConstructType> constructTypes = null;
        try
        {
            constructTypes = getHelper().getConstructTypeDao().queryForAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return constructTypes;
    }
    
    /**
     * Returns null for key 0 without touching the database; getAllCardsBy and getCard check for 0
     * before calling, so they never reach this branch. Otherwise returns the first type whose key
     * column equals key; a key with no row makes results.get(0) throw IndexOutOfBoundsException,
     * which the SQLException catch does not stop.
     */
    public ConstructType getConstructTypeByKey(int key)
    {
        ConstructType constructType = null;
        
        if (key == 0)
        {
            return null;
        }
        
        try
        {
            QueryBuilder<ConstructType, Integer> constructTypeQb = null;
            constructTypeQb = getHelper().getConstructTypeDao().queryBuilder();
            Where<ConstructType, Integer> wh = constructTypeQb.where();
            wh.eq("key", key);
            List<ConstructType> results = constructTypeQb.query();
            constructType = results.get(0);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return constructType;
    }
    
    /**
     * Mirror of getConstructTypeByKey for content types: key 0 gives null without a query, and a
     * key with no row makes results.get(0) throw IndexOutOfBoundsException to the caller.
     */
    public ContentType getContentTypeByKey(int key)
    {
        ContentType contentType = null;
        if (key == 0)
        {
            return null;
        }
        
        try
        {
            QueryBuilder<ContentType, Integer> contentTypeQb = null;
            contentTypeQb = getHelper().getContentTypeDao().queryBuilder();
            Where<ContentType, Integer> wh = contentTypeQb.where();
            wh.eq("key", key);
            List<ContentType> results = contentTypeQb.query();
            contentType = results.get(0);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return contentType;
    }
    
    /**
     * Catches every Exception, so any failure turns into a null list.
     */
    public List<ContentType> getAllContentTypes()
    {
        List<ContentType> contentTypes = null;
        try
        {
            contentTypes = getHelper().getContentTypeDao().queryForAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return contentTypes;
    }
    
    /**
     * Inserts a Profile with the field values its constructor leaves; false is returned only after
     * the Android SQLException. Each call stores another row, and getProfile reads only the first
     * one.
     */
    public boolean createNewProfile()
    {
        Profile profile = new Profile();
        
        try
        {
            getHelper().getProfileDao().create(profile);
            return true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Returns the first row in the order queryForAll yields them. With no rows, get(0) throws
     * IndexOutOfBoundsException, which is not caught, so a profile must have been created before
     * anything that calls this, including the day and card calculations.
     */
    public Profile getProfile()
    {
        Profile profile = null;
        
        try
        {
            profile = getHelper().getProfileDao().queryForAll().get(0);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return profile;
    }
    
    /**
     * Returns stages whose inclusive min and max bounds hold the current smoke-free day count:
     * after 10 days, a stage with min 7 and max 14 matches. Without a quit date the count is -365,
     * so only stages whose range reaches that low are returned.
     */
    public List<StageInQuitPlan> getCurrentStagesInQuitPlan()
    {
        long smokeFreeDays = getSmokeFreeDaysFromProfile();
        
        List<StageInQuitPlan> stages = null;
        QueryBuilder<StageInQuitPlan, Integer> qb = getHelper().getStageInQuitPlanDao().queryBuilder();
        
        try
        {
            // ge on max and le on min together mean min <= days <= max, both ends included.
            qb.where().ge("max", smokeFreeDays).and().le("min", smokeFreeDays);
            stages = qb.query();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return stages;
    }
    
    /**
     * Counts calendar days between the quit date and now after cutting both to midnight in the
     * default time zone, so a quit at 23:00 yesterday already gives 1 at 01:00 today. A quit date
     * in the future gives a negative count. A stored quit date of -1 returns -365 without any date
     * arithmetic.
     */
    public long getSmokeFreeDaysFromProfile()
    {
        Profile profile = getProfile();
        
        long quitDate = profile.getQuitDate();
        
        // no quit date set
        if (profile.getQuitDate() == -1)
        {
            return -365;
        }
        
        // DateTime(long) reads quitDate as milliseconds since the epoch, placed in the default
        // time zone.
        DateTime quitDateAsDT = new DateTime(quitDate);
        DateTime currentDateAsDT = new DateTime(System.currentTimeMillis());
        
        return Days.daysBetween(quitDateAsDT.withTimeAtStartOfDay(), currentDateAsDT.withTimeAtStartOfDay()).getDays();
        
    }
    
    public void updateProfile(Profile profile)
    {
        try
        {
            getHelper().getProfileDao().update(profile);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Unlike most writers here, reports the failure through Log.e with the state and the exception
     * instead of printing the stack trace.
     */
    public void updateState(State state)
    {
        try
        {
            helper.getStateDao().update(state);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "Error updating state " + state, e);
        }
    }
    
    /**
     * Inserts a State with its default field values and reports success as a boolean; false only
     * after the Android SQLException.
     */
    public boolean createNewState()
    {
        State state = new State();
        
        try
        {
            getHelper().getStateDao().create(state);
            return true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Unlike getProfile, returns null rather than throwing when the table is empty; with several
     * rows the first one is used.
     */
    public State getState()
    {
        State state = null;
        
        try
        {
            List<State> states = getHelper().getStateDao().queryForAll();
            
            if (!states.isEmpty())
            {
                state = states.get(0);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return state;
    }
    
    /**
     * Writes the trigger's fields to the row with its id; failures are printed only.
     */
    public void updateTrigger(Trigger trigger)
    {
        try
        {
            getHelper().getTriggerDao().update(trigger);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public void updateReasonToQuit(ReasonToQuit reasonToQuit)
    {
        try
        {
            getHelper().getReasonToQuitDao().update(reasonToQuit);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Catches every Exception, so any failure turns into a null list.
     */
    public List<ReasonToQuit> getAllReasonsToQuit()
    {
        List<ReasonToQuit> reasonsToQuit = null;
        try
        {
            reasonsToQuit = getHelper().getReasonToQuitDao().queryForAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return reasonsToQuit;
    }
    
    public List<Notification> getAllNotifications()
    {
        List<Notification> notifications = null;
        
        try
        {
            notifications = getHelper().getNotificationDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return notifications;
    }
    
    public List<Trigger> getAllTriggers()
    {
        List<Trigger> triggers = null;
        try
        {
            triggers = getHelper().getTriggerDao().queryForAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return triggers;
    }
    
    public List<TimeTrigger> getAllTimeTriggers()
    {
        List<TimeTrigger> timeTriggers = null;
        try
        {
            timeTriggers = getHelper().getTimeTriggerDao().queryForAll();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return timeTriggers;
    }
    
    public void updateTimeTrigger(TimeTrigger timeTrigger)
    {
        try
        {
            getHelper().getTimeTriggerDao().update(timeTrigger);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Inserts a new trigger row; a failure is printed and the method returns normally.
     */
    public void addTrigger(Trigger trigger)
    {
        try
        {
            getHelper().getTriggerDao().create(trigger);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes by the trigger's id through a DeleteBuilder, so only the id of the passed object is
     * used.
     */
    public void deleteTrigger(Trigger trigger)
    {
        DeleteBuilder<Trigger, Integer> delBuilder;
        try
        {
            int id = trigger.getId();
            delBuilder = getHelper().getTriggerDao().deleteBuilder();
            delBuilder.where().eq("id", id);
            delBuilder.delete();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public List<Journal> getAllJournals()
    {
        List<Journal> journals = null;
        try
        {
            // A query builder with no where clause or ordering selects all rows, the same set
            // queryForAll would load.
            journals = getHelper().getJournalDao().queryBuilder().query();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return journals;
    }
    
    public List<Reward> getAllRewards()
    {
        List<Reward> rewards = null;
        
        try
        {
            // Same empty-builder query as getAllJournals, applied to rewards; any exception turns
            // into null.
            rewards = getHelper().getRewardDao().queryBuilder().query();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return rewards;
    }
    
    public void updateReward(Reward reward)
    {
        try
        {
            getHelper().getRewardDao().update(reward);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Brings tracking days up to today. It loads tracking days joined to their challenge links,
     * treats the last row of that unordered result as the latest day, and for each calendar day
     * after it up to and including today finds or creates the TrackingDay and links every active
     * repeating challenge to it. Example: latest day Monday and today Thursday give daysBetween 3,
     * so Tuesday, Wednesday and Thursday are filled.
     */
    public void updateActiveRepeatingChallenges()
    {
        Log.v("smoke", "updatingActiveRepeatingChallenges");
        ArrayList<TrackingDay> trackingDays = null;
        QueryBuilder<TrackingDayChallenge, Integer> trackingDayChallengeQb = getHelper().getTrackingDayChallengeDao().queryBuilder();
        QueryBuilder<TrackingDay, Integer> trackingDayQb = getHelper().getTrackingDayDao().queryBuilder();
        
        try
        {
            // The join limits the result to tracking days that have at least one challenge link,
            // so days with no links cannot be taken as the latest day.
            trackingDayQb.join(trackingDayChallengeQb);
            trackingDays = (ArrayList<TrackingDay>) trackingDayQb.query();
            
        }
        catch (java.sql.SQLException e1)
        {
            e1.printStackTrace();
        }
        
        Log.v("smoke", "trackingDaysCount: " + trackingDays.size());
        if (trackingDays != null && trackingDays.size() != 0)
        {
            TrackingDay latestTrackingDay = trackingDays.get(trackingDays.size() - 1);
            DateTime latestTrackingDayDT = new DateTime(latestTrackingDay.getDate());
            Log.v("smoke", "latestTrackingDayDate: " + latestTrackingDayDT.toString());
            DateTime now = new DateTime(System.currentTimeMillis());
            // how many days between today and the latest tracking day
            int daysBetween = Days.daysBetween(((latestTrackingDayDT).toLocalDate()), (now.toLocalDate())).getDays();
            Log.v("smoke", "daysBetween: " + daysBetween);
            // fill in the days in between with tracking days. then add repeating challenges to each empty tracking day
            for (int i = 0; i < daysBetween; i++)
            {
                
                TrackingDay trackingDay = null;
                // plusDays(i + 1) starts one day after the latest day and keeps its time of day;
                // getTrackingDayForDay matches any stored row within that calendar day, so the
                // time part does not affect the lookup.
                trackingDay = getTrackingDayForDay(latestTrackingDayDT.plusDays(i + 1).getMillis());
                // Reuses an existing row for that day instead of inserting a second TrackingDay
                // with the same date.
                if (trackingDay == null)
                {
                    trackingDay = new TrackingDay();
                    trackingDay.setDate(latestTrackingDayDT.plusDays(i + 1).getMillis());
                    this.addTrackingDay(trackingDay);
                }
                Log.v("smoke", "addingTrackingDay: " + new DateTime(trackingDay.getDate()).toString());
                
                // Queried inside the loop, once for each filled day.
                List<Challenge> repeatingChallenges = getActiveRepeatingChallenges();
                Log.v("smoke", "repeatingChallengesCount: " + repeatingChallenges.size());
                
                // add the TDC
                if (repeatingChallenges != null)
                {
                    for (Challenge challenge : repeatingChallenges)
                    {
                        Log.v("smoke", "adding repeating tracking day activity");
                        TrackingDayChallenge trackingDayChallenge = new TrackingDayChallenge(trackingDay, challenge);
                        addTrackingDayChallenge(trackingDayChallenge);
                    }
                }
            }
        }
    }
    
    /**
     * Reuses the stored link row for a badge when one exists: the new object takes that row's id
     * and update overwrites it, so the row then holds whatever tracking day the new object
     * carries; otherwise a new row is inserted. trackingDayBadge.getBadge() must not be null.
     */
    public void addTrackingDayBadge(TrackingDayBadge trackingDayBadge)
    {
        try
        {
            // this is here so we don't give away the same badge twice.
            //TODO this is effectively an update
            TrackingDayBadge existingTrackingDayBadge = getTrackingDayForBadge(trackingDayBadge.getBadge().getId());
            if(existingTrackingDayBadge != null)
            {
                trackingDayBadge.setId(existingTrackingDayBadge.getId());
                getHelper().getTrackingDayBadgeDao().update(trackingDayBadge);
            }
            else
            {
                getHelper().getTrackingDayBadgeDao().create(trackingDayBadge);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Inserts the tracking-day and journal link row; failures are printed only.
     */
    public void addTrackingDayJournal(TrackingDayJournal trackingDayJournal)
    {
        
        try
        {
            getHelper().getTrackingDayJournalDao().create(trackingDayJournal);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Primary-key lookup; null when no row has the id or the lookup throws.
     */
    public TrackingDay getTrackingDayById(int trackingDayId)
    {
        TrackingDay trackingDay = null;
        try
        {
            trackingDay = getHelper().getTrackingDayDao().queryForId(trackingDayId);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return trackingDay;
    }
    
    public Notification getNotificationById(int notificationId)
    {
        Notification notification = null;
        try
        {
            notification = getHelper().getNotificationDao().queryForId(notificationId);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return notification;
    }
    
    /**
     * Returns the first link row for the badge, or null when none exists; the catch covers every
     * Exception, so any failure also yields null. addTrackingDayBadge relies on this to decide
     * between update and create.
     */
    public TrackingDayBadge getTrackingDayForBadge(int badgeId)
    {
        try
        {
            List<TrackingDayBadge> tdb = getHelper().getTrackingDayBadgeDao().queryBuilder().where().eq("badge_id", badgeId).query();
            
            if (tdb.size() > 0)
            {
                return tdb.get(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Finds a tracking day whose stored date falls on the same calendar day as date, in the
     * default time zone. A date at 15:30 gives a range from 00:00:00.000 to 23:59:59.999 of that
     * day, and BETWEEN includes both ends. Returns the first match, or null when there is none or
     * the query fails.
     */
    public TrackingDay getTrackingDayForDay(long date)
    {
        
        DateTime day = new DateTime(date);
        
        DateTime dayStart = day.withTime(0, 0, 0, 0);
        DateTime dayEnd = day.withTime(23, 59, 59, 999);
        
        try
        {
            
            List<TrackingDay> list = getHelper().getTrackingDayDao().queryBuilder().where().between("date", dayStart.getMillis(), dayEnd.getMillis()).query();
            if (list.size() > 0)
            {
                return list.get(0);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public void addTrackingDay(TrackingDay trackingDay)
    {
        try
        {
            getHelper().getTrackingDayDao().create(trackingDay);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public void updateTrackingDay(TrackingDay trackingDay)
    {
        try
        {
            getHelper().getTrackingDayDao().update(trackingDay);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    // TODO: change this to getTrackingDaysInRange()
    public List<TrackingDay> getAllTrackingDays()
    {
        List<TrackingDay> trackingDays = null;
        try
        {
            QueryBuilder<TrackingDay, Integer> trackingDaysQb = null;
            trackingDaysQb = getHelper().getTrackingDayDao().queryBuilder();
            // false means descending, so the newest date comes first in the list; null is returned
            // if the query throws.
            trackingDaysQb.orderBy("date", false);
            trackingDays = trackingDaysQb.query();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return trackingDays;
    }
    
    /**
     * Returns null, not an empty list, both when the challenge has no links and when the query
     * fails, so callers only need a null check.
     */
    public List<TrackingDayChallenge> getTrackingDayActivitiesByChallenge(Challenge challenge)
    {
        List<TrackingDayChallenge> activitiesForChallenges = null;
        try
        {
            QueryBuilder<TrackingDayChallenge, Integer> trackingDayChallengeQb = null;
            trackingDayChallengeQb = getHelper().getTrackingDayChallengeDao().queryBuilder();
            Where<TrackingDayChallenge, Integer> where = trackingDayChallengeQb.where();
            where.eq("challenge_id", challenge.getId());
            activitiesForChallenges = trackingDayChallengeQb.query();
            if (activitiesForChallenges.size() > 0)
            {
                return activitiesForChallenges;
            }
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Looks only at the first link row for this day and challenge; if several rows exist for the
     * pair, later ones do not affect the result. False when there is no row or the query fails.
     */
    public boolean isChallengeComplete(Challenge challenge, TrackingDay trackingDay)
    {
        List<TrackingDayChallenge> trackingDayChallenges = null;
        try
        {
            QueryBuilder<TrackingDayChallenge, Integer> trackingDayChallengeQb = null;
            trackingDayChallengeQb = getHelper().getTrackingDayChallengeDao().queryBuilder();
            Where<TrackingDayChallenge, Integer> where = trackingDayChallengeQb.where();
            where.eq("tracking_day_id", trackingDay.getId());
            where.and().eq("challenge_id", challenge.getId());
            trackingDayChallenges = trackingDayChallengeQb.query();
            
            if (!trackingDayChallenges.isEmpty() && trackingDayChallenges.get(0).isComplete())
            {
                return true;
            }
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public List<Slip> getAllSlips()
    {
        List<Slip> slips = null;
        
        try
        {
            slips = getHelper().getSlipDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return slips;
    }
    
    public List<Craving> getAllCravings()
    {
        List<Craving> cravings = null;
        
        try
        {
            cravings = getHelper().getCravingDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return cravings;
    }
    
    public List<FeelingDown> getAllFeelingDowns()
    {
        List<FeelingDown> feelingDowns = null;
        
        try
        {
            feelingDowns = getHelper().getFeelingDownDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return feelingDowns;
    }
    
    /**
     * Returns the last row of the unsorted slip list as the database returns it, or null when
     * there are no slips or the query fails.
     */
    public Slip getMostRecentSlip()
    {
        Slip slip = null;
        
        try
        {
            List<Slip> slips = getHelper().getSlipDao().queryForAll();
            
            if (slips.size() > 0)
            {
                slip = slips.get(slips.size() - 1);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return slip;
    }
    
    public void addSlip(Slip slip)
    {
        try
        {
            getHelper().getSlipDao().create(slip);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public void addCraving(Craving craving)
    {
        try
        {
            getHelper().getCravingDao().create(craving);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public void addFeelingDown(FeelingDown feelingDown)
    {
        try
        {
            getHelper().getFeelingDownDao().create(feelingDown);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The window runs from exactly seven days before now, at the same time of day, up to now, not
     * from midnight: called at 14:00, it starts at 14:00 seven days earlier. BETWEEN includes both
     * ends; null is returned on any exception.
     */
    public List<Slip> getSlipsForLastSevenDays()
    {
        QueryBuilder<Slip, Integer> slipQb;
        Where<Slip, Integer> wh;
        
        long startTime;
        long currentTime = System.currentTimeMillis();
        slipQb = getHelper().getSlipDao().queryBuilder();
        wh = slipQb.where();
        
        DateTime start = new DateTime();
        start = start.minusDays(7);
        startTime = start.getMillis();
        
        try
        {
            return wh.between("slipTime", startTime, currentTime).query();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        
    }
    
    /**
     * Same seven-day window as getSlipsForLastSevenDays, applied to cravingTime: it starts at the
     * current time of day seven days back, not at midnight. Null on any exception.
     */
    public List<Craving> getCravingsForLastSevenDays()
    {
        QueryBuilder<Craving, Integer> cravingQb;
        Where<Craving, Integer> wh;
        
        cravingQb = getHelper().getCravingDao().queryBuilder();
        wh = cravingQb.where();
        
        long startTime;
        long currentTime = System.currentTimeMillis();
        
        DateTime start = new DateTime();
        start = start.minusDays(7);
        startTime = start.getMillis();
        
        try
        {
            return wh.between("cravingTime", startTime, currentTime).query();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        
    }
    
    /**
     * Counts cravings from midnight on Monday of the current ISO week up to now.
     * withDayOfWeek(MONDAY) stays inside the same week, so on a Sunday it goes back six days and
     * on a Wednesday two. 0 is returned when the query fails.
     */
    public int getCravingCountForThisWeek()
    {
        QueryBuilder<Craving, Integer> cravingQb;
        Where<Craving, Integer> wh;
        
        cravingQb = getHelper().getCravingDao().queryBuilder();
        wh = cravingQb.where();
        
        LocalDate start = new LocalDate();
        
        long startDate;
        long endDate = System.currentTimeMillis();
        long count = 0;
        
        // toDate() on a LocalDate yields midnight of that day in the default time zone, so the
        // window opens at 00:00 on Monday.
        startDate = start.withDayOfWeek(DateTimeConstants.MONDAY).toDate().getTime();
        
        try
        {
            count = wh.between("cravingTime", startDate, endDate).countOf();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return (int) count;
    }
    
    /**
     * Asks the TrackingDayChallenge DAO for an empty foreign collection of the field named
     * trackingDays, so that name must match a foreign-collection field of that entity; null on
     * failure.
     */
    public ForeignCollection<TrackingDay> getEmptyTrackingDayFc()
    {
        ForeignCollection<TrackingDay> emptyForeignCollection = null;
        try
        {
            emptyForeignCollection = getHelper().getTrackingDayChallengeDao().getEmptyForeignCollection("trackingDays");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return emptyForeignCollection;
    }
    
    /**
     * Same as getEmptyTrackingDayFc for the field named challenges on the TrackingDayChallenge
     * entity.
     */
    public ForeignCollection<Challenge> getEmptyActivityFc()
    {
        ForeignCollection<Challenge> emptyForeignCollection = null;
        try
        {
            emptyForeignCollection = getHelper().getTrackingDayChallengeDao().getEmptyForeignCollection("challenges");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return emptyForeignCollection;
    }
    
    public List<Challenge> getAllChallenges()
    {
        List<Challenge> challenges = null;
        
        try
        {
            challenges = getHelper().getChallengeDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return challenges;
    }
    
    public Challenge getChallengeById(int challengeId)
    {
        Challenge challenge = null;
        try
        {
            challenge = getHelper().getChallengeDao().queryForId(challengeId);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return challenge;
    }
    
    /**
     * Both flags must be true for a challenge to be listed; null after any exception, which
     * updateActiveRepeatingChallenges tests before looping.
     */
    public List<Challenge> getActiveRepeatingChallenges()
    {
        List<Challenge> activeRepeatingChallenges = null;
        try
        {
            QueryBuilder<Challenge, Integer> challengeQb = getHelper().getChallengeDao().queryBuilder();
            Where<Challenge, Integer> mainWhere = challengeQb.where();
            mainWhere.eq("isRepeating", true);
            mainWhere.and().eq("isActive", true);
            activeRepeatingChallenges = challengeQb.query();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return activeRepeatingChallenges;
    }
    
    public void addChallenge(Challenge challenge)
    {
        try
        {
            getHelper().getChallengeDao().create(challenge);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public void updateChallenge(Challenge challenge)
    {
        try
        {
            getHelper().getChallengeDao().update(challenge);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Inserts one challenge link for a tracking day; updateActiveRepeatingChallenges calls this
     * once for each repeating challenge on each filled day.
     */
    public void addTrackingDayChallenge(TrackingDayChallenge trackingDayChallenge)
    {
        try
        {
            getHelper().getTrackingDayChallengeDao().create(trackingDayChallenge);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public List<TrackingDayChallenge> getAllTrackingDayActivities()
    {
        List<TrackingDayChallenge> trackingDayActivities = null;
        
        try
        {
            trackingDayActivities = getHelper().getTrackingDayChallengeDao().queryBuilder().query();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return trackingDayActivities;
    }
    
    /**
     * Scans every link of the challenge and keeps the one whose tracking day has the largest date;
     * the comparison is strict, so on equal dates the first one met stays. With no links, get(0)
     * throws and the broad catch turns that into a null result.
     */
    public TrackingDayChallenge getLatestTDCbyChallenge(Challenge challenge)
    {
        TrackingDayChallenge latestTrackingDayChallenge = null;
        List<TrackingDayChallenge> trackingDayChallenges = null;
        
        try
        {
            QueryBuilder<TrackingDayChallenge, Integer> trackingDayChallengeQb = null;
            trackingDayChallengeQb = getHelper().getTrackingDayChallengeDao().queryBuilder();
            Where<TrackingDayChallenge, Integer> where = trackingDayChallengeQb.where();
            where.eq("challenge_id", challenge.getId());
            
            trackingDayChallenges = trackingDayChallengeQb.query();
            latestTrackingDayChallenge = trackingDayChallenges.get(0);
            
            for (TrackingDayChallenge tdc : trackingDayChallenges)
            {
                if (latestTrackingDayChallenge.getTrackingDay().getDate() < tdc.getTrackingDay().getDate())
                {
                    latestTrackingDayChallenge = tdc;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return latestTrackingDayChallenge;
    }
    
    /**
     * Built on first use by lookupChallengesForTrackingDay and then reused; between calls only the
     * bound tracking day changes.
     */
    private PreparedQuery<Challenge> challengesForTrackingDaysQuery = null;
    
    /**
     * Binds td to argument 0 of the cached query and runs it, returning the challenges linked to
     * that tracking day, or null if running the query fails.
     */
    public List<Challenge> lookupChallengesForTrackingDay(TrackingDay td) throws SQLException
    {
        try
        {
            if (challengesForTrackingDaysQuery == null)
            {
                challengesForTrackingDaysQuery = makeChallengesForTrackingDayQuery();
            }
            challengesForTrackingDaysQuery.setArgumentHolderValue(0, td);
            return getHelper().getChallengeDao().query(challengesForTrackingDaysQuery);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Builds SELECT from challenges WHERE id IN (SELECT challenge_id FROM challenge links WHERE
     * tracking_day_id = ?). The single placeholder sits in the inner query and is the argument 0
     * that lookupChallengesForTrackingDay sets.
     */
    public PreparedQuery<Challenge> makeChallengesForTrackingDayQuery() throws SQLException
    {
        try
        {
            QueryBuilder<TrackingDayChallenge, Integer> tdcQb = getHelper().getTrackingDayChallengeDao().queryBuilder();
            tdcQb.selectColumns("challenge_id");
            SelectArg tdSelectArg = new SelectArg();
            tdcQb.where().eq("tracking_day_id", tdSelectArg);
            QueryBuilder<Challenge, Integer> challengeQb = getHelper().getChallengeDao().queryBuilder();
            challengeQb.where().in("id", tdcQb);
            return challengeQb.prepare();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return null;
        
    }
    
    /**
     * Lookup query
     */
    private PreparedQuery<Badge> badgesForTrackingDaysQuery = null;
    
    /**
     * Badge counterpart of lookupChallengesForTrackingDay: builds the query once, binds td as
     * argument 0 and returns the badges linked to that tracking day, or null on failure.
     */
    public List<Badge> lookupBadgesForTrackingDay(TrackingDay td) throws SQLException
    {
        try
        {
            if (badgesForTrackingDaysQuery == null)
            {
                badgesForTrackingDaysQuery = makeBadgesForTrackingDayQuery();
            }
            badgesForTrackingDaysQuery.setArgumentHolderValue(0, td);
            return getHelper().getBadgeDao().query(badgesForTrackingDaysQuery);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Builds SELECT from badges WHERE id IN (SELECT badge_id FROM badge links WHERE
     * tracking_day_id = ?), with its one placeholder in the inner query.
     */
    public PreparedQuery<Badge> makeBadgesForTrackingDayQuery() throws SQLException
    {
        try
        {
            QueryBuilder<TrackingDayBadge, Integer> tdbQb = getHelper().getTrackingDayBadgeDao().queryBuilder();
            tdbQb.selectColumns("badge_id");
            SelectArg tdSelectArg = new SelectArg();
            tdbQb.where().eq("tracking_day_id", tdSelectArg);
            QueryBuilder<Badge, Integer> badgeQb = getHelper().getBadgeDao().queryBuilder();
            badgeQb.where().in("id", tdbQb);
            return badgeQb.prepare();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Lookup query
     */
    private PreparedQuery<Journal> journalsForTrackingDaysQuery = null;
    
    /**
     * Journal counterpart of the two lookups above, reusing journalsForTrackingDaysQuery after its
     * first build and binding td as argument 0.
     */
    public List<Journal> lookupJournalsForTrackingDay(TrackingDay td) throws SQLException
    {
        try
        {
            if (journalsForTrackingDaysQuery == null)
            {
                journalsForTrackingDaysQuery = makeJournalsForTrackingDayQuery();
            }
            journalsForTrackingDaysQuery.setArgumentHolderValue(0, td);
            return getHelper().getJournalDao().query(journalsForTrackingDaysQuery);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Builds SELECT from journals WHERE id IN (SELECT journal_id FROM journal links WHERE
     * tracking_day_id = ?), with its one placeholder in the inner query.
     */
    public PreparedQuery<Journal> makeJournalsForTrackingDayQuery() throws SQLException
    {
        try
        {
            QueryBuilder<TrackingDayJournal, Integer> tdjQb = getHelper().getTrackingDayJournalDao().queryBuilder();
            tdjQb.selectColumns("journal_id");
            SelectArg tdSelectArg = new SelectArg();
            tdjQb.where().eq("tracking_day_id", tdSelectArg);
            QueryBuilder<Journal, Integer> journalQb = getHelper().getJournalDao().queryBuilder();
            journalQb.where().in("id", tdjQb);
            return journalQb.prepare();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return null;
        
    }
    
    /**
     * Returns at most amount cards whose trashed flag is true; limit and where are set on one
     * builder and go out as a single SELECT. Null on failure.
     */
    @SuppressWarnings("unused")
    public List<Card> getDeletedCards(long amount)
    {
        
        List<Card> deletedCards = null;
        
        QueryBuilder<Card, Integer> qb = getHelper().getCardDao().queryBuilder();
        PreparedQuery<Card> preparedQuery;
        
        try
        {
            qb.limit(amount).where().eq("trashed", true);
            preparedQuery = qb.prepare();
            
            deletedCards = getHelper().getCardDao().query(preparedQuery);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return deletedCards;
    }
    
    public List<Badge> getAllBadges()
    {
        List<Badge> badges = null;
        
        try
        {
            badges = getHelper().getBadgeDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return badges;
    }
    
    /**
     * Keys the map by each badge type's detail text, so two types with the same detail leave only
     * the later list. A failing type query leaves the map empty rather than null, and a failing
     * per-type query stores null under that key.
     */
    public HashMap<String, List<Badge>> getBadgesHashMap()
    {
        HashMap<String, List<Badge>> badgesMap = new HashMap<String, List<Badge>>();
        
        List<Badge> badges = null;
        
        try
        {
            List<BadgeType> badgeTypes = getHelper().getBadgeTypeDao().queryForAll();
            
            for (BadgeType badgeType : badgeTypes)
            {
                badges = getBadgesByBadgeType(badgeType);
                badgesMap.put(badgeType.getDetail(), badges);
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return badgesMap;
    }
    
    public List<Badge> getBadgesByBadgeType(BadgeType badgeType)
    {
        List<Badge> badges = null;
        try
        {
            badges = getHelper().getBadgeDao().queryBuilder().where().eq("badgeType_id", badgeType.getId()).query();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return badges;
    }
    
    /**
     * Returns the first badge type with this key; a key with no row makes get(0) throw
     * IndexOutOfBoundsException, which the SQLException catch does not stop.
     */
    public BadgeType getBadgeTypeByKey(int badgeTypeKey)
    {
        BadgeType badgeType = null;
        try
        {
            badgeType = getHelper().getBadgeTypeDao().queryBuilder().where().eq("key", badgeTypeKey).query().get(0);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return badgeType;
    }
    
    /**
     * Same lookup as getBadgeTypeByKey for rules: the first rule with the key, and
     * IndexOutOfBoundsException to the caller when none has it.
     */
    public BadgeRule getBadgeRuleByKey(int badgeRuleKey)
    {
        BadgeRule badgeRule = null;
        
        try
        {
            badgeRule = getHelper().getBadgeRuleDao().queryBuilder().where().eq("key", badgeRuleKey).query().get(0);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return badgeRule;
        
    }
    
    /**
     * Unlike the type and rule lookups, gives back a new unsaved BadgeMetric when no row has the
     * key, so the caller receives a non-null object unless the query throws.
     */
    public BadgeMetric getBadgeMetricByKey(int badgeMetricKey)
    {
        BadgeMetric badgeMetric = null;
        List<BadgeMetric> badgeMetrics = null;
        
        try
        {
            badgeMetrics = getHelper().getBadgeMetricDao().queryBuilder().where().eq("key", badgeMetricKey).query();
            
            if (badgeMetrics.size() > 0)
            {
                badgeMetric = badgeMetrics.get(0);
            }
            else
            {
                badgeMetric = new BadgeMetric();
            }
            
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return badgeMetric;
    }
    
    /**
     * First badge tied to the rule, or null when none is or the query fails.
     */
    public Badge getBadgeByBadgeRule(BadgeRule badgeRule)
    {
        Badge badge = null;
        List<Badge> badges = null;
        
        try
        {
            badges = getHelper().getBadgeDao().queryBuilder().where().eq("badgeRule_id", badgeRule.getId()).query();
            
            if (badges.size() > 0)
            {
                badge = badges.get(0);
            }
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return badge;
    }
    
    /**
     * First link row for the reward, or null when the reward has none or the query fails.
     */
    public TrackingDayReward getTrackingDayRewardByReward(Reward reward)
    {
        TrackingDayReward tdr = null;
        List<TrackingDayReward> tdrs = null;
        
        try
        {
            tdrs = getHelper().getTrackingDayRewardDao().queryBuilder().where().eq("reward_id", reward.getId()).query();
            
            if (tdrs.size() > 0)
            {
                tdr = tdrs.get(0);
            }
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return tdr;
    }
    
    /**
     * Deletes every link row for the reward in one DELETE, whatever tracking day each belongs to.
     */
    public void deleteTrackingDayRewardByReward(Reward reward)
    {
        DeleteBuilder<TrackingDayReward, Integer> delBuilder;
        try
        {
            delBuilder = getHelper().getTrackingDayRewardDao().deleteBuilder();
            delBuilder.where().eq("reward_id", reward.getId());
            delBuilder.delete();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    public List<BadgeRule> getAllBadgeRules()
    {
        List<BadgeRule> badgeRules = null;
        
        try
        {
            badgeRules = getHelper().getBadgeRuleDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return badgeRules;
    }
    
    public List<BadgeMetric> getAllBadgeMetrics()
    {
        List<BadgeMetric> badgeMetrics = null;
        
        try
        {
            badgeMetrics = getHelper().getBadgeMetricDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return badgeMetrics;
    }
    
    public Card getBestCardByConstructType(ConstructType constructType) throws java.sql.SQLException
    {
        QueryBuilder<Card, Integer> cardQb = getHelper().getCardDao().queryBuilder();
        PreparedQuery<Card> preparedQuery;
        
        cardQb.orderBy("viewCount", true).orderBy("sortOrder", true).selectColumns("id").where().eq("constructType_id", constructType.getId()).and().eq("trashed", false);
        
        preparedQuery = cardQb.prepare();
        
        List<Card> cardList = getHelper().getCardDao().query(preparedQuery);
        List<CardTrigger> cardTriggers = null;
        List<CardReward> cardRewards = null;
        List<CardTimeTrigger> cardTimeTriggers = null;
        List<CardReasonToQuit> cardReasonToQuits;
        List<CardStageInQuitPlan> cardStageInQuitPlans;
        
        // check the triggers and rewards to see what to show NOW
        for (Card card : cardList)
        {
            getProfile();
            cardTriggers = getCardTriggersByCard(card);
            cardRewards = getCardRewardsByCard(card);
            cardTimeTriggers = getCardTimeTriggersByCard(card);
            cardReasonToQuits = getCardReasonsToQuitByCard(card);
            cardStageInQuitPlans = getCardStageInQuitPlanByCard(card);
        }
        
        return null;
    }
    
    /**
     * Returns up to limit cards to display. For the content type with id 9 it starts from
     * favorite, untrashed cards; if that yields some but fewer than limit, it tops up with
     * untrashed cards whose cardType_id equals the content type id. Otherwise it returns cards
     * matching both cardType_id and the construct type. Each query selects only the id column, so
     * the returned cards carry only their ids.
     */
    public List<Card> getCardsToShow(ContentType contentType, ConstructType constructType, long limit) throws java.sql.SQLException
    {
        State state = getState();
        List<Card> resultCards = null;
        QueryBuilder<Card, Integer> cardQb;
        PreparedQuery<Card> preparedQuery;
        // TODO: this should be improved
        
        if (contentType.getId() == 9)
        {
            // TODO: add ability to change fav cards
            // get all top cards based on fav's
            cardQb = getHelper().getCardDao().queryBuilder();
            // Sorted by view count, then sortOrder, both ascending, so the least-viewed favorites
            // come first and sortOrder breaks ties.
            cardQb.orderBy("viewCount", true).orderBy("sortOrder", true).selectColumns("id").limit(limit).where().eq("favorite", true).and().eq("trashed", false);
            preparedQuery = cardQb.prepare();
            resultCards = getHelper().getCardDao().query(preparedQuery);
        }
        
        if (resultCards != null && resultCards.size() != 0)
        {
            // top up the favorites with cards of the same type
            if (resultCards.size() < limit)
            {
                // Example: limit 5 with 2 favorites found gives remainingSize 3 for the top-up
                // query.
                long remainingSize = limit - resultCards.size();
                cardQb = getHelper().getCardDao().queryBuilder();
                cardQb.orderBy("viewCount", true).orderBy("sortOrder", true).selectColumns("id").limit(remainingSize).where().eq("cardType_id", contentType.getId()).and().eq("trashed", false);
                preparedQuery = cardQb.prepare();
                resultCards.addAll(getHelper().getCardDao().query(preparedQuery));
            }
        }
        else
        {
            /*
             * Learn that the queryBuilder produces an SQL statement that looks something like this: SELECT * FROM accounts WHERE (id >= ? AND id <= ?) AND ( name = ?) The question mark arguments are then set using a database specific
             * method after the statement is compiled.
             * 
             * A utility method is needed that puts this SQL statement into a normal string so it can be logged
             */
            
            
            cardQb = getHelper().getCardDao().queryBuilder();
            // Used when the content type is not id 9 or no favorite was found; limit caps the
            // list, and all three conditions must hold.
            cardQb.orderBy("viewCount", true).orderBy("sortOrder", true).selectColumns("id").limit(limit).where().eq("cardType_id", contentType.getId()).and().eq("constructType_id", constructType.getId()).and().eq("trashed", false);
            preparedQuery = cardQb.prepare();
            resultCards = getHelper().getCardDao().query(preparedQuery);
        }
        
        return resultCards;
    }
    
    /**
     * Returns the card's untrashed trigger links with only their id column filled, copied into a
     * new ArrayList; SQL errors go to the caller.
     */
    public List<CardTrigger> getCardTriggersByCard(Card card) throws java.sql.SQLException
    {
        QueryBuilder<CardTrigger, Integer> cardTriggerQb = getHelper().getCardTriggerDao().queryBuilder();
        PreparedQuery<CardTrigger> preparedQuery;
        
        cardTriggerQb.selectColumns("id").where().eq("card_id", card.getId()).and().eq("trashed", false);
        preparedQuery = cardTriggerQb.prepare();
        List<CardTrigger> cardTriggerList = new ArrayList<CardTrigger>();
        
        cardTriggerList.addAll(getHelper().getCardTriggerDao().query(preparedQuery));
        return cardTriggerList;
    }
    
    /**
     * Same as getCardTriggersByCard for time-trigger links: untrashed rows of this card, id column
     * only.
     */
    public List<CardTimeTrigger> getCardTimeTriggersByCard(Card card) throws java.sql.SQLException
    {
        QueryBuilder<CardTimeTrigger, Integer> cardTimeTriggerQb = getHelper().getCardTimeTriggerDao().queryBuilder();
        PreparedQuery<CardTimeTrigger> preparedQuery;
        
        cardTimeTriggerQb.selectColumns("id").where().eq("card_id", card.getId()).and().eq("trashed", false);
        preparedQuery = cardTimeTriggerQb.prepare();
        List<CardTimeTrigger> cardTimeTriggerList = new ArrayList<CardTimeTrigger>();
        
        cardTimeTriggerList.addAll(getHelper().getCardTimeTriggerDao().query(preparedQuery));
        return cardTimeTriggerList;
    }
    
    /**
     * Same as getCardTriggersByCard for reward links: untrashed rows of this card, id column only.
     */
    public List<CardReward> getCardRewardsByCard(Card card) throws java.sql.SQLException
    {
        QueryBuilder<CardReward, Integer> cardRewardQb = getHelper().getCardRewardDao().queryBuilder();
        PreparedQuery<CardReward> preparedQuery;
        
        cardRewardQb.selectColumns("id").where().eq("card_id", card.getId()).and().eq("trashed", false);
        preparedQuery = cardRewardQb.prepare();
        List<CardReward> cardRewardList = new ArrayList<CardReward>();
        
        cardRewardList.addAll(getHelper().getCardRewardDao().query(preparedQuery));
        return cardRewardList;
    }
    
    /**
     * Same as getCardTriggersByCard for reason-to-quit links: untrashed rows of this card, id
     * column only.
     */
    public List<CardReasonToQuit> getCardReasonsToQuitByCard(Card card) throws java.sql.SQLException
    {
        QueryBuilder<CardReasonToQuit, Integer> cardReasonToQuitQb = getHelper().getCardReasonToQuitDao().queryBuilder();
        PreparedQuery<CardReasonToQuit> preparedQuery;
        
        cardReasonToQuitQb.selectColumns("id").where().eq("card_id", card.getId()).and().eq("trashed", false);
        preparedQuery = cardReasonToQuitQb.prepare();
        List<CardReasonToQuit> cardReasonToQuitList = new ArrayList<CardReasonToQuit>();
        
        cardReasonToQuitList.addAll(getHelper().getCardReasonToQuitDao().query(preparedQuery));
        return cardReasonToQuitList;
    }
    
    /**
     * Same as getCardTriggersByCard for quit-plan stage links: untrashed rows of this card, id
     * column only.
     */
    public List<CardStageInQuitPlan> getCardStageInQuitPlanByCard(Card card) throws java.sql.SQLException
    {
        QueryBuilder<CardStageInQuitPlan, Integer> cardStageInQuitPlanQb = getHelper().getCardStageInQuitPlanDao().queryBuilder();
        PreparedQuery<CardStageInQuitPlan> preparedQuery;
        
        cardStageInQuitPlanQb.selectColumns("id").where().eq("card_id", card.getId()).and().eq("trashed", false);
        preparedQuery = cardStageInQuitPlanQb.prepare();
        List<CardStageInQuitPlan> cardStageInQuitPlanList = new ArrayList<CardStageInQuitPlan>();
        
        cardStageInQuitPlanList.addAll(getHelper().getCardStageInQuitPlanDao().query(preparedQuery));
        return cardStageInQuitPlanList;
    }
    
    // -----------------------------------------------//
    //				TrackingDayChallenge helpers				//
    //-----------------------------------------------//
    
    public long getNumberOfCigarettesSavedToDate()
    {
        /*
         * cigarettes count * days since quit
         */
        
        Profile p = DbManager.getInstance().getProfile();
        // The profile's daily count multiplies the whole days since quitting; a daily count of 0
        // gives 0.
        int cigarettes = p.getNumberOfCigsPerDay();
        long quitDate = p.getQuitDate();
        
        
        // No quit date (-1) or one still in the future saves nothing, and 0 is returned.
        if (quitDate != -1 && quitDate < System.currentTimeMillis() )
        {
            // Whole elapsed 24-hour days, since integer division drops the partial day, times
            // cigarettes per day: quitting 3.5 days ago at 20 a day gives 3 × 20 = 60. This counts
            // elapsed time, unlike the calendar days of getSmokeFreeDaysFromProfile.
            return (new Interval(quitDate, System.currentTimeMillis()).toDuration().getMillis()  / DateTimeConstants.MILLIS_PER_DAY) * cigarettes;
        }
        
        return 0;
        
    }
    
    
    /**
     * Returns the links for the tracking day in a new list; when nothing matches or the query
     * fails, the list comes back empty rather than null.
     */
    public List<TrackingDayChallenge> getTDCByTrackingDay(TrackingDay td)
    {
        QueryBuilder<TrackingDayChallenge, Integer> tdcQb = getHelper().getTrackingDayChallengeDao().queryBuilder();
        List<TrackingDayChallenge> tdcs = new ArrayList<TrackingDayChallenge>();
        try
        {
            PreparedQuery<TrackingDayChallenge> preparedQuery;
            tdcQb.selectColumns().where().eq("tracking_day_id", td.getId());
            preparedQuery = tdcQb.prepare();
            tdcs.addAll(getHelper().getTrackingDayChallengeDao().query(preparedQuery));
        }
        catch (java.sql.SQLException e)
        {
            Log.e(TAG, "Error retrieving tracking day challenges from the database.");
            e.printStackTrace();
        }
        return tdcs;
    }
    
    public List<TrackingDayChallenge> getTDCByChallenge(Challenge challenge)
    {
        // No try block here, so whatever the DAO throws reaches the caller.
        return getHelper().getTrackingDayChallengeDao().queryForEq("challenge_id", challenge);
    }
    
    public void updateTrackingDayChallenge(TrackingDayChallenge trackingDayChallenge)
    {
        try
        {
            getHelper().getTrackingDayChallengeDao().update(trackingDayChallenge);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    // -----------------------------------------------//
    //				Earned Badges						//
    // -----------------------------------------------//
    
    public List<Badge> getEarnedBadges()
    {
        QueryBuilder<Badge, Integer> badgeQb = getHelper().getBadgeDao().queryBuilder();
        
        try
        {
            // Returned badges carry only their id column; null when the query fails.
            badgeQb.selectColumns("id").where().eq("isEarned", true);
            return badgeQb.query();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    // -----------------------------------------------//
	//						Notification Methods  			//
	//-----------------------------------------------//
    public void addNotification(Notification notification)
    {
        try
        {
            getHelper().getNotificationDao().create(notification);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered saving Notification: " +  notification);
            e.printStackTrace();
        }
    }
    
    public void updateNotification(Notification notification)
    {
        try
        {
            getHelper().getNotificationDao().update(notification);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered saving Notification: " +  notification);
            e.printStackTrace();
        }
    }
    
    public void deleteNotification(Notification notification)
    {
        try
        {
            getHelper().getNotificationDao().delete(notification);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered deleting Notification: " +  notification);
            e.printStackTrace();
        }
    }
    
    public void addNotificationHistory(NotificationHistory notificationHistory)
    {
        try
        {
            getHelper().getNotificationHistoryDao().create(notificationHistory);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered saving NotificationHistory: " +  notificationHistory);
            e.printStackTrace();
        }
        
    }
    
    public void updateNotificationHistory(NotificationHistory notificationHistory)
    {
        try
        {
            getHelper().getNotificationHistoryDao().update(notificationHistory);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered saving NotificationHistory: " +  notificationHistory);
            e.printStackTrace();
        }
    }
    
    public void deleteNotificationHistory(NotificationHistory notificationHistory)
    {
        try
        {
            getHelper().getNotificationHistoryDao().delete(notificationHistory);
        }
        catch (SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered deleting NotificationHistory: " +  notificationHistory);
            e.printStackTrace();
        }
    }
    
    public List<NotificationHistory> getUndeliveredNotifications()
    {
        QueryBuilder<NotificationHistory, Integer> qb = null;
        List<NotificationHistory> results = null;
        
        qb = getHelper().getNotificationHistoryDao().queryBuilder();
        
        try
        {
            // Selects history rows whose deliveryDate is exactly 0; any other value, negative ones
            // included, is left out.
            results = qb.where().eq("deliveryDate", 0).query();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return results;
    }
    
    public List<NotificationHistory> getAllNotificationHistory()
    {
        List<NotificationHistory> notificationHistory = null;
        
        try
        {
            notificationHistory = getHelper().getNotificationHistoryDao().queryForAll();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered retrieving NotificationHistory list.");
            e.printStackTrace();
        }
        
        return notificationHistory;
    }
    
    /**
     * Uses >= 0, so notifications set for the quit day itself (0) are included, whereas the
     * last-activity, program-start and no-profile queries use > 0 and leave out 0.
     */
    public List<Notification> getNotificationsBasedOnQuitDay()
    {
        QueryBuilder<Notification, Integer> qb = null;
        List<Notification> results = null;
        
        
        try
        {
            qb = getHelper().getNotificationDao().queryBuilder();
            Where<Notification, Integer> wh = qb.where().ge("daysRelativeToQuitDate", 0);
            results = wh.query();
        }
        catch (SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered retrieving Notification list.");
            e.printStackTrace();
        }
        catch (java.sql.SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered retrieving Notification list.");
            e.printStackTrace();
        }
        
        return results;
    }
    
    public List<Notification> getNotificationsBasedOnLastUsed()
    {
        QueryBuilder<Notification, Integer> qb = null;
        List<Notification> results = null;

        qb = getHelper().getNotificationDao().queryBuilder();
        
        try
        {
            // Strictly greater than 0, so rows holding 0 in daysRelativeToLastActivity are
            // excluded.
            Where<Notification, Integer> wh = qb.where().gt("daysRelativeToLastActivity", 0);
            results = wh.query();
        }
        catch (java.sql.SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered retrieving Notification list.");
            e.printStackTrace();
        }
        
        return results;
    }
    
    public List<Notification> getNotificationsByActualDate()
    {
        QueryBuilder<Notification, Integer> qb = null;
        List<Notification> results = null;

        qb = getHelper().getNotificationDao().queryBuilder();
        
        try
        {
            Where<Notification, Integer> wh = qb.where().not().eq("ActualDate", "null");
            results = wh.query();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return results;
    }
    
    public List<Notification> getNotificationsBasedOnProgramStart()
    {
        QueryBuilder<Notification, Integer> qb = null;
        List<Notification> results = null;
        
        
        qb = getHelper().getNotificationDao().queryBuilder();
        
        try
        {
            Where<Notification, Integer> wh = qb.where().gt("DaysRelativeToProgramStart", 0);
            
            results = wh.query();
        }
        catch (java.sql.SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered retrieving Notification list.");
            e.printStackTrace();
        }
        
        return results;
    }
    
    public List<Notification> getNotificationsBasedOnNoProfile()
    {
        QueryBuilder<Notification, Integer> qb = null;
        List<Notification> results = null;
        
        qb = getHelper().getNotificationDao().queryBuilder();
        
        try
        {
            // Uses the column-name constant declared on Notification instead of a string literal;
            // > 0 leaves out rows holding 0.
            Where<Notification, Integer> wh = qb.where().gt(Notification.DRT_NO_PROFILE_SET_FIELD_NAME, 0);
            results = wh.query();
        }
        catch (java.sql.SQLException e)
        {
            Log.e(TAG, "ERROR: Problem encountered retrieving Notification list.");
            e.printStackTrace();
        }
        
        return results;
    }
    
    @SuppressWarnings("unused")
    public long getUnreadMessageCount()
    {
        QueryBuilder<Notification, Integer> qb = getHelper().getNotificationDao().queryBuilder();
        QueryBuilder<NotificationHistory, Integer> qbd = getHelper().getNotificationHistoryDao().queryBuilder();
        
        long count = 0;
        
        try
        {
            qbd.where().eq(NotificationHistory.STATUS_FIELD_NAME, 1).query();
            List<NotificationHistory> undelivered = qbd.query();
            qb.where().ne("OpenToScreen", "EMA").query();
            List<Notification> hiddenFromScreen = qb.query();
            qbd.join(qb);
            count = qbd.query().size();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return count;
    }
    
    public List<NotificationHistory> getNotificationHistoryIfDelivered()
    {
        QueryBuilder<Notification, Integer> qb = getHelper().getNotificationDao().queryBuilder();
        QueryBuilder<NotificationHistory, Integer> qbd = getHelper().getNotificationHistoryDao().queryBuilder();
        
        List<NotificationHistory> results = null;
        
        try
        {
            qbd.where().gt(NotificationHistory.DELIVERY_DATE_FIELD_NAME, 0).query();
            results = qbd.query();
            qb.where().ne("OpenToScreen", "EMA").query();
            List<Notification> hiddenFromScreen = qb.query();
            qbd.join(qb);
            results = qbd.query();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return results;
    }
    
    // --------------------------------------------------//
    //						Geofences						//
    //---------------------------------------------------//
    public List<GeoTag> getAllGeoTags()
    {
        List<GeoTag> geoTags = null;
        try
        {
            geoTags = getHelper().getGeoTagDao().queryForAll();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        return geoTags;
    }
    
    public void createGeoTag(GeoTag geoTag)
    {
        try
        {
            getHelper().getGeoTagDao().create(geoTag);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
    }
    
    
    
    // --------------------------------------------------//
    //						Recurring Notifications			//
    //---------------------------------------------------//
    
    public void createRecurringNotification(RecurringNotification notification)
    {
        
        try
        {
            getHelper().getRecurringNotificationDao().create(notification);
            
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
    }
    
    public void updateRecurringNotification(RecurringNotification notification)
    {
        try
        {
            getHelper().getRecurringNotificationDao().update(notification);
            
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
    }
    
    public void deleteRecurringNotification(RecurringNotification notification)
    {
        try
        {
            getHelper().getRecurringNotificationDao().delete(notification);
            
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
    }
    
    public List<RecurringNotification> getRecurringNotifications()
    {
        
        List<RecurringNotification> recurringNotifications = null;
        
        try
        {
            // Reads through the helper field directly, which is the same object getHelper returns.
            recurringNotifications = helper.getRecurringNotificationDao().queryForAll();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        return recurringNotifications;
    }
    
    public RecurringNotification getRecurringNotificationById(int recurringNotificationId)
    {
        RecurringNotification recurringNotification = null;
        
        try
        {
            // Primary-key lookup; null when no row has the id or the lookup throws.
            recurringNotification = helper.getRecurringNotificationDao().queryForId(recurringNotificationId);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        
        
        return recurringNotification;
    }
    
    /**
     * Splits recurring notifications on geoTag_id: rows with a geotag come here and rows without
     * one go to getRecurringTimedNotifications, so between them the two queries cover every row.
     */
    public List<RecurringNotification> getRecurringGeofenceNotifications()
    {
        
        QueryBuilder<RecurringNotification, Integer> qb = null;
        List<RecurringNotification> results = null;
        
        
        qb = getHelper().getRecurringNotificationDao().queryBuilder();
        
        try
        {
            Where<RecurringNotification, Integer> wh = qb.where().isNotNull("geoTag_id");
            results = wh.query();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return results;
    }
    
    public List<RecurringNotification> getRecurringTimedNotifications()
    {
        
        QueryBuilder<RecurringNotification, Integer> qb = null;
        List<RecurringNotification> results = null;
        
        
        qb = getHelper().getRecurringNotificationDao().queryBuilder();
        
        try
        {
            // Counterpart of getRecurringGeofenceNotifications: only rows whose geoTag_id is NULL.
            Where<RecurringNotification, Integer> wh = qb.where().isNull("geoTag_id");
            results = wh.query();
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
        
        return results;
    }
    
    
	// -----------------------------------------------//
	//						Tips						//
	//-----------------------------------------------//
	
	public void createTip(Tip tip){
	    
		// Inserts the tip through the helper field; a failure is printed and the method returns
		// normally.
		try
		{
			helper.getTipDao().create(tip);
			
		}
		catch (java.sql.SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	public void updateTip(Tip tip)
    {
        try
        {
            getHelper().getTipDao().update(tip);
        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Same insert as addNotification but without the error log line.
	 */
	public void createNotification(Notification notification){
	    
		try
		{
			helper.getNotificationDao().create(notification);
			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
    
}
