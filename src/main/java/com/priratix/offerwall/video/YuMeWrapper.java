/*
 * Wraps the YuMe video SDK as a process-wide singleton that is both the app's AdNetwork and the
 * YuMeAppInterface the SDK calls back for contexts, view size and events. createInstance() builds
 * the instance once. init() starts SDK initialization, and the event listener records the outcome
 * in sdkInitialized and initializing. The listener also forwards load and playback events to the
 * backoff strategy and the callback, and AdStateTracker lets each playback report at most one
 * failure. isAdAvailable() retries initialization a limited number of times, then asks the SDK.
 * show() either plays inline in views made by addAdViews(), posting displayTask to the UI thread,
 * or launches YuMeAdActivity. destroy() tears down the views, that activity and the SDK, and
 * clears the singleton.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.millennialmedia.internal.utils.ThreadUtils;
import com.priratix.BaseApplication;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAdStatus;
import com.yume.android.sdk.YuMeAdViewInfo;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;
import com.yume.android.sdk.YuMeSDKInterface;
import com.yume.android.sdk.YuMeSDKInterfaceImpl;
import com.yume.android.sdk.YuMeSdkUsageMode;
import com.yume.android.sdk.YuMeStorageMode;

import java.lang.ref.WeakReference;

/**
 * Injects YuMe SDK/AD Calls into the app.
 */
public class YuMeWrapper implements AdNetwork, YuMeAppInterface {
    /**
     * The shared instance; deInit sets it back to null, so getInstance returns null until
     * createInstance runs again.
     */
    private static YuMeWrapper instance = null;

    /**
     * Set through setAdActivity; AD_COMPLETED closes it when there is no inline container, so that
     * path needs it set.
     */
    private YuMeAdActivity adActivity;

    private final PlayInterstitialAdCallback callback;

    private YuMeSDKInterface sdkInterface = null;

    /**
     * Reused buffer filled with the current display size on each YuMeApp_GetAdViewInfo call.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private String domainId;

    private BackoffStrategyInterface backoffStrategy;

    private boolean sdkInitialized = false;
    private boolean initializing = false;

    private final WeakReference<Activity> activityRef;

    /**
     * Created by addAdViews; while adContainer is null, show() falls back to launching
     * YuMeAdActivity.
     */
    RelativeLayout adContainer;
    FrameLayout adFrame;
    private boolean adShowing = false;

    /**
     * Records the playback state across SDK events so that stop, failed completion and failed
     * display together report at most one failure.
     */
    private AdStateTracker adTracker = new AdStateTracker();

    private YuMeWrapper(Activity activity, BackoffStrategyInterface backoff, PlayInterstitialAdCallback playCallback) {
        Logger.d(getName() + " - Create YuMeWrapper");

        // sdkInterface always starts null here, so the constructor always makes a new SDK
        // interface; init creates another after deInit has cleared it.
        if (null == sdkInterface) {
            sdkInterface = new YuMeSDKInterfaceImpl();
        }

        activityRef = new WeakReference<Activity>(activity);
        backoffStrategy = backoff;
        callback = playCallback;
        domainId = activity.getString(R.string.yume_domain_id);
        retryCount = 0;
    }

    /**
     * Arguments are validated on every call, but once an instance exists, later calls keep the
     * first activity, backoff and callback.
     */
    public static synchronized void createInstance(Activity activity, BackoffStrategyInterface backoff, PlayInterstitialAdCallback playCallback) {
        Logger.d("YuMe - createInstance");

        if (backoff == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (playCallback == null) {
            throw new IllegalArgumentException("PlayInterstitialAdCallback must not be null");
        }

        if (instance == null) {
            instance = new YuMeWrapper(activity, backoff, playCallback);
        }
    }

    public static YuMeWrapper getInstance() {
        Logger.d("YuMe - getInstance");
        if (instance == null) {
            Logger.e("YuMe - createInstance needs to be called before you can call getInstance.");
        }

        return instance;
    }

    @Override
    public Context YuMeApp_GetApplicationContext() {
        return getContext();
    }

    @Override
    public void YuMeApp_EventListener(
            YuMeAdBlockType eAdType, final YuMeAdEvent eEvent, YuMeAdStatus status) {

        Logger.v(getName() + " - YuMeAdEvent: " + eEvent + ", YuMeAdStatus: " + status + "(" + eAdType + ") " + adTracker);

        // Initialization events only update the two init flags, load events feed the backoff and
        // callback, and playback events drive the container's visibility and the tracker.
        switch (eEvent) {
            case INIT_SUCCESS:
                Logger.d(getName() + " - INIT_SUCCESS");
                sdkInitialized = true;
                initializing = false;
                break;
            case INIT_FAILED:
                Logger.d(getName() + " - INIT_FAILED");
                sdkInitialized = false;
                initializing = false;
                break;
            case AD_READY_TO_PLAY:
                Logger.d(getName() + " - AD_READY_TO_PLAY");
                adTracker.onReady();
                backoffStrategy.requestSucceeded();
                callback.onAdLoaded(getName());
                break;
            case AD_NOT_READY:
                Logger.d(getName() + " - AD_NOT_READY");
                adTracker.onNotReady();
                backoffStrategy.requestFailed();
                callback.onAdLoadFailed(getName());
                break;
            case AD_PLAYING:
                Logger.d(getName() + " - AD_PLAYING");

                if (null != adContainer) {
                    adContainer.setVisibility(View.VISIBLE);
                }

                adTracker.onPlaying();
                callback.onAdProgress("YuMe", 0);
                callback.onAdStarted(getName());
                break;
            case AD_COMPLETED:
                // The inline container is hidden when present; otherwise the ad ran in
                // YuMeAdActivity, which is closed through onBackPressed.
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adActivity.onBackPressed();
                }

                // adShowing is cleared on every completion, so show() can use the inline path
                // again.
                adShowing = false;

                if (YuMeAdStatus.PLAYBACK_SUCCESS == status) {
                    Logger.d(getName() + " - AD_COMPLETED: Success");
                    adTracker.onCompleted();
                    callback.onAdProgress("YuMe", 100);
                    callback.onAdCompleted(getName());
                } else {
                    Logger.d(getName() + " - AD_COMPLETED: Failure");
                    // A failed completion is reported only if the tracker has not already recorded
                    // a failure for this playback.
                    if (!adTracker.hasFailed()) {
                        adTracker.onFailed();
                        callback.onAdFailure(getName());
                    }
                }
                break;
            case AD_STOPPED:
                Logger.d(getName() + " - AD_STOPPED");

                if (!adTracker.hasFailed()) {
                    Logger.d(getName() + " - AD_STOPPED, trigger ad failure callback");
                    adTracker.onFailed();
                    callback.onAdFailure(getName());
                }
                break;
            default:
                Logger.d(getName() + " - Unhandled YuMeAdEvent: " + eEvent);
                break;
        }
    }

    @Override
    public void release() {
    }

    public Context getContext() {
        return BaseApplication.getAppContext();
    }

    @Override
    public Context YuMeApp_GetActivityContext() {
        // Returns null once the activity has been collected.
        return activityRef.get();
    }

    @Override
    public YuMeAdViewInfo YuMeApp_GetAdViewInfo() {
        // Reports the full display size at the origin; it returns null when no application context
        // is available.
        YuMeAdViewInfo yumeAdViewInfo = null;
        Context context = getContext();
        if ((null != context)) {
            WindowManager windowManager = (WindowManager)
                    context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);

            yumeAdViewInfo = new YuMeAdViewInfo();
            yumeAdViewInfo.width = displayMetrics.widthPixels;
            yumeAdViewInfo.height = displayMetrics.heightPixels;
            yumeAdViewInfo.left = 0;
            yumeAdViewInfo.top = 0;
        }

        return yumeAdViewInfo;
    }

    @Override
    public String YuMeApp_GetUpdatedQSParams() {
        return null;
    }

    /**
     * Returns early while initialization is in flight or already done; the SDK's INIT_SUCCESS or
     * INIT_FAILED event later clears initializing.
     */
    public synchronized void init() {
        if (initializing) {
            Logger.d(getName() + " - init, already initializing");
            return;
        }

        if (sdkInitialized) {
            Logger.d(getName() + " - init, already initialized");
            return;
        }

        Logger.d(getName() + " - init");

        initializing = true;

        try {
            YuMeAdParams yumeAdParams = new YuMeAdParams();
            yumeAdParams.adServerUrl = "http://plg3.yumenetworks.com";
            yumeAdParams.domainId = domainId;
            yumeAdParams.storageSize = 10.0f;
            yumeAdParams.bEnableFileLogging = false;
            yumeAdParams.adTimeout = 8;
            yumeAdParams.videoTimeout = 8;
            // Every init requests the preroll ad block in prefetch usage mode with internal
            // storage.
            yumeAdParams.eAdBlockType = YuMeAdBlockType.PREROLL;
            yumeAdParams.eSdkUsageMode = YuMeSdkUsageMode.PREFETCH_MODE;
            yumeAdParams.eStorageMode = YuMeStorageMode.INTERNAL_STORAGE;

            if (null == sdkInterface) {
                sdkInterface = new YuMeSDKInterfaceImpl();
            }

            // The flag takes the SDK's return value, so a false return immediately means no
            // initialization is in progress.
            initializing = sdkInterface.YuMeSDK_Init(yumeAdParams, this);

            Logger.d(getName() + " - YuMeSDK_Init initializing: " + initializing);
        } catch (YuMeException yEx) {
            // Only this exact message text counts as "already initialized". Any other
            // YuMeException is a failed init, which retryInit may try again.
            if (yEx.getMessage().equals("YuMeSDK_Init(): YuMe SDK is already Initialized.")) {
                sdkInitialized = true;
            }
            initializing = false;

            Logger.e(getName() + " - init error: " + yEx);
        } catch (Exception e) {
            initializing = false;
            Logger.e(getName() + " - init error: " + e);
        }
    }

    @Override
    public synchronized void show() {
        Logger.d(getName() + " - showAd");

        // onAdRequested is sent before the display path is chosen, whichever path is taken.
        callback.onAdRequested(getName());

        // The inline path is used only when a container exists and nothing is showing; otherwise
        // the activity is launched, including when a container exists but adShowing is already
        // set.
        if (adContainer != null && !adShowing) {
            adShowing = true;
            ThreadUtils.runOnUiThread(displayTask);
        } else {
            if (activityRef.get() != null) {
                activityRef.get().startActivity(launchIntent);
            }
        }
    }

    /**
     * Counts init retries made from isAdAvailable; it is reset only when a new instance is
     * constructed.
     */
    private int retryCount = 0;
    private void retryInit() {
        // Allows at most three retries per instance: the first three calls that find the SDK
        // uninitialized and not initializing each call init, and later ones only log.
        if (initializing || retryCount >= 3) {
            Logger.d(getName() + " - skip retryInit. RetryCount: " + retryCount);
            return;
        }

        Logger.d(getName() + " - retryInit: " + retryCount);

        retryCount += 1;

        init();
    }

    @Override
    public boolean isAdAvailable() {
        // Before initialization succeeds, the check costs no backoff request and no callback,
        // apart from a possible retry.
        if (!sdkInitialized) {
            Logger.d(getName() + " - isAdAvailable, sdk not initialized");
            retryInit();
            return false;
        }

        // A backoff refusal reports a skipped request and never asks the SDK.
        if (!backoffStrategy.canSendRequest()) {
            Logger.d(getName() + " - Skip next attempt to load/play ad");
            callback.onAdRequestSkipped(getName());
            return false;
        }

        boolean adAvailable = false;

        try {
            if (null != sdkInterface) {
                // A YuMeException is logged and the ad is reported unavailable.
                adAvailable = sdkInterface.YuMeSDK_IsAdAvailable();
            }
        } catch (YuMeException yEx) {
            Logger.e(getName() + " - isAdAvailable exception: " + yEx);
        }

        Logger.d(getName() + " - isAdAvailable: " + adAvailable);

        return adAvailable;
    }

    @Override
    public String getName() {
        return "YuMe";
    }

    @Override
    public void destroy() {
        Logger.d(getName() + " - destroy");

        if (backoffStrategy != null) {
            backoffStrategy.destroy();
        }

        if (adContainer != null) {
            // An ad still playing is ended through the SDK's back-key handling before the
            // container is hidden.
            if (adTracker.isPlaying()) {
                backKeyPressed();
            }
            adContainer.setVisibility(View.GONE);
        }

        if (adActivity != null) {
            adActivity.finish();
        }

        // deInit runs last, because the earlier steps still need sdkInterface.
        deInit();
    }

    public void deInit() {
        Logger.d(getName() + " - deInit");

        try {
            if (null != sdkInterface) {
                sdkInterface.YuMeSDK_DeInit();
            }
        } catch (YuMeException yEx) {
            Logger.e(getName() + " - deInit exception: " + yEx);
        } catch (Exception e1){
            Logger.e(getName() + " - deInit exception: " + e1);
        }

        // These fields are reset even when SDK de-initialization throws, and clearing instance
        // makes the next createInstance build a fresh wrapper.
        sdkInterface = null;
        instance = null;
        initializing = false;
        sdkInitialized = false;
    }

    public boolean displayAd(FrameLayout adLayout) {

        Logger.d(getName() + " - displayAd");

        boolean showAdSuccess = false;

        try {
            // A playback the tracker still marks as playing is stopped before the new one starts.
            if (adTracker.isPlaying()){
                stopAd();
            }

            // If deInit has cleared sdkInterface, this throws NullPointerException, which the
            // general catch turns into a failed show.
            sdkInterface.YuMeSDK_ShowAd(adLayout);
            showAdSuccess = true;
        } catch (YuMeException yEx) {
            // An SDK error also stops the ad before reporting failure; any other exception only
            // reports failure.
            Logger.e(getName() + " - show ad errored", yEx);
            stopAd();
            showFailed();
        } catch (Exception e){
            Logger.e(getName() + " - show ad errored", e);
            showFailed();
        }

        // True only when YuMeSDK_ShowAd returned without throwing.
        return showAdSuccess;
    }

    /** A failed show ends the showing state and is reported once, through the tracker. */
    private void showFailed() {
        adShowing = false;
        if (!adTracker.hasFailed()) {
            adTracker.onFailed();
            callback.onAdFailure(getName());
        }
    }

    public void backKeyPressed() {
        Logger.d(getName() + " - backKeyPressed");

        try {
            // A null sdkInterface or an SDK error here is only logged.
            sdkInterface.YuMeSDK_BackKeyPressed();
        } catch (YuMeException yEx) {
            Logger.e(getName() + " - backKeyPressed error: " + yEx);
        } catch (Exception e1){
            Logger.e(getName() + " - backKeyPressed error: " + e1);
        }
    }

    public void stopAd() {
        Logger.d(getName() + " - stopAd");

        try {
            // A null sdkInterface or an SDK error here is only logged.
            sdkInterface.YuMeSDK_StopAd();
        } catch (YuMeException yEx) {
            Logger.e(getName() + " - stopAd error: " + yEx);
        } catch(Exception e1){
            Logger.e(getName() + " - stopAd error: " + e1);
        }
    }

    public void setAdActivity(YuMeAdActivity yuMeAdActivity) {
        adActivity = yuMeAdActivity;
    }

    /**
     * Each call builds a new black, initially hidden container holding a full-size frame and
     * inserts it first in the given layout; AD_PLAYING shows it and AD_COMPLETED hides it.
     */
    public void addAdViews(LinearLayout viewContainer) {
        if (viewContainer == null) {
            throw new IllegalArgumentException("LinearLayout parameter must not be null");
        }

        adContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adContainer.setLayoutParams(containerParams);

        adFrame = new FrameLayout(getContext());
        RelativeLayout.LayoutParams flayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adFrame.setLayoutParams(flayoutParams);

        adContainer.addView(adFrame);
        adContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        adContainer.setVisibility(View.GONE);
        viewContainer.addView(adContainer, 0);
    }

    /**
     * Built when the instance is constructed, using the application context.
     */
    Intent launchIntent = new Intent(getContext(), YuMeAdActivity.class);

    /**
     * Sizes the ad frame to the full display size, for example a 1080 by 1920 display gives the
     * frame 1080 by 1920, and removes the container's padding.
     */
    public void resizeAdView(){
        YuMeAdViewInfo adInfo = YuMeApp_GetAdViewInfo();

        int screenX = adInfo.width;
        int screenY = adInfo.height;

        if (adContainer != null) {
            adContainer.setPadding(0, 0, 0, 0);
        }

        if (adFrame != null) {
            ViewGroup.LayoutParams params = adFrame.getLayoutParams();

            // A frame without layout params gets new FrameLayout params of that size; otherwise
            // the existing params are resized in place.
            if (params == null) {
                params = new FrameLayout.LayoutParams(screenX, screenY);
            } else {
                params.width = screenX;
                params.height = screenY;
            }

            adFrame.setLayoutParams(params);
            Logger.d("Resizing FLayout: Width: " +
                    adFrame.getLayoutParams().width + ", Height: " + adFrame.getLayoutParams().height);
        }
    }

    /**
     * Posted to the UI thread by show() because it resizes and fills views; its exceptions are
     * logged so they do not reach the UI thread.
     */
    private Runnable displayTask = new Runnable() {
        @Override
        public void run() {
            try {
                resizeAdView();
                displayAd(adFrame);
            } catch (Exception e) {
                Logger.e("YuMe - Exception Displaying Ad.", e);
            }
        }
    };
}
