/*
 * Shows a RhythmOne display banner in a given LinearLayout and reports its lifecycle to a
 * BannerAdCallback. init creates a fresh RhythmOneAd on the weakly held activity and subscribes
 * one listener to each event type. It then builds the request parameters from the app id, fixed
 * banner settings, user targeting and last known location, and sends the first request. requestAd
 * is gated by an in-flight flag and the backoff strategy, and the listener clears that flag on
 * AdLoaded or AdError and reports the outcome to backoff and callback. isAdAvailable retries while
 * nothing is loaded, showAd starts the ad and attaches its view once, and destroy stops the ad and
 * drops the ad and activity references.
 */
package com.priratix.offerwall.banner;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.priratix.ads.BannerAdCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.AdLogUtils;
import com.priratix.util.LocationProvider;
import com.rhythmone.ad.sdk.RhythmEvent;
import com.rhythmone.ad.sdk.RhythmEventListener;
import com.rhythmone.ad.sdk.RhythmOneAd;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Banner wrapper around RhythmOneAd. Targeting and location are read into adParams once per
 * init, so later requests reuse those values.
 */
public class RhythmOneBannerWrapper implements BannerWrapper {

    private WeakReference<Activity> activityRef;
    private LinearLayout bannerLayout;
    private RhythmOneAd ad;
    private HashMap<String, String> adParams;
    private final String appId;
    /**
     * Written by the event listener and read by isAdAvailable; true from AdLoaded until showAd or
     * AdError.
     */
    private volatile boolean adAvailable = false;
    private BackoffStrategyInterface backoff;
    private BannerAdCallback callback;
    /**
     * Set by requestAd and cleared only by init, AdLoaded and AdError, so other events leave a
     * pending request blocking new ones.
     */
    private boolean requestInFlight = false;
    private final DisplayMetrics displayMetrics;
    private long lastShownTime = 0L;
    /**
     * Shared by all instances; formats as month, day, four-digit year, so 7 March 1990 becomes
     * 03071990.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMddyyyy");
    final Handler handler = new Handler();

    public RhythmOneBannerWrapper(Activity activity, LinearLayout layout, BackoffStrategyInterface backoff, BannerAdCallback callback){
        Logger.d(getLogTag() + " - Creating RhythmOneBannerWrapper");

        activityRef = new WeakReference<>(activity);
        bannerLayout = layout;
        // activity is dereferenced before the null checks below, so a null activity throws
        // NullPointerException instead of IllegalArgumentException.
        displayMetrics = activity.getResources().getDisplayMetrics();

        this.backoff = backoff;
        this.callback = callback;

        if (this.callback == null) {
            throw new IllegalArgumentException("BannerAdCallback must not be null");
        }

        if (this.backoff == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (layout == null) {
            throw new IllegalArgumentException("layout must not be null");
        }
        // Read once here; every adParams map built by init carries this id.
        appId = activity.getString(R.string.rhythmone_appid);
        Logger.d(getLogTag() + " - appId: " + appId);
    }

    @Override
    public void init() {
        Logger.d(getLogTag() + " - init");

        // Resets backoff and both flags and replaces ad with a new view, so each init starts from
        // a clean request state; ad must exist before requestAd, which uses it without a null
        // check.
        backoff.init();
        adAvailable = false;
        requestInFlight = false;
        ad = new RhythmOneAd(activityRef.get());
        addEventListeners();
        buildParams();
        requestAd();
    }

    private void addEventListeners() {
        // One shared listener is registered for each event type, and onEvent tells them apart by
        // the event passed in.
        ad.addRhythmEventListener(RhythmEvent.AdLoaded, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdStarted, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdError, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdSkippableStateReturn, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdStopped, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdImpression, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdUserClose, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdClickThru, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdExpanded, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdUnExpanded, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdClosed, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdOpenedLandingPage, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdClosedLandingPage, eventListener);
        ad.addRhythmEventListener(RhythmEvent.AdOpenedExternalApp, eventListener);
    }

    private RhythmEventListener eventListener = new RhythmEventListener() {
        @Override
        public void onEvent(RhythmEvent raEvent, HashMap<String, String> map) {
            // Only AdLoaded, AdError and AdClickThru change state or reach the callback; every
            // other event is only logged.
            switch (raEvent) {
                case AdLoaded:
                    Logger.d(getLogTag() + " - AdLoaded, map -> " + AdLogUtils.formatMap(map));
                    adAvailable = true;
                    requestInFlight = false;
                    backoff.requestSucceeded();
                    callback.onAdLoaded(getNetworkName());
                    break;
                case AdStarted:
                    Logger.d(getLogTag() + " - AdStarted, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdError:

                    Logger.d(getLogTag() + " - AdError, map -> " + AdLogUtils.formatMap(map));
                    // Backoff and callback hear of the failure first, then both flags clear, so
                    // the next isAdAvailable poll may retry if backoff allows.
                    backoff.requestFailed();
                    callback.onAdFailed(getNetworkName());

                    adAvailable = false;
                    requestInFlight = false;

                    // The containsKey guard keeps a missing key out of the String switch, which
                    // throws NullPointerException on null.
                    if (map.containsKey("errorCode")) {
                        // known error codes need no extra handling
                        switch (map.get("errorCode")) {
                            case "AD_SERVER_ERROR":
                            case "AD_ALREADY_EXISTS":
                                break;
                        }
                    }
                    break;
                case AdSkippableStateReturn:
                    Logger.d(getLogTag() + " - AdSkippableStateReturn, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdStopped:
                    Logger.d(getLogTag() + " - AdStopped, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdImpression:
                    Logger.d(getLogTag() + " - AdImpression, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdUserClose:
                    Logger.d(getLogTag() + " - AdUserClose, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdClickThru:
                    Logger.d(getLogTag() + " - AdClickThru, map -> " + AdLogUtils.formatMap(map));
                    callback.onAdClicked(getNetworkName());
                    break;
                case AdExpanded:
                    Logger.d(getLogTag() + " - AdExpanded, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdUnExpanded:
                    Logger.d(getLogTag() + " - AdUnExpanded, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdClosed:
                    Logger.d(getLogTag() + " - AdClosed, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdOpenedLandingPage:
                    Logger.d(getLogTag() + " - AdOpenedLandingPage, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdClosedLandingPage:
                    Logger.d(getLogTag() + " - AdClosedLandingPage, map -> " + AdLogUtils.formatMap(map));
                    break;
                case AdOpenedExternalApp:
                    Logger.d(getLogTag() + " - AdOpenedExternalApp, map -> " + AdLogUtils.formatMap(map));
                    break;
                default:
                    Logger.d(getLogTag() + " - Unhandled Event " + raEvent + " map -> " + AdLogUtils.formatMap(map));
                    break;
            }
        }
    };

    @Override
    public void destroy(){
        Logger.d(getLogTag() + " - destroy");

        // Stops the ad and detaches its listeners before dropping it; ad then stays null until the
        // next init, and showAd and requestAd both use it without a check, so init must run again
        // before either.
        if (ad != null) {
            ad.stopAd();
            ad.removeRhythmEventListeners();
            ad = null;
        }

        if (backoff != null) {
            backoff.destroy();
        }

        // After clear, activityRef.get() returns null, and a later init would pass that null to
        // RhythmOneAd.
        activityRef.clear();
    }

    public String getLogTag() {
        return "Banner_" + getNetworkName();
    }

    private void buildParams() {
        // The fixed keys mark a non-fullscreen display banner placement; addUserTargeting then
        // adds the optional keys.
        adParams = new HashMap<>();
        adParams.put("appId", appId);
        adParams.put("placement", "banner");
        adParams.put("fullscreen", String.valueOf(false));
        adParams.put("mediaType", "display");

        addUserTargeting();
    }


    private void addUserTargeting() {

        // Each targeting key is added only when its source is non-null, so with no birthdate,
        // gender or location fix only the four fixed keys are sent.
        if (ParseUserProxy.getBirthDate() != null) {
            String birthDay = dateFormat.format(ParseUserProxy.getBirthDate());
            adParams.put("birthday", birthDay);
        }

        if (ParseUserProxy.getGender() != null) {
            adParams.put("gender", ParseUserProxy.isGenderMale() ? "male" : "female");
        }

        Location lastLocation = LocationProvider.getInstance().getLastLocation();
        if (lastLocation != null) {
            // Coordinates become strings by double concatenation, so a latitude of 40.5 is sent as
            // "40.5".
            adParams.put("lat", "" + lastLocation.getLatitude());
            adParams.put("lon", "" + lastLocation.getLongitude());
        }
    }

    @Override
    public void showAd() {
        Logger.d(getLogTag() + " - showAd");

        lastShownTime = SystemClock.elapsedRealtime();

        // startAd runs on every show, but the view is added to the layout only the first time.
        ad.startAd();

        if (ad.getParent() == null) {
            bannerLayout.addView(ad);
            ViewGroup.LayoutParams params = ad.getLayoutParams();
            // Height 56 dp and top margin 10 dp are converted to pixels with the screen density;
            // at density 2.0 that gives 112 px and 20 px.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, displayMetrics);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

            // addView into a LinearLayout leaves the view with LinearLayout.LayoutParams, so the
            // cast holds; the params object is edited in place.
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) params;
            lparams.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics), 0, 0);
            lparams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        // Makes the in-place edits to the layout params take effect, and runs on later shows as
        // well.
        ad.requestLayout();
        // Marks the shown ad as used, so the next isAdAvailable call starts another load.
        adAvailable = false;
    }

    private void requestAd() {

        if (!requestInFlight) {
            if (backoff.canSendRequest()) {
                Logger.d(getLogTag() + " - request new ad");

                requestInFlight = true;
                callback.onAdRequested(getNetworkName());
                // Any current ad is stopped before initAd loads a new one on the same view, using
                // the params from the last init.
                ad.stopAd();
                ad.initAd(adParams);
            } else {
                Logger.d(getLogTag() + " - skip requesting new ad");
            }
        } else {
            Logger.d(getLogTag() + " - ad already loading");
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getLogTag() + " - isAdAvailable: " + adAvailable);

        // Polling doubles as a retry trigger; the value returned is the state before any new load
        // completes.
        if (!adAvailable) {
            requestAd();
        }

        return adAvailable;
    }

    @Override
    public String getNetworkName() {
        return "RhythmOne";
    }
}
