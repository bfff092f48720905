/*
 * Holds one SUBSCRIPTION_RECORD row: the trial start and end, a status text and a last-update
 * value. The three long fields are primitives, status is the only field that may be null, and no
 * field identifies the row.
 */
package com.norvatra.spike.app.dao;

/**
 * Entity mapped to table "SUBSCRIPTION_RECORD" (no primary key): the last known subscription.
 */
public class SubscriptionRecord {

    private long trialStartDate;
    private long trialEndDate;
    private String status;
    private long lastUpdateTimestamp;

    public SubscriptionRecord(long trialStartDate, long trialEndDate, String status, long lastUpdateTimestamp) {
        this.trialStartDate = trialStartDate;
        this.trialEndDate = trialEndDate;
        this.status = status;
        this.lastUpdateTimestamp = lastUpdateTimestamp;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }
}
