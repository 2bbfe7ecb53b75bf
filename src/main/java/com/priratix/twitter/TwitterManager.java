/*
 * Wraps twitter4j in a lazily created singleton that runs the OAuth login and posts tweets. Login
 * takes three steps in order: startAuthorization fetches a request token, showAuthDialog opens the
 * dialog at that token's authentication URL, and completeLogin trades the verifier from the
 * callback URI for an access token. That token is kept in the twitter_oauth preferences.
 * isLoggedIn checks the stored flag and rebuilds the shared client from the stored tokens, while
 * postStatus builds its own client from the same tokens.
 */
package com.priratix.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.priratix.PriratixApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import com.priratix.network.AnswerResultReceiver;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager {

    private static TwitterManager instance;
    /**
     * Static but assigned only in the private constructor, so it is set once getInstance has
     * created the instance.
     */
    private static SharedPreferences preferences;

    private Twitter twitter;
    private RequestToken requestToken;

    private TwitterManager() {
        preferences = PriratixApplication.getAppContext().getSharedPreferences("twitter_oauth", Activity.MODE_PRIVATE);
    }

    public static TwitterManager getInstance() {
        if(instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // restoreSession runs only when the flag is set, and as a side effect it replaces the
        // twitter field with a client built from the stored tokens.
        return preferences.getBoolean("isTwitterLogedIn", false) && restoreSession();
    }

    private boolean restoreSession() {

        try {
            String token = preferences.getString("oauth_token", "");
            String tokenSecret = preferences.getString("oauth_token_secret", "");
            AccessToken accessToken = new AccessToken(token, tokenSecret);

            // Create the twitter object
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
            twitter.setOAuthAccessToken(accessToken);

            // We got all the data
            return true;
        } catch (IllegalArgumentException e) {
            // When building the token or client throws IllegalArgumentException, all stored login
            // entries are removed and later checks stop at the flag.
            clearSession();
            return false;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public long completeLogin(Uri uri) {
        long result = 0;
        // Needs startAuthorization to have run on this instance, no stored login and the callback
        // URI. Otherwise, or with no verifier or a failed exchange, it returns 0; on success it
        // returns the Twitter user id.
        if(!isLoggedIn() &&
           twitter != null &&
           requestToken != null &&
           uri != null &&
           uri.toString().startsWith("oauth://twitterPost")) {

            String verifier = uri.getQueryParameter("oauth_verifier");
            if(verifier != null) {
                try {
                    // This exchange makes a network request, so it must run off the main thread.
                    AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("oauth_token", accessToken.getToken());
                    editor.putString("oauth_token_secret", accessToken.getTokenSecret());
                    // The flag is written with the tokens, so isLoggedIn only succeeds once both
                    // are present; apply updates the in-memory preferences at once and writes to
                    // disk in the background.
                    editor.putBoolean("isTwitterLogedIn", true);
                    result = accessToken.getUserId();
                    editor.putLong("PREF_KEY_TWITTER_USER_ID", result);
                    editor.apply();
                } catch (TwitterException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public void startAuthorization() throws IllegalStateException, TwitterException {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");

        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        twitter = factory.getInstance();

        // Makes a network request; the callback URL must match the prefix that TwitterAuthDialog
        // and completeLogin check.
        requestToken = twitter.getOAuthRequestToken("oauth://twitterPost");
    }

    public void showAuthDialog(Activity activity, AnswerResultReceiver receiver) throws ActivityNotFoundException {
        // requestToken is null until startAuthorization succeeds, so calling this first throws
        // NullPointerException.
        new TwitterAuthDialog(activity, receiver, requestToken.getAuthenticationURL()).show();
    }

    public long postStatus(String status) throws TwitterException {
        return postStatus(status, null);
    }

    public long postStatus(String status, File photo) throws TwitterException {
        long result = 0;
        // Returns 0 without any network call when not logged in or when the status is null or
        // empty; otherwise it returns the id of the new tweet.
        if(isLoggedIn() && !TextUtils.isEmpty(status)) {

            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
            builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");

            String token = preferences.getString("oauth_token", "");
            String tokenSecret = preferences.getString("oauth_token_secret", "");
            AccessToken accessToken = new AccessToken(token, tokenSecret);

            Configuration configuration = builder.build();
            Twitter twitter = new TwitterFactory(configuration).getInstance(accessToken);

            StatusUpdate update = new StatusUpdate(status);
            // A null photo posts text only.
            if(photo != null) {
                update.setMedia(photo);
            }
            result = twitter.updateStatus(update).getId();
        }
        return result;
    }

    @SuppressLint("CommitPrefEdits")
    private void clearSession() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("oauth_token");
        editor.remove("oauth_token_secret");
        editor.remove("isTwitterLogedIn");
        editor.remove("PREF_KEY_TWITTER_USER_ID");
        editor.apply();
    }

    public Bundle parseUrlParams(String url) {
        // java.net.URL rejects schemes it has no handler for, so fbconnect is rewritten to http
        // first; any URL it still rejects yields an empty Bundle.
        String betterUrl = url.replace("fbconnect", "http");

        try {
            URL u = new URL(betterUrl);
            Bundle params = parseQuery(u.getQuery());
            // Fragment parameters are added after query ones, so on a shared key the fragment
            // wins: ?a=1#a=2 gives a="2".
            params.putAll(parseQuery(u.getRef()));
            return params;
        } catch (MalformedURLException e) {
            return new Bundle();
        }
    }

    private Bundle parseQuery(String query) {
        Bundle bundle = new Bundle();

        if (query != null) {
            String array[] = query.split("&");

            for (String parameter : array) {
                // Split on every '=', so a=b=c keeps only b as the value; a repeated key keeps its
                // last value.
                String keyValuePair[] = parameter.split("=");
                // A parameter without an equals sign, or an empty query, gives an empty value.
                bundle.putString(URLDecoder.decode(keyValuePair[0]), keyValuePair.length > 1 ? URLDecoder.decode(keyValuePair[1]) : "");
            }
        }

        return bundle;
    }

}
