/*
 * Reads and writes fields on Parse's current user through static methods, so callers never handle
 * ParseUser directly. Each accessor fetches the current user anew on every call through
 * getCurrentUser, so results follow whichever user is signed in at that moment. With no user,
 * string, date and list getters return null, numeric ones 0 and booleans false, while writes are
 * logged and dropped. The key constants name the columns on the user object, and the formatting
 * helpers turn dollar amounts into display strings from string resources.
 */
package com.priratix.model;

import android.content.Context;

import com.parse.ParseUser;
import com.priratix.BaseApplication;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * All "user" calls the app makes are channeled through this class so that all calls to
 * ParseUser are encapsulated in one class.
 */
public class ParseUserProxy {

    /**
     * Public keys may be used outside this class; the private ones are reachable only through the
     * accessors below.
     */
    public static final String TAGS = "tags";
    public static final String ZIP_CODE = "zip";
    public static final String BIRTH_DATE = "birthDate";
    public static final String EDUCATION = "education";
    public static final String GENDER = "gender";
    public static final String AUTH0_USERID = "auth0_userId";
    public static final String EMAIL = "email";
    public static final String LAST_NAME = "lastName";
    public static final String FIRST_NAME = "firstName";
    private static final String REFERRAL_BONUS_EARNED = "referralBonusEarned";
    private static final String PAYPAL_EMAIL = "payPalEmail";
    private static final String REFERRAL_CODE = "referralCode";
    public static final String MARITIAL_STATUS = "marital";
    public static final String KIDS = "kids";
    public static final String EMPLOYMENT = "employment";
    public static final String ANNUAL_INCOME = "currentAnnualIncome";
    public static final String EBT_PARTICIPANT = "EBTParticipant";
    public static final String LAST_EMPLOYER = "lastEmployer";
    public static final String NUM_ACCEPTED = "numAccepted";
    private static final String WITHDRAW_AMOUNT = "withdrawAmount";
    private static final String REWARDS_BALANCE = "rewardsBalance";
    private static final String REWARDS_EARNED = "rewardsEarned";
    private static final String REWARDS_PENDING = "rewardsPending";
    private static ParseUser parseUser;

    public static void loadCachedUser() {

    }

    public static void saveUserToCache() {
        if (parseUser != null) {

        }
        else {

        }
    }

    public static String getAuth0UserId() {
        return getString(AUTH0_USERID);
    }

    public static String getFirstName() {
        return getString(FIRST_NAME);
    }

    public static String getLastName() {
        return getString(LAST_NAME);
    }

    public static String getEmail() {
        return getString(EMAIL);
    }

    public static String getZipCode() {
        return getString(ZIP_CODE);
    }

    public static String getGender() {
        return getString(GENDER);
    }

    public static boolean isPriratixEmailVerified() {
        // Read by a literal key rather than a constant; false when no user is signed in or the
        // flag is unset.
        return getBoolean("priratixEmailVerified");
    }

    public static boolean isGenderMale() {
        String gender = getGender();
        // Compared case-insensitively, so "Male" and "MALE" both match; a missing gender gives
        // false.
        return gender != null && gender.toLowerCase().equals("male");
    }

    public static List<String> getTags() {
        List<String> tags = null;
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            // This can still be null when the user has no tags list, so callers must check for
            // null either way.
            tags = parseUser.getList(TAGS);
        }
        return tags;
    }

    public static String getEducation() {
        return getString(EDUCATION);
    }

    public static Date getBirthDate() {
        Date date = null;
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            date = parseUser.getDate(BIRTH_DATE);
        }
        return date;
    }

    /**
     * Returns whole years, or 0 when no birth date is stored. The year difference is reduced by
     * one until this year's birthday is reached: for someone born on the 15th of a month and
     * checked on the 10th of that month, a difference of 30 gives 29. Both calendars use the
     * device's default time zone.
     */
    public static int getAge() {
        int age = 0;
        Date birthdate = getBirthDate();
        if(birthdate != null ) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(birthdate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH); // 0: Jan, 1: Feb, ...
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            Calendar now = Calendar.getInstance();
            age = now.get(Calendar.YEAR) - year;

            if(now.get(Calendar.MONTH) < month) {
                age--;
            } else if (now.get(Calendar.MONTH) == month) {
                if(now.get(Calendar.DAY_OF_MONTH) < day) {
                    age--;
                }
            }
        }
        return age;
    }

    public static String getMartialStatus() {
	return getString(MARITIAL_STATUS);
    }

    public static String getKids() {
	return getString(KIDS);
    }

    public static String getEmployment() {
	return getString(EMPLOYMENT);
    }

    public static String getAnnualIncome() {
	return getString(ANNUAL_INCOME);
    }

    public static String getEbtParticipant() {
	return getString(EBT_PARTICIPANT);
    }

    public static String getLastEmployer() {
	return getString(LAST_EMPLOYER);
    }

    public static int getNumAccepted() {
        return getInt(NUM_ACCEPTED);
    }

    public static double getWithdrawAmount() {
        return getDouble(WITHDRAW_AMOUNT);
    }

    /**
     * Changes only the in-memory current user through put; this method does not save it to the
     * server.
     */
    public static void setWithdrawAmount(double value) {
        put(WITHDRAW_AMOUNT, value);
    }

    public static double getRewardsBalance() {
        return getDouble(REWARDS_BALANCE);
    }

    public static double getRewardsEarned() {
        return getDouble(REWARDS_EARNED);
    }

    public static double getRewardsPending() {
        return getDouble(REWARDS_PENDING);
    }

    /**
     * Each part falls back to 0 when missing, so with no user the sum is 0.
     */
    public static double getRewardsBalancePlusPending() {
        return getRewardsBalance() + getRewardsPending();
    }

    /**
     * Always formats as virtual currency; there is no USD branch here.
     */
    public static String getAutoFormattedCurrency(double amount, boolean showSuffix) {
        return getFormattedCurrencyAsVirtualCurrency(amount, showSuffix);
    }

    public static String getFormattedCurrencyAsUSD(double amount) {
        Context appContext = BaseApplication.getAppContext();
        // The amount is the format argument of the usd_formatter resource, which decides rounding
        // and symbol.
        return appContext.getString(R.string.usd_formatter, amount);
    }

    public static String getFormattedCurrencyAsVirtualCurrency(double amount, boolean showSuffix) {
        Context appContext = BaseApplication.getAppContext();

        // virtual currency units per USD
        double adjustedAmount = amount * 1000.0;

        // The labelled resource is used only when showSuffix is true.
        int stringResource = showSuffix ?
                R.string.virtual_currency_formatter_with_label :
                R.string.virtual_currency_formatter;

        return appContext.getString(stringResource, adjustedAmount);
    }

    public static double getReferralBonusEarned() {
        return getDouble(REFERRAL_BONUS_EARNED);
    }

    public static String getPaypalEmail() {
    	return getString(PAYPAL_EMAIL);
    }

    public static String getReferralCode() {
        return getString(REFERRAL_CODE);
    }

    //******** Logic **********/

    public static boolean isUserLoggedIn() {
        // Only checks that Parse returns a current user.
        ParseUser parseUser = getCurrentUser();
        return parseUser != null;
    }

    //************* ParseUser Proxy methods **************/

    /**
     * Stores the value on the current user; a null value is stored as JSONObject.NULL.
     */
    private static void put(String theKey, Object value) {
        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            if (value == null) {
                parseUser.put(theKey, JSONObject.NULL);
            } else {
                parseUser.put(theKey, value);
            }
        } else {
            // With no user the value is lost; only a debug log records it.
            Logger.d("Unable to save key-value pair to null parse user.");
        }
    }

    private static String getString(String key) {
        String value = null;

        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            value = parseUser.getString(key);
        }

        return value;
    }

    /**
     * Parse also returns 0 for a missing numeric key, so an absent user and an absent column read
     * the same.
     */
    private static double getDouble(String key) {
        double value = 0.0;

        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            value = parseUser.getDouble(key);
        }

        return value;
    }

    private static int getInt(String key) {
        int value = 0;

        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            value = parseUser.getInt(key);
        }

        return value;
    }

    private static boolean getBoolean(String key) {
        boolean value = false;

        ParseUser parseUser = getCurrentUser();
        if (parseUser != null) {
            value = parseUser.getBoolean(key);
        }

        return value;
    }

    /**
     * Every accessor goes through here, so a change in how the user is obtained needs editing in
     * one place only.
     */
    private static ParseUser getCurrentUser() {
        return ParseUser.getCurrentUser();
    }
}
