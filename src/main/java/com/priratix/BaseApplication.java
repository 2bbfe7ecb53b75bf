package com.priratix;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.network.PriratixApiClient;
import com.priratix.rewardabletv.R;
import com.priratix.util.ActivityHelper;

/**
 * Application base: holds the single instance and the app-wide static helpers. PriratixApplication
 * (the manifest's application) adds the services this app starts.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityHelper());
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Sets up the app's utilities; LaunchActivity calls it once at start.
     */
    public static void initUtils() {
        PriratixApiClient.sendDeviceReports();
    }

    /**
     * Logs the current user out and tells the listener how it went. A successful logout is
     * announced with LOGIN_STATUS_CHANGED, as a login is.
     */
    public static void logOut(final TaskSubmitCallback listener) {
        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    listener.onError(e.getMessage(), e.getCode());
                    return;
                }
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("com.priratix.LOGIN_STATUS_CHANGED"));
                listener.onSuccess();
            }
        });
    }

    /**
     * True while at least one activity of the app is started.
     */
    public static boolean isAppInForeground() {
        return ActivityHelper.getStartedCount() > 0;
    }

    /**
     * True when a network is connected or connecting.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True when a network is connected and can pass data.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                || getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }

    /**
     * True for the location-task edition (phones and tablets); the TV edition has no location
     * tasks.
     */
    public boolean isPriratix() {
        return !isTelevision();
    }

    public String getVirtualCurrencyName() {
        return getString(R.string.virtual_currency_name);
    }
}
