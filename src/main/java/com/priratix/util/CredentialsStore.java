package com.priratix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.auth0.android.result.Credentials;

/**
 * Keeps the Auth0 credentials handed over by the login in their own preferences file, so the API
 * client can send their access token with every request.
 */
public class CredentialsStore {

    private static final String PREFERENCES_NAME = "auth0_credentials";
    private static final String ACCESS_TOKEN_KEY = "access_token";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";

    public static void saveCredentials(Context context, Credentials credentials) {
        preferences(context).edit()
                .putString(ACCESS_TOKEN_KEY, credentials.getAccessToken())
                .putString(REFRESH_TOKEN_KEY, credentials.getRefreshToken())
                .apply();
    }

    /**
     * Returns null when none are stored.
     */
    public static Credentials getCredentials(Context context) {
        SharedPreferences preferences = preferences(context);
        if (!preferences.contains(ACCESS_TOKEN_KEY)) {
            return null;
        }
        return new Credentials(preferences.getString(ACCESS_TOKEN_KEY, null), preferences.getString(REFRESH_TOKEN_KEY, null));
    }

    public static void clearCredentials(Context context) {
        preferences(context).edit().clear().apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
