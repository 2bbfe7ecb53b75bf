/*
 * Plays VAST pre-roll ads in a JW Player view that is added to the screen's player container, and
 * reports the ad lifecycle to the shared callback. init asks the tag builder for VAST URLs. All of
 * them go into one pre-roll ad break on a single playlist item, and the player is set up with
 * listeners and marked available. showAd loads and plays that item; the listeners then show or
 * hide the container and report requests, impressions, progress, completion and errors. adHandled
 * lets only the first of a first-frame, player-error or setup-error event after each showAd stop
 * the player and report a failure.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.events.ErrorEvent;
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
import java.util.List;

public class JWPlayerWrapper implements AdNetwork {

    /**
     * True after setup, after an ad completes, and after a handled failure; showAd clears it until
     * one of those happens.
     */
    private boolean adAvailable = false;
    /**
     * Cleared by showAd and set by the first of the first-frame, player-error or setup-error
     * handlers, so the other two become no-ops.
     */
    private boolean adHandled = false;
    private final WeakReference<Activity> activityRef;
    private final PlayInterstitialAdCallback callback;
    private BackoffStrategyInterface backoffStrategy;

    com.longtailvideo.jwplayer.JWPlayerView player;
    FrameLayout playerContainer;
    com.longtailvideo.jwplayer.media.playlists.PlaylistItem playlistItem;
    VastTagBuilder tagResolver = new VastTagBuilder();

    private ResultCallback<String[]> vastUrlsCallback = new ResultCallback<String[]>() {
        @Override
        public void onSuccess(String[] vastUrls) {
            // An empty array builds no ad break, so adAvailable stays false and showAd is never
            // offered.
            if (vastUrls.length > 0) {
                // build options, with all tags
                com.longtailvideo.jwplayer.media.ads.Ad adSource = new com.longtailvideo.jwplayer.media.ads.Ad
                        (com.longtailvideo.jwplayer.media.ads.AdSource.VAST, vastUrls);
                setupAds(adSource);
            }
        }

        @Override
        public void onFailure(String adNetworkName, int requestCode) {
            // NO-OP
        }
    };

    public JWPlayerWrapper(Activity activity, BackoffStrategyInterface backoffStrategy,
                           PlayInterstitialAdCallback callback) {
        Logger.d(getPlayerName() + " - Creating JWPlayerWrapper");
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

        // The player view is created only when the container exists; otherwise init just logs and
        // the wrapper stays unavailable.
        playerContainer = activity.findViewById(R.id.jwplayer_container);
        // The player view lives in the screen's player container.
        if (playerContainer != null) {
            player = new com.longtailvideo.jwplayer.JWPlayerView(activity);
            playerContainer.addView(player);
        }
    }

    public void init() {

        if (playerContainer != null) {

            Logger.d(getPlayerName() + " - init");

            // A fixed content video is the item the pre-roll plays in front of.
            playlistItem = new com.longtailvideo.jwplayer.media.playlists.PlaylistItem("https://content.jwplatform.com/videos/0LHVHXXP.mp4");

            // build ad tags from the configured providers
            MobileConfig config = TaskRepository.getInstance().getMobileConfig();
            if (config != null) {
                List<String> providers = config.getVastProviderOrder();
                tagResolver.buildVastTags(providers, vastUrlsCallback);
            }
        }
        else
            Logger.d(getPlayerName() + " - unable to init, player not found in view");
    }

    private void setupAds(com.longtailvideo.jwplayer.media.ads.Ad adSource) {

        if (player != null) {

            // add ad break to playlist item
            com.longtailvideo.jwplayer.media.ads.AdBreak adBreak = new com.longtailvideo.jwplayer.media.ads.AdBreak("pre", adSource);
            List<com.longtailvideo.jwplayer.media.ads.AdBreak> adBreaks = new ArrayList<>();
            adBreaks.add(adBreak);
            playlistItem.setAdSchedule(adBreaks);

            // setup playlist
            List<com.longtailvideo.jwplayer.media.playlists.PlaylistItem> playlist = new ArrayList<>();
            playlist.add(playlistItem);

            com.longtailvideo.jwplayer.configuration.PlayerConfig config = new com.longtailvideo.jwplayer.configuration.PlayerConfig.Builder()
                    .playlist(playlist).autostart(false).build();

            // add ad listeners
            player.addOnAdRequestListener(adRequestListener);
            player.addOnAdImpressionListener(adImpressionListener);
            player.addOnAdCompleteListener(adCompleteListener);
            player.addOnAdErrorListener(adErrorListener);
            // This complete listener on content playback only logs.
            player.addOnCompleteListener(adSkippedListener);
            player.addOnFirstFrameListener(firstFrameListener);
            player.addOnErrorListener(playerErrorListener);
            player.addOnSetupErrorListener(setupErrorListener);
            player.addOnBeforePlayListener(beforePlayListener);
            player.addOnAdTimeListener(adTimeListener);

            player.setup(config);

            // enable
            adAvailable = true;
        }
        else {
            Logger.d(getPlayerName() + " - Unable to setup jw player");
        }

    }



    @Override
    public void showAd() {
        if (player != null && playerContainer != null) {

            Logger.d(getPlayerName() + " - show ad");

            // Both flags are reset before loading, so the handlers react afresh for this showing.
            adAvailable = false;  // reset
            adHandled = false;

            player.load(playlistItem);
            player.play();
        }
        else {
            Logger.d(getPlayerName() + " - unable to show ad, null player view/container");
            // A missing view is reported as a failure at once, since no player event will ever
            // arrive.
            callback.onAdFailure(getPlayerName());
        }
    }

    @Override
    public boolean isAdAvailable() {
        Logger.d(getPlayerName() + " - isAdAvailable: " + adAvailable);
        return adAvailable;
    }

    @Override
    public void destroy() {
        Logger.d(getPlayerName() + " - destroy");
        if (player != null)
            player.onDestroy();
    }

    @Override
    public void resume() {
        // Playback resumes only while the container is visible, which is true between onBeforePlay
        // and an end or failure.
        if (isPlayerVisible())
            player.play();
    }

    public boolean isPlayerVisible() {
        return playerContainer != null && player != null &&
                playerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Handle ad skipped callback
     */
    private com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnCompleteListener adSkippedListener =
            new com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnCompleteListener() {
                @Override
                public void onComplete() {
                    Logger.d(getPlayerName() + " - completed without playing ad");
                }
            };
    /**
     * Handle first frame callback
     */
    private com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnFirstFrameListener firstFrameListener =
            new com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnFirstFrameListener() {
                @Override
                public void onFirstFrame(int loadTime) {
                    // The first first-frame after showAd stops the player, hides it and reports a
                    // failure. Later first-frame events do nothing until the next showAd resets
                    // adHandled.
                    if (!adHandled) {
                        Logger.d(getPlayerName() + " - completed without playing ad. FIRST FRAME");
                        adHandled = true;

                        // stop ad if playing
                        player.stop();

                        // remove from view if set
                        playerContainer.setVisibility(View.GONE);
                        callback.onAdFailure(getPlayerName());

                        // flag for reload
                        adAvailable = true;
                    }
                }
            };

    /**
     * Handle player error listener
     */
    private com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnErrorListenerV2 playerErrorListener =
            new com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnErrorListenerV2() {
                @Override
                public void onError(ErrorEvent errorEvent) {
                    // Shares adHandled with the first-frame and setup-error handlers. For example,
                    // a first frame followed by a player error produces a single onAdFailure.
                    if (!adHandled) {
                        Logger.d(getPlayerName() + " - player error");
                        adHandled = true;

                        // stop ad if playing
                        player.stop();

                        // remove from view if set
                        playerContainer.setVisibility(View.GONE);
                        callback.onAdFailure(getPlayerName());

                        // flag for reload
                        adAvailable = true;
                    }
                }
            };

    /**
     * Handle setup error
     */
    private com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSetupErrorListener setupErrorListener =
            new com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents.OnSetupErrorListener() {
                @Override
                public void onSetupError(String message) {
                    // Uses the same one-shot flag as the first-frame and player-error handlers,
                    // with the same stop, hide and mark-available steps.
                    if (!adHandled) {
                        Logger.d(getPlayerName() + " - player setup error");
                        adHandled = true;

                        // stop ad if playing
                        player.stop();

                        // remove from view if set
                        playerContainer.setVisibility(View.GONE);
                        callback.onAdFailure(getPlayerName());

                        // flag for reload
                        adAvailable = true;
                    }
                }
            };


    /**
     * Change player state before play called
     */
    private com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnBeforePlayListener beforePlayListener =
            new com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnBeforePlayListener() {
                @Override
                public void onBeforePlay() {
                    Logger.d(getPlayerName() + " - onBeforePlay");

                    // show player
                    playerContainer.setVisibility(View.VISIBLE);
                }
            };

    /**
     * Handle ad request callback
     */
    private com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdRequestListener adRequestListener =
            new com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdRequestListener() {
                @Override
                public void onAdRequest(com.longtailvideo.jwplayer.events.AdRequestEvent adRequest) {

                    Logger.d(getPlayerName() + " - onAdRequest: " + resolveAdTag(adRequest.getTag()));

                    // track request requested
                    callback.onAdRequested(resolveAdTag(adRequest.getTag()));
                }
            };

    /**
     * Handle ad impression callback.
     */
    private com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdImpressionListener adImpressionListener =
            new com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdImpressionListener() {
                @Override
                public void onAdImpression(com.longtailvideo.jwplayer.events.AdImpressionEvent adImpression) {
                    Logger.d(getPlayerName() + " - onAdImpression: " + resolveAdTag(adImpression.getTag()));

                    // show player
                    playerContainer.setVisibility(View.VISIBLE);
                    // Loaded and started are both reported at the impression, because this player
                    // sends no separate load event here.
                    callback.onAdLoaded(resolveAdTag(adImpression.getTag()));

                    // track network, without % viewed
                    callback.onAdStarted(resolveAdTag(adImpression.getTag()));
                }
            };

    /**
     * Handle ad complete callback
     */
    private com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdCompleteListener adCompleteListener =
            new com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdCompleteListener() {
                @Override
                public void onAdComplete(com.longtailvideo.jwplayer.events.AdCompleteEvent complete) {
                    Logger.d(getPlayerName() + " - onAdComplete: " + resolveAdTag(complete.getTag()));

                    // just in case.
                    player.stop();

                    // remove from view
                    playerContainer.setVisibility(View.GONE);
                    callback.onAdCompleted(resolveAdTag(complete.getTag()));

                    // The same playlist item is played again at the next showAd.
                    adAvailable = true;  // reload ad
                }
            };

    /**
     * Handle playback time
     */
    private com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdTimeListener adTimeListener =
            new com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdTimeListener() {
                @Override
                public void onAdTime(com.longtailvideo.jwplayer.events.AdTimeEvent timeEvent) {
                    // calc % complete
                    int percent = (int) (((double)timeEvent.getPosition() / (double)timeEvent.getDuration()) * 100);
                    Logger.d(getPlayerName() + " - onAdTime: " + percent);

                    // dispatch event
                    callback.onAdProgress(getPlayerName(), percent);
                }
            };

    /**
     * Handle ad error callback
     */
    private com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdErrorListener adErrorListener =
            new com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents.OnAdErrorListener() {
                @Override
                public void onAdError(String tag, String message) {
                    Logger.d(getPlayerName() + " - onAdError: " + resolveAdTag(tag) + ", message: " + message);
                    // An ad error reports only a load failure. It leaves visibility and
                    // adAvailable unchanged and lets the player go on to its next tag or the
                    // content.
                    callback.onAdLoadFailed(resolveAdTag(tag));
                }
            };


    private String resolveAdTag(String tag) {
        // tagResolver is set at declaration. Each tag maps to the provider name it was built for,
        // and the player name is returned only when no resolver exists.
        if (tagResolver != null)
            return tagResolver.getProviderForTag(tag);
        return getPlayerName();
    }

    @Override
    public String getPlayerName() {
        return "JWPlayer";
    }

}
