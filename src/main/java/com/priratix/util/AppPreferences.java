/*
 * Keeps the app's flags and counters in the default SharedPreferences through one lazily created
 * shared instance. Each setter writes a single key and calls apply(), which updates the in-memory
 * values at once and persists them in the background. Each getter reads its key with a fixed
 * default: false for the flags, 0 for the counters and true for location tracking. Per-task
 * timestamps are stored under keys built from a prefix plus the task id. resetAll writes the fixed
 * keys back to those defaults and leaves the per-task dates in place.
 */
package com.priratix.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priratix.PriratixApplication;

import java.util.Date;

/**
 * Stores app settings.
 */
public class AppPreferences {

    private static final String SHARED_PREFERNCES_IS_ACCEPT_PUSH_CAME_KEY = "SHARED_PREFERNCES_IS_ACCEPT_PUSH_CAME_KEY";

    private static final String SHARED_PREFERNCES_IS_REJECT_PUSH_CAME_KEY = "SHARED_PREFERNCES_IS_REJECT_PUSH_CAME_KEY";

    private static final String SHARED_PREFERNCES_AUTHORIZE_KEY = "SHARED_PREFERNCES_AUTHORIZE_KEY";

    private static final String SHARED_PREFERNCES_MY_TASK_NOTIFICATION_KEY = "SHARED_PREFERNCES_MY_TASK_NOTIFICATION_KEY";

    private static final String SHARED_PREFERNCES_WITHDRAW_REWARDS_AUTHORIZE_KEY = "SHARED_PREFERNCES_WITHDRAW_REWARDS_AUTHORIZE_KEY";

    private static final String SHARED_PREFERNCES_ACCOUNT_AUTHORIZE_KEY = "SHARED_PREFERNCES_ACCOUNT_AUTHORIZE_KEY";

    private static final String SHARED_PREFERENCES_LOCATION_TRACKING_ENABLED = "SHARED_PREFERENCES_LOCATION_TRACKING_ENABLED";
    // Prefix for per-task date keys.
    private static final String SHARED_PREFERENCES_TASK_PREFIX = "task_";

    /**
     * Obtained once in the constructor and shared by every getter and setter.
     */
    private SharedPreferences prefs;

    private AppPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(PriratixApplication.getAppContext());
    }

    private static AppPreferences instance;

    /**
     * The first call builds the instance and reads the application context at that moment, so the
     * context must already be available. Later calls return the same object.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    @SuppressLint("CommitPrefEdits")
    public void setAcceptPushCame(boolean isPushCame){
        prefs.edit().putBoolean(SHARED_PREFERNCES_IS_ACCEPT_PUSH_CAME_KEY, isPushCame).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public void setRejectPushCame(boolean isPushCame){
        prefs.edit().putBoolean(SHARED_PREFERNCES_IS_REJECT_PUSH_CAME_KEY, isPushCame).apply();
    }

    public boolean isRejectPushCame(){
        return prefs.getBoolean(SHARED_PREFERNCES_IS_REJECT_PUSH_CAME_KEY, false);
    }

    @SuppressLint("CommitPrefEdits")
    public void setAuthorize(boolean value){
        prefs.edit().putBoolean(SHARED_PREFERNCES_AUTHORIZE_KEY, value).apply();
    }

    public boolean isAuthorized(){
        return prefs.getBoolean(SHARED_PREFERNCES_AUTHORIZE_KEY, false);
    }

    @SuppressLint("CommitPrefEdits")
    public void setMyTaskNotification(int answersCount){
        prefs.edit().putInt(SHARED_PREFERNCES_MY_TASK_NOTIFICATION_KEY, answersCount).apply();
    }

    public int getMyTaskNotification(){
        return prefs.getInt(SHARED_PREFERNCES_MY_TASK_NOTIFICATION_KEY, 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void setWithdrawRewardsAuthorize(int type){
        prefs.edit().putInt(SHARED_PREFERNCES_WITHDRAW_REWARDS_AUTHORIZE_KEY, type).apply();
    }

    public int getWithdrawRewardsAuthorize(){
        return prefs.getInt(SHARED_PREFERNCES_WITHDRAW_REWARDS_AUTHORIZE_KEY, 0);
    }

    @SuppressLint("CommitPrefEdits")
    public void setAccountAuthorize(int type){
        prefs.edit().putInt(SHARED_PREFERNCES_ACCOUNT_AUTHORIZE_KEY, type).apply();
    }

    public int getAccountAuthorize(){
        return prefs.getInt(SHARED_PREFERNCES_ACCOUNT_AUTHORIZE_KEY, 0);
    }

    public boolean isLocationTrackingEnabled(){
        // The default is true, so tracking counts as enabled until it is turned off. resetAll
        // restores true as well.
        return prefs.getBoolean(SHARED_PREFERENCES_LOCATION_TRACKING_ENABLED, true);
    }

    @SuppressLint("CommitPrefEdits")
    public void setLocationTrackingEnabled(boolean value){
        prefs.edit().putBoolean(SHARED_PREFERENCES_LOCATION_TRACKING_ENABLED, value).apply();
    }

    public Date getTaskDate(String id) {
        // The key is the prefix plus the id, so id "42" reads "task_42". An unset key yields 0,
        // which gives a Date at time zero of the epoch, a value callers can treat as "never
        // stored".
        long l = prefs.getLong(SHARED_PREFERENCES_TASK_PREFIX + id, 0);
        return new Date(l);
    }

    @SuppressLint("CommitPrefEdits")
    public void setTaskDate(String id, Date date){
        // The date must be non-null because getTime() is called on it. It is stored as epoch
        // milliseconds, so getTaskDate returns it unchanged to the millisecond.
        prefs.edit().putLong(SHARED_PREFERENCES_TASK_PREFIX + id, date.getTime()).apply();
    }

    /**
     * Resets all stored values to defaults.
     */
    public void resetAll() {
        // These values match the getters' defaults. Keys beginning with "task_" are not touched
        // here.
        setAuthorize(false);
        setAcceptPushCame(false);
        setRejectPushCame(false);
        setAccountAuthorize(0);
        setWithdrawRewardsAuthorize(0);
        setMyTaskNotification(0);
        setLocationTrackingEnabled(true);
    }
}
