/*
 * Holds a trial subscription's start and end times in epoch milliseconds, its status string, when
 * it was last updated, and whether the status has just changed. The factories decide the update
 * time: a database record keeps its stored time, while response data and the expired variant use
 * the current clock. Status checks compare exact strings, so any other status counts as neither
 * trial nor expired.
 */
package com.norvatra.spike.app.models;

import java.util.Date;

public class Subscription {

    private static final String SUBSCRIPTION_STATUS_TRIAL = "trialing";
    private static final String SUBSCRIPTION_STATUS_TRIAL_EXPIRED = "trial_expired";
    /**
     * 86,400,000 is small enough for int arithmetic, so the product does not overflow before
     * widening to long.
     */
    private static final long MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

    private long trialStartDate;
    private long trialEndDate;
    private String status;
    private long lastUpdateTime;
    private boolean isStatusChanged;

    private Subscription(long trialStartDate, long trialEndDate, String status, long lastUpdateTime, boolean isStatusChanged) {
        this.trialStartDate = trialStartDate;
        this.trialEndDate = trialEndDate;
        this.status = status;
        this.lastUpdateTime = lastUpdateTime;
        this.isStatusChanged = isStatusChanged;
    }

    public static Subscription createFromDatabaseRecord(long trialStartDate, long trialEndDate, String status,
                                                       long lastUpdateTime) {
        return new Subscription(trialStartDate, trialEndDate, status, lastUpdateTime, false);
    }

    public static Subscription createFromResponseData(long trialStartDate, long trialEndDate, String status) {
        return new Subscription(trialStartDate, trialEndDate, status, System.currentTimeMillis(), false);
    }

    /**
     * The change flag is true only when the current subscription was not already expired, so
     * expiring an already expired subscription reports no change.
     */
    public static Subscription createTrialExpiredSubscription(Subscription currentSubscription) {
        return new Subscription(currentSubscription.getTrialStartDate(), currentSubscription.getTrialEndDate(),
                SUBSCRIPTION_STATUS_TRIAL_EXPIRED, System.currentTimeMillis(), !currentSubscription.isTrialExpired());
    }

    public long getTrialStartDate() {
        return trialStartDate;
    }

    public void setTrialStartDate(long trialStartDate) {
        this.trialStartDate = trialStartDate;
    }

    public long getTrialEndDate() {
        return trialEndDate;
    }

    public void setTrialEndDate(long trialEndDate) {
        this.trialEndDate = trialEndDate;
    }

    public int getTrialDaysLeft() {
        // Integer division truncates toward zero: 1.5 days left gives 1, anything under one day
        // gives 0, and the result turns negative only once the end is a full day past.
        return (int) ((trialEndDate - System.currentTimeMillis()) / MILLIS_IN_DAY);
    }

    public String getStatus() {
        return status;
    }

    public boolean isTrial() {
        return SUBSCRIPTION_STATUS_TRIAL.equals(status);
    }

    public boolean isTrialExpired() {
        return SUBSCRIPTION_STATUS_TRIAL_EXPIRED.equals(status);
    }

    /**
     * True for the two trial statuses; any other status, including null, gives false.
     */
    public boolean trialWasActivated() {
        return isTrial() || isTrialExpired();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isStatusChanged() {
        return isStatusChanged;
    }

    public void setStatusChanged(boolean isStatusChanged) {
        this.isStatusChanged = isStatusChanged;
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "trialStartDate=" + new Date(trialStartDate).toString() +
                ", trialEndDate=" + new Date(trialEndDate).toString() +
                ", status='" + status + '\'' +
                ", lastUpdateTime=" + new Date(lastUpdateTime).toString() +
                ", isStatusChanged=" + isStatusChanged +
                '}';
    }
}
