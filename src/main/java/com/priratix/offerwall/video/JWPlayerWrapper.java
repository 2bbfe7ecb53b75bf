package com.priratix.offerwall.video;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.i.n;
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

/**
 * Puts all VAST tags into one ad source attached to a single playlist item. adAvailable becomes
 * true once setup runs, and again after every finish or error, so the same item can be shown
 * again.
 */
public class JWPlayerWrapper implements AdNetwork {

    private boolean adAvailable = false;
    private boolean adHandled = false;
    private final WeakReference<Activity> activityRef;
    private final PlayInterstitialAdCallback callback;
    private BackoffStrategyInterface backoffStrategy;

    com.longtailvideo.jwplayer.a_2 player;
    FrameLayout playerContainer;
    com.longtailvideo.jwplayer.media.f.d playlistItem;
    VastTagBuilder tagResolver = new VastTagBuilder();

    private ResultCallback<String[]> vastUrlsCallback = new ResultCallback<String[]>() {
        @Override
        public void onSuccess(String[] vastUrls) {
            // An empty result never calls setupAds, so adAvailable stays false.
            if (vastUrls.length > 0) {
                // build options, with all tags
                com.longtailvideo.jwplayer.media.ads.a_2 adSource = new com.longtailvideo.jwplayer.media.ads.a_2
                        (com.longtailvideo.jwplayer.media.ads.f.VAST, vastUrls);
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

        playerContainer = activity.findViewById(R.id.jwplayer_container);
        FrameLayout container = playerContainer;
        // The player view lives in the screen's player container.
        if (container != null) {
            player = new com.longtailvideo.jwplayer.a_2(activity);
            container.addView(player);
        }
    }

    public void init() {

        // Without the container, init builds no playlist item and no tags, so no ad ever becomes
        // available.
        if (playerContainer != null) {

            Logger.d(getPlayerName() + " - init");

            playlistItem = new com.longtailvideo.jwplayer.media.f.d("https://content.jwplatform.com/videos/0LHVHXXP.mp4");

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

    private void setupAds(com.longtailvideo.jwplayer.media.ads.a_2 adSource) {

        // With no player, no listeners are registered, setup is not called and adAvailable stays
        // false.
        if (player != null) {

            // add ad break to playlist item
            com.longtailvideo.jwplayer.media.ads.b_2 adBreak = new com.longtailvideo.jwplayer.media.ads.b_2("pre", adSource);
            List<com.longtailvideo.jwplayer.media.ads.b_2> adBreaks = new ArrayList<>();
            adBreaks.add(adBreak);
            playlistItem.a(adBreaks);

            // setup playlist
            List<com.longtailvideo.jwplayer.media.f.d> playlist = new ArrayList<>();
            playlist.add(playlistItem);

            com.longtailvideo.jwplayer.e.a_2 config = new com.longtailvideo.jwplayer.e.a_2.a_3()
                    .a(playlist).a(false).a();

            // add ad listeners
            player.a(adRequestListener);
            player.a(adImpressionListener);
            player.a(adCompleteListener);
            player.a(adErrorListener);
            player.a(adSkippedListener);
            player.a(firstFrameListener);
            player.a(playerErrorListener);
            player.a(setupErrorListener);
            player.a(beforePlayListener);
            player.a(adTimeListener);

            // Listeners are added before setup so the setup error handler is already in place when
            // setup runs.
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

            // Both flags are cleared before playback. adHandled lets the first of the first-frame,
            // player-error and setup-error handlers report the outcome; later ones are ignored
            // until the next showAd.
            adAvailable = false;  // reset
            adHandled = false;

            player.a(playlistItem);
            player.a();
        }
        else {
            Logger.d(getPlayerName() + " - unable to show ad, null player view/container");
            // A missing player or container is reported as an ad error straight away.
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
            player.c();
    }

    @Override
    public void resume() {
        // Resumes only while a player exists and its container is visible.
        if (g())
            player.a();
    }

    public boolean g() {
        return playerContainer != null && player != null &&
                playerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Handle ad skipped callback
     */
    private com.longtailvideo.jwplayer.i.b.b_2.i adSkippedListener =
            new com.longtailvideo.jwplayer.i.b.b_2.i() {
                @Override
                public void a() {
                    Logger.d(getPlayerName() + " - completed without playing ad");
                }
            };
    /**
     * Handle first frame callback
     */
    private com.longtailvideo.jwplayer.i.b.b_2.o firstFrameListener =
            new com.longtailvideo.jwplayer.i.b.b_2.o() {
                @Override
                public void a(int i) {
                    // Logged as finishing without an ad: the player is stopped, hidden and
                    // reported as an error, and the item is offered again.
                    if (!adHandled) {
                        Logger.d(getPlayerName() + " - completed without playing ad. FIRST FRAME");
                        adHandled = true;

                        // stop ad if playing
                        player.b();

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
    private com.longtailvideo.jwplayer.i.b.b_2.n playerErrorListener =
            new com.longtailvideo.jwplayer.i.b.b_2.n() {
                @Override
                public void a(n errorEvent) {
                    if (!adHandled) {
                        Logger.d(getPlayerName() + " - player error");
                        adHandled = true;

                        // stop ad if playing
                        player.b();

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
    private com.longtailvideo.jwplayer.i.b.b_2.ah setupErrorListener =
            new com.longtailvideo.jwplayer.i.b.b_2.ah() {
                @Override
                public void a(String message) {
                    if (!adHandled) {
                        Logger.d(getPlayerName() + " - player setup error");
                        adHandled = true;

                        // stop ad if playing
                        player.b();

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
    private com.longtailvideo.jwplayer.i.b.a_2.v beforePlayListener =
            new com.longtailvideo.jwplayer.i.b.a_2.v() {
                @Override
                public void a() {
                    Logger.d(getPlayerName() + " - onBeforePlay");

                    // show player
                    playerContainer.setVisibility(View.VISIBLE);
                }
            };

    /**
     * Handle ad request callback
     */
    private com.longtailvideo.jwplayer.i.b.a_2.n adRequestListener =
            new com.longtailvideo.jwplayer.i.b.a_2.n() {
                @Override
                public void a(com.longtailvideo.jwplayer.i.g adRequest) {

                    Logger.d(getPlayerName() + " - onAdRequest: " + resolveAdTag(adRequest.a()));

                    // track request requested
                    callback.onAdRequested(resolveAdTag(adRequest.a()));
                }
            };

    /**
     * Handle ad impression callback.
     */
    private com.longtailvideo.jwplayer.i.b.a_2.h adImpressionListener =
            new com.longtailvideo.jwplayer.i.b.a_2.h() {
                @Override
                public void a(com.longtailvideo.jwplayer.i.d adImpression) {
                    Logger.d(getPlayerName() + " - onAdImpression: " + resolveAdTag(adImpression.a()));

                    // show player
                    playerContainer.setVisibility(View.VISIBLE);
                    // An impression is reported as both loaded and started.
                    callback.onAdLoaded(resolveAdTag(adImpression.a()));

                    // track network, without % viewed
                    callback.onAdStarted(resolveAdTag(adImpression.a()));
                }
            };

    /**
     * Handle ad complete callback
     */
    private com.longtailvideo.jwplayer.i.b.a_2.e adCompleteListener =
            new com.longtailvideo.jwplayer.i.b.a_2.e() {
                @Override
                public void a(com.longtailvideo.jwplayer.i.c_2 complete) {
                    Logger.d(getPlayerName() + " - onAdComplete: " + resolveAdTag(complete.a()));

                    // just in case.
                    player.b();

                    // remove from view
                    playerContainer.setVisibility(View.GONE);
                    callback.onAdCompleted(resolveAdTag(complete.a()));

                    adAvailable = true;  // reload ad
                }
            };

    /**
     * Handle playback time
     */
    private com.longtailvideo.jwplayer.i.b.a_2.t adTimeListener =
            new com.longtailvideo.jwplayer.i.b.a_2.t() {
                @Override
                public void a(com.longtailvideo.jwplayer.i.j timeEvent) {
                    // calc % complete
                    int percent = (int) (((double)timeEvent.b() / (double)timeEvent.a()) * 100);
                    Logger.d(getPlayerName() + " - onAdTime: " + percent);

                    // dispatch event
                    callback.onAdProgress(getPlayerName(), percent);
                }
            };

    /**
     * Handle ad error callback
     */
    private com.longtailvideo.jwplayer.i.b.a_2.f adErrorListener =
            new com.longtailvideo.jwplayer.i.b.a_2.f() {
                @Override
                public void a(String tag, String message) {
                    Logger.d(getPlayerName() + " - onAdError: " + resolveAdTag(tag) + ", message: " + message);
                    // Reported as a load failure only. The container, adAvailable and adHandled
                    // are left unchanged.
                    callback.onAdLoadFailed(resolveAdTag(tag));
                }
            };


    /**
     * Falls back to the player name only when tagResolver is null.
     */
    private String resolveAdTag(String tag) {
        if (tagResolver != null)
            return tagResolver.getProviderForTag(tag);
        return getPlayerName();
    }

    @Override
    public String getPlayerName() {
        return "JWPlayer";
    }

}
