/*
 * Holds the settings of one redial job: the number to dial, the redial interval, the per-round
 * timeout, a code for what triggered it and a flag for whether the job is running. Callers fill
 * the fields one by one through setters, and cancelMission returns every field to its idle value.
 */
package com.quanezo.redial;

public class CReDialTask {
    private String mstrNumber;
    private int miRedialInterval;
    private int miEachRoundTimeout;

    private int miTriggerFromWhere;
    private boolean mbDuringMission = false;
    public void setTriggerredBy(int iBy) {
        miTriggerFromWhere = iBy;
    }
    public int getTriggerredBy() {
        return miTriggerFromWhere;
    }

    public void setDuringMission() {
        mbDuringMission = true;
    }
    public boolean getDuringMission() {
        return mbDuringMission;
    }
    public void cancelMission() {

        mstrNumber = "";
        miRedialInterval = 0;
        miEachRoundTimeout = 0;

        miTriggerFromWhere = PublicParam.NOTYETTRIGERRED;
        mbDuringMission = false;
    }
    /**
     * Only the trigger is set here. The other fields keep Java defaults, so the number is null
     * until setNumber is called, unlike the empty string left by cancelMission.
     */
    public CReDialTask() {
        miTriggerFromWhere = PublicParam.NOTYETTRIGERRED;
    }
    public void setNumber(String strNumber) {
        mstrNumber = strNumber;
    }
    public String getNumber() {
        return mstrNumber;
    }

    public void setRedialInterval(int iInterval) {
        miRedialInterval = iInterval;
    }
    public int getRedialInterval() {
        return miRedialInterval;
    }

    public void setEachRoundTimeout(int iTimeout) {
        miEachRoundTimeout = iTimeout;
    }
    public int getEachRoundTimeout() { return miEachRoundTimeout; }
}
