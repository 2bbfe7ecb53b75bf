/*
 * Plays VAST video ads through the IMA SDK inside the screen's ad container, with a local blank
 * video as the content the ads play around. init creates an ads loader and asks a tag builder for
 * VAST tag URLs, then the first URL is requested; each load error moves on to the next URL in
 * order until the list runs out. When the loader returns an ads manager, it gets listeners and is
 * initialised, and its events update the shared flags adAvailable, adRequestPending and
 * contentPaused and send progress to the callback. adTagUrls is created in init, so init must run
 * before isAdAvailable or any listener.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.priratix.ads.PlayInterstitialAdCallback;
import com.priratix.callback.ResultCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.MobileConfig;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.BackoffStrategyInterface;
import com.priratix.util.VastTagBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleImaPlayerWrapper implements AdNetwork {

    /**
     * Set by LOADED; cleared by ALL_ADS_COMPLETED, by either error listener, and by showAd when no
     * ads manager exists.
     */
    private boolean adAvailable = false;
    private final WeakReference<Activity> activityRef;
    private final PlayInterstitialAdCallback callback;
    private BackoffStrategyInterface backoffStrategy;

    /**
     * Looked up only when the container is found; while it is null, init creates the tag list and
     * nothing else.
     */
    private SampleVideoPlayer videoPlayer;

    private boolean adRequestPending = false;
    private VastTagBuilder adTagResolver = new VastTagBuilder();

    private ImaSdkFactory sdkFactory;  // Factory class for creating SDK objects.
    private AdsLoader adsLoader;       // The AdsLoader instance exposes the requestAds method.
    private AdsManager adsManager;     // AdsManager exposes methods to control ad playback and listen to ad events.
    private FrameLayout adContainer;
    /**
     * True from CONTENT_PAUSE_REQUESTED to CONTENT_RESUME_REQUESTED. While true, the progress
     * provider reports not ready and resume goes to the ads manager instead of the content video.
     */
    private boolean contentPaused;

    /**
     * Filled in provider order by vastUrlsCallback. currentTagIndex selects the tag whose provider
     * name goes with every callback report.
     */
    private ArrayList<String> adTagUrls;
    private int currentTagIndex = 0;


    /**
     * Handle the built VAST tag urls
     */
    private ResultCallback<String[]> vastUrlsCallback = new ResultCallback<String[]>() {
        @Override
        public void onSuccess(String[] vastUrls) {
            // An empty array adds nothing, so the list stays empty and isAdAvailable never starts
            // a retry.
            if (vastUrls.length > 0) {
                Collections.addAll(adTagUrls, vastUrls);

                // try first one
                currentTagIndex = 0;
                // If a request is still pending, requestAds only logs and this tag is not tried.
                requestAds(adTagUrls.get(currentTagIndex));
            }
        }


        @Override
        public void onFailure(String adNetworkName, int requestCode) {
            // NO-OP
        }
    };

    public GoogleImaPlayerWrapper(Activity activity, BackoffStrategyInterface backoffStrategy,
                                  PlayInterstitialAdCallback callback) {
        Logger.d(getPlayerName() + " - Creating GoogleImaPlayerWrapper");
        this.activityRef = new WeakReference<Activity>(activity);
        this.backoffStrategy = backoffStrategy;
        this.callback = callback;

        if (this.backoffStrategy == null) {
            throw new IllegalArgumentException("BackoffStrategyInterface must not be null");
        }

        if (this.callback == null) {
            throw new IllegalArgumentException("PlayInterstitialAdCallback must not be null");
        }

        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }

        // The ads share the container used by the video player; without it no player is looked up
        // and the wrapper stays idle.
        adContainer = activity.findViewById(R.id.jwplayer_container); // use same player as video
        if (adContainer != null)
            videoPlayer = activity.findViewById(R.id.sampleVideoPlayer);
    }

    public void init() {
        // get list of vast tags urls
        adTagUrls = new ArrayList<>();
        if (videoPlayer != null) {
            sdkFactory = ImaSdkFactory.getInstance();
            adsLoader = sdkFactory.createAdsLoader(activityRef.get());
            adsLoader.addAdErrorListener(adLoadErrorListener);
            adsLoader.addAdsLoadedListener(adsLoadedListener);
            videoPlayer.setOnContentCompleteListener(contentCompleteListener);
            // The blank video is the content track that the progress provider reads positions
            // from.
            videoPlayer.setVideoPath("file:///android_asset/BlankVideo.mp4");

            // init ad tag builder
            MobileConfig config = TaskRepository.getInstance().getMobileConfig();
            // With no config, no tags are built and no ad is ever requested.
            if (config != null) {
                List<String> providers = config.getVastProviderOrder();
                adTagResolver.buildVastTags(providers, vastUrlsCallback);
            }
        }
    }

    /**
     * Request ads from server.
     *
     * @param adTagUrl = url to request ad
     */
    private void requestAds(String adTagUrl) {
        // Only one request runs at a time. The flag clears only on LOADED, ALL_ADS_COMPLETED or an
        // error, so until one of those arrives, later calls just log and return.
        if (!adRequestPending) {
            adRequestPending = true;
            Logger.d(getPlayerName() + " - requestAds: " + adTagUrl);
            AdDisplayContainer adDisplayContainer = sdkFactory.createAdDisplayContainer();
            adDisplayContainer.setAdContainer(adContainer);

            AdsRequest request = sdkFactory.createAdsRequest();
            request.setAdTagUrl(adTagUrl);
            request.setAdDisplayContainer(adDisplayContainer);
            request.setContentProgressProvider(new ContentProgressProvider() {
                @Override
                public VideoProgressUpdate getContentProgress() {
                    // Before the blank video is prepared its duration is 0 or less, so IMA gets
                    // VIDEO_TIME_NOT_READY instead of a position of 0 out of 0.
                    if (contentPaused || videoPlayer == null || videoPlayer.getDuration() <= 0) {
                        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    }
                    return new VideoProgressUpdate(videoPlayer.getCurrentPosition(),
                            videoPlayer.getDuration());
                }
            });

            // notify callback of the ad request
            callback.onAdRequested(resolveAdTag(adTagUrl));

            // The result arrives later, either in adsLoadedListener or in adLoadErrorListener.
            adsLoader.requestAds(request);
        }
        else {
            Logger.d(getPlayerName() + " - already loading ad");
        }

    }

    @Override
    public void showAd() {
        // With no manager, showAd only clears the flag and sends no callback, so the caller gets
        // no failure report.
        if (adsManager != null) {
            adContainer.setVisibility(View.VISIBLE);
            adsManager.start();
        }
        else {
            adAvailable = false;
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getPlayerName() + " - isAdAvailable: " + adAvailable);

        // if not available and no request is pending, try again
        if (!adAvailable && !adRequestPending && adTagUrls.size() > 0) {

            // A retry always starts from the first tag again. For example, after three tags all
            // failed, currentTagIndex goes from 2 back to 0.
            currentTagIndex = 0;
            requestAds(adTagUrls.get(currentTagIndex));
        }

        return adAvailable;
    }

    @Override
    public void destroy() {
        // The manager is destroyed before its reference is dropped; the loader is only
        // dereferenced.
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        if (adsLoader != null)
            adsLoader = null;
    }

    private String resolveAdTag(String tag) {
        if (adTagResolver != null)
            return adTagResolver.getProviderForTag(tag);
        return getPlayerName();
    }

    @Override
    public void resume() {
        // While an ad has paused the content, resume continues the ad; otherwise it restarts the
        // blank content video.
        if (adsManager != null && contentPaused) {
            adsManager.resume();
        }
        else if (videoPlayer != null) {
            videoPlayer.play();
        }
    }

    public boolean isAdContainerVisible() {
        return adContainer != null && adContainer.getVisibility() == View.VISIBLE;
    }

    /** Notify the ads loader when content playback completes. */
    private SampleVideoPlayer.OnContentCompleteListener contentCompleteListener =
            new SampleVideoPlayer.OnContentCompleteListener() {
                @Override
                public void onContentComplete() {
                    if (adsLoader != null) {
                        // Tells the loader that the content video has ended.
                        adsLoader.contentComplete();
                    }
                }
            };

    /* listen for ad events */
    private AdEvent.AdEventListener adEventListener = new AdEvent.AdEventListener() {
        @Override
        public void onAdEvent(AdEvent adEvent) {
            Logger.d(getPlayerName() + " - Event: " + adEvent.getType());
            // Every report names the provider of adTagUrls[currentTagIndex], the tag that was last
            // requested.
            switch (adEvent.getType()) {
                // The ad is ready; showAd will now make the container visible and start the
                // manager.
                case LOADED:
                    adAvailable = true;  // update flag
                    adRequestPending = false;

                    callback.onAdLoaded(resolveAdTag(adTagUrls.get(currentTagIndex)));
                    break;
                case COMPLETED:
                    callback.onAdProgress(resolveAdTag(adTagUrls.get(currentTagIndex)), 100);
                    break;
                case ALL_ADS_COMPLETED:
                    // The manager is destroyed and cleared, so the next showAd needs a fresh load,
                    // which isAdAvailable starts.
                    adContainer.setVisibility(View.GONE);
                    adAvailable = false;  // update flag
                    adRequestPending = false;

                    if (adsManager != null) {
                        adsManager.destroy();
                        adsManager = null;
                    }


                    callback.onAdCompleted(resolveAdTag(adTagUrls.get(currentTagIndex)));
                    // Reset after onAdCompleted so the finish is reported for the tag that played.
                    currentTagIndex = 0;  // reset
                    break;

                case CONTENT_PAUSE_REQUESTED:
                    contentPaused = true;
                    // Pauses the blank content while the ad plays; contentPaused now sends resume
                    // to the ads manager.
                    videoPlayer.pause();

                    callback.onAdStarted(resolveAdTag(adTagUrls.get(currentTagIndex)));
                    break;
                case CONTENT_RESUME_REQUESTED:
                    contentPaused = false;
                    break;
                case FIRST_QUARTILE:
                    // Quartiles map to 25, 50 and 75 percent, and COMPLETED above maps to 100.
                    callback.onAdProgress(resolveAdTag(adTagUrls.get(currentTagIndex)), 25);
                    break;
                case MIDPOINT:
                    callback.onAdProgress(resolveAdTag(adTagUrls.get(currentTagIndex)), 50);
                    break;
                case THIRD_QUARTILE:
                    callback.onAdProgress(resolveAdTag(adTagUrls.get(currentTagIndex)), 75);
                    break;
                default:
                    break;
            }
        }
    };

    /* listen for failed ad loads */
    private AdErrorEvent.AdErrorListener adLoadErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            Logger.e(getPlayerName() + " - Ad Load Error: " + adErrorEvent.getError().getMessage());

            adAvailable = false;  // update flag
            adRequestPending = false;
            callback.onAdLoadFailed(resolveAdTag(adTagUrls.get(currentTagIndex)));

            // try another (if it exists)
            if (currentTagIndex + 1 < adTagUrls.size()) {
                ++currentTagIndex;
                requestAds(adTagUrls.get(currentTagIndex));
            }
        }
    };

    /* listen for ad playback errors */
    private AdErrorEvent.AdErrorListener adManagerErrorListener = new AdErrorEvent.AdErrorListener() {
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            Logger.e(getPlayerName() + " - Ad Error: " + adErrorEvent.getError().getMessage());

            adAvailable = false;  // update flag
            // An error before LOADED leaves a broken manager: it is dropped, so showAd cannot
            // start it, and the next request may go out.
            if (adRequestPending && adsManager != null) {
                adsManager.destroy();
                adsManager = null;
            }
            adRequestPending = false;
            callback.onAdFailure(resolveAdTag(adTagUrls.get(currentTagIndex)));
            // Playback errors do not try the next tag; the next request starts from the first one.
            currentTagIndex = 0;  // reset
        }
    };


    /**
     * Ads manager has loaded, register listeners and init it
     */
    private AdsLoader.AdsLoadedListener adsLoadedListener =
            new AdsLoader.AdsLoadedListener() {
                @Override
                public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                    adsManager = adsManagerLoadedEvent.getAdsManager();
                    // Listeners are attached before init so that events raised once the manager
                    // starts reach this wrapper.
                    adsManager.addAdErrorListener(adManagerErrorListener);
                    adsManager.addAdEventListener(adEventListener);
                    adsManager.init();
                }
            };

    @Override
    public String getPlayerName() {
        return "GoogleImaPlayer";
    }
}
