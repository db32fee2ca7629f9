/*
 * Persists the user's quit profile as an ORMLite row: name and age, smoking habits, cost per pack,
 * plan and quit timestamps, and a notification preference. Triggers, reasons, time triggers and
 * rewards live in their own tables. They are reached through lazy foreign collections that ORMLite
 * builds when a Profile is loaded through its DAO, so on a Profile made with new they stay null
 * until set. Equality and hashing depend on the id alone.
 */
package com.galnevio.quitstart.dal.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.math.BigDecimal;
import java.util.Arrays;

public class Profile {

    /**
     * ORMLite stores an enum field by constant name by default, so renaming a constant breaks the
     * match with rows already saved under the old name; the description is display text only.
     */
    public enum NotificationFrequency {
        INSTANT("Whenever applicable"),
        TWICE_A_DAY("Twice a day"),
        DAILY("Daily"),
        TWICE_A_WEEK("Twice a week"),
        WEEKLY("Weekly"),
        NEVER ("Never");

        private String description;

        NotificationFrequency(String des) {this.description = des;}

        public String getDescription() {
            return description;
        }
    }

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private int age;

    @DatabaseField
    private int numberOfCigsPerDay;

    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] profileImage;

    /**
     * Timestamps are plain longs; no unit or time zone is fixed in this class.
     */
    @DatabaseField
    private long planStartDate;

    /**
     * Starts at zero rather than null so a fresh profile has a usable price; setPricePerPack can
     * still store null.
     */
    @DatabaseField
    private BigDecimal pricePerPack = BigDecimal.ZERO;

    @DatabaseField
    private long quitDate;

    @DatabaseField
    private NotificationFrequency notificationFrequency;

    /**
     * eager = false: the child table is read through the DAO when the collection is iterated, not
     * when the profile loads.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Trigger> triggers;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<ReasonToQuit> reasonsToQuit;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<TimeTrigger> timeTriggers;

    @ForeignCollectionField(eager = false)
    private ForeignCollection<Reward> rewards;

    /** Getters and Setters */

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getNumberOfCigsPerDay() {
        return numberOfCigsPerDay;
    }

    public void setNumberOfCigsPerDay(int numberOfCigsPerDay) {
        this.numberOfCigsPerDay = numberOfCigsPerDay;
    }

    public long getPlanStartDate() {
        return planStartDate;
    }

    public void setPlanStartDate(long planStartDate) {
        this.planStartDate = planStartDate;
    }

    public BigDecimal getPricePerPack() {
        return pricePerPack;
    }

    public void setPricePerPack(BigDecimal pricePerPack) {
        this.pricePerPack = pricePerPack;
    }

    public long getQuitDate() {
        return quitDate;
    }

    public void setQuitDate(long quitDate) {
        this.quitDate = quitDate;
    }

    public NotificationFrequency getNotificationFrequency() {
        return notificationFrequency;
    }

    public void setNotificationFrequency(NotificationFrequency notificationFrequency) {
        this.notificationFrequency = notificationFrequency;
    }

    public ForeignCollection<Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(ForeignCollection<Trigger> triggers) {
        this.triggers = triggers;
    }

    public ForeignCollection<ReasonToQuit> getReasonsToQuit() {
        return reasonsToQuit;
    }

    public void setReasonsToQuit(ForeignCollection<ReasonToQuit> reasonsToQuit) {
        this.reasonsToQuit = reasonsToQuit;
    }

    public ForeignCollection<TimeTrigger> getTimeTriggers() {
        return timeTriggers;
    }

    public void setTimeTriggers(ForeignCollection<TimeTrigger> timeTriggers) {
        this.timeTriggers = timeTriggers;
    }

    public ForeignCollection<Reward> getRewards() {
        return rewards;
    }

    public void setRewards(ForeignCollection<Reward> rewards) {
        this.rewards = rewards;
    }

    /**
     * Maps to the profileImage column; the accessor names differ from the field name.
     */
    public byte[] getProfilePicture() {
        return profileImage;
    }

    public void setProfilePicture(byte[] profilePicture) {
        this.profileImage = profilePicture;
    }

    /** Overrides */

    @Override
    public boolean equals(Object o) {
        // Two profiles are equal when their ids match, whatever their other fields, so two unsaved
        // profiles that both have id 0 count as equal.
        return o instanceof Profile && getId()==((Profile) o).getId();
    }

    @Override
    public int hashCode() {
        // Returns the id so that hashing agrees with equals.
        return getId();
    }

    @Override
    public String toString() {
        // The image prints as its full list of byte values, which can be long for a real picture.
        return "Profile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", age=" + age +
                ", numberOfCigsPerDay=" + numberOfCigsPerDay +
                ", profileImage=" + Arrays.toString(profileImage) +
                ", planStartDate=" + planStartDate +
                ", pricePerPack=" + pricePerPack +
                ", quitDate=" + quitDate +
                ", notificationFrequency=" + notificationFrequency +
                ", triggers=" + triggers +
                ", reasonsToQuit=" + reasonsToQuit +
                ", timeTriggers=" + timeTriggers +
                ", rewards=" + rewards +
                '}';
    }
}
