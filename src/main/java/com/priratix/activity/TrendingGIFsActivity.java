/*
 * Runs a repeating screen cycle of two ad waterfall attempts, one timed GIF, and a countdown text
 * screen, then starts again. The current step is kept in displayState. advanceState moves it
 * Ad1→Ad2→GIF→UpdateTxt→Ad1 and calls dispatchState, which performs that step. Ad steps end
 * through the AdEventListener callbacks, ending in onContentFinished. The GIF and text steps end
 * through CountDownTimers, whose onFinish advances only if the state still matches. onCreate
 * builds the config, waterfall, banner and VideoViewInfo, and then loadGifs dispatches the first
 * step once the repository holds GIFs.
 */
package com.priratix.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.priratix.callback.AdEventListener;
import com.priratix.callback.ListCallback;
import com.priratix.callback.PaybackCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.GiphyGif;
import com.priratix.model.MobileConfig;
import com.priratix.model.VideoViewInfo;
import com.priratix.offerwall.banner.BannerAdView;
import com.priratix.offerwall.video.AdWaterfall;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.AdNetworkMetrics;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;

import java.util.List;

/**
 * Trending Gifs Activity that shows a set of Gifs from Giphy.
 */
public class TrendingGIFsActivity extends BaseTopBarActivity implements AdEventListener {
    /**
     * ButterKnife.bind in onCreate injects these through the generated binding class, so they are
     * null before that call.
     */
    @BindView(R.id.ttg_activity_image_view) SimpleDraweeView draweeView;
    @BindView(R.id.ttg_activity_text_view) TextView smallTextView;
    @BindView(R.id.ttg_activity_timer_text_view) TextView timerTextView;
    @BindView(R.id.loading_layout) RelativeLayout loadingLayout;
    @BindView(R.id.loading_message) TextView loadingMessage;
    @BindView(R.id.task_overview_detail_layout) LinearLayout gifLayout;
    @BindView(R.id.main_layout) LinearLayout mainLayout;
    @BindView(R.id.header_progress_bar) ProgressBar vHeaderProgressBar;
    @BindView(R.id.jwplayer_container) FrameLayout vJWPlayerContainer;

    private MobileConfig config;
    private BannerAdView bannerAd;
    private AdWaterfall adWaterfall;
    /**
     * Key used both by the ad waterfall and by payback requests; onCreate sets it before
     * initAdWaterfall reads it.
     */
    private String placement;

    /**
     * Timer and ad callbacks check this before advancing, so a late callback from another step
     * only logs and does not skip a step.
     */
    private DisplayState displayState = DisplayState.Ad1;
    /**
     * Position of the next GIF in the repository list. It wraps to 0 once it reaches the list
     * size, so with three GIFs the order is 0, 1, 2, 0.
     */
    private int gifIndex = 0;
    /**
     * Holds the update screen's text and wait seconds plus the GIF play seconds; onContentFinished
     * rewrites the text and wait time after each ad.
     */
    private VideoViewInfo videoInfo;
    /**
     * Each is set to null in its own onFinish and wherever it is cancelled, so a non-null value
     * means that countdown is still running.
     */
    private CountDownTimer gifTimer, updateTimer;

    /**
     * Wraps initAdWaterfall so it can be posted to the handler below; initAdWaterfall does nothing
     * if the waterfall already exists.
     */
    final Runnable initAdWaterfallTask = new Runnable() {
        public void run() {
            Logger.d("Intialize Ad Waterfall from Runnable");
            initAdWaterfall();
        }
    };
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ttg);

        // keep the screen from dimming
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);

        // This must be assigned before initAdWaterfall, because the waterfall is constructed with
        // it.
        placement = "toptrendinggifs";

        setTopBarTitle(getString(R.string.trending_gifs_title));

        config = TaskRepository.getInstance().getMobileConfig();

        // The waterfall is created here, before any state is dispatched, so that the first Ad1
        // step has something to start.
        initAdWaterfall();

        // load banner ad
        bannerAd = new BannerAdView(this, gifLayout, BannerAdView.ScaleMode.FillView);
        bannerAd.load();

        int gifPlaySeconds = config.getGifPlaySeconds();

        videoInfo = new VideoViewInfo();
        // An 8-second wait is the default for the update screen; a successful ad changes it to 12.
        videoInfo.setWaitTime(8);
        videoInfo.setGifPlayTime(gifPlaySeconds);
        videoInfo.setText(getString(R.string.stay_tuned));

        displayState = DisplayState.Ad1;

        showLoadingMessage(getString(R.string.loading_gifs));

        // The cycle only begins when loadGifs calls dispatchState, either at once with cached GIFs
        // or after a successful fetch.
        loadGifs();
    }

    private void startAdWaterfall() {
        if (adWaterfall != null) {
            Logger.d("TrendingGIFs - Start Ad Waterfall");
            adWaterfall.start();
        } else {
            Logger.d("TrendingGIFs - Unable to start Ad Waterfall, interstitialAdWaterfall is null");
        }
    }

    private enum DisplayState { Ad1, Ad2, GIF, UpdateTxt }

    /**
     * Performs the action for the current state without changing it; each action later leads back
     * to advanceState. Ad1 and Ad2 start the same waterfall, so each cycle tries for two ads.
     */
    private synchronized void dispatchState() {
        // if we are currently finishing up, make no more changes
        if (this.isFinishing()) {
            Logger.d("TrendingGIFs - Activity is finishing, skip move forward");
            return;
        }

        switch (this.displayState) {
            case Ad1:
                Logger.d("TrendingGIFs - Attempt Ad Waterfall 1");
                startAdWaterfall();
                break;

            case Ad2:
                Logger.d("TrendingGIFs - Attempt Ad Waterfall 2");
                startAdWaterfall();
                break;

            case GIF:
                Logger.d("TrendingGIFs - Play GIFs");
                displayNextGif();
                break;

            case UpdateTxt:
                Logger.d("TrendingGIFs - Show Update Screen");
                showUpdateScreen();
                break;
        }
    }

    /**
     * Steps to the next state and dispatches it. Both methods synchronize on the activity, so a
     * state change and its dispatch are not interleaved with another synchronized call. For
     * example, a GIF timer ending in GIF moves the state to UpdateTxt and shows the update screen.
     */
    private synchronized void advanceState() {
        DisplayState oldState = this.displayState;

        switch (this.displayState) {
            case Ad1:
                this.displayState = DisplayState.Ad2;
                break;

            case Ad2:
                this.displayState = DisplayState.GIF;
                break;

            case GIF:
                this.displayState = DisplayState.UpdateTxt;
                break;

            case UpdateTxt:
                this.displayState = DisplayState.Ad1;
                break;
        }

        Logger.d("TrendingGIFs - UpdateState called, moving from " + oldState + " to " + this.displayState + ".");
        dispatchState();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The timers are cancelled only when the activity is leaving for good; an ordinary pause
        // leaves them counting.
        if (this.isFinishing()) {
            if (updateTimer != null) {
                updateTimer.cancel();
                updateTimer = null;
            }

            if (gifTimer != null) {
                gifTimer.cancel();
                gifTimer = null;
            }
        }
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.toast(this, "Low memory in trending gifs");
    }
    @Override
    protected void onDestroy() {
        Logger.d("TrendingGIFs - onDestroy");

        // Metrics are stored before the waterfall and banner are released.
        AdNetworkMetrics.Instance().storeMetrics(null);

        if (adWaterfall != null)
            adWaterfall.release();

        if (bannerAd != null)
            bannerAd.release();

        if (updateTimer != null)
            updateTimer.cancel();

        if (gifTimer != null)
            gifTimer.cancel();

        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Portrait is requested again on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (adWaterfall != null)
            adWaterfall.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Any non-portrait configuration that reaches this handler is pushed back to portrait.
        if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
            Logger.d("TrendingGIFs - Reset screen orientation to portrait");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * This is called at the start of each GIF display, so the banner changes once per cycle.
     */
    private void cycleBannerAd() {
        Logger.d("TrendingGIFs - Cycling Banner Ad");

        bannerAd.cycle();
    }

    private void showUpdateScreen() {
        Logger.d("TrendingGIFs - showUpdateScreen");

        // A GIF countdown that is still running is stopped so it cannot advance the state while
        // the update screen is showing.
        if (gifTimer != null) {
            gifTimer.cancel();
            gifTimer = null;
        }

        smallTextView.setText(videoInfo.getText());

        draweeView.setVisibility(View.GONE);
        smallTextView.setVisibility(View.VISIBLE);
        timerTextView.setVisibility(View.VISIBLE);

        // Counts down waitTime seconds, ticking every second. Integer division shows 7,999 ms as
        // 7.
        updateTimer = new CountDownTimer(videoInfo.getWaitTime() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTextView.setText(getString(R.string.next_video_in_x_seconds) + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                timerTextView.setText(R.string.loading_next_video);
                updateTimer = null;

                // The state advances only if it is still UpdateTxt; otherwise the mismatch is only
                // logged.
                if (displayState == DisplayState.UpdateTxt)
                    advanceState();
                else
                    Logger.e("TrendingGIFs - End of update screen. Current state: " + displayState + ", Should be: " + DisplayState.UpdateTxt);
            }
        }.start();
    }

    private void displayNextGif() {
        Logger.d("TrendingGIFs - displayNextGif");

        // Once the activity is finishing, no timer or image load is started.
        if (this.isFinishing()) {
            Logger.d("TrendingGIFs - displayNextGif, activity is finishing");
            return;
        }

        cycleBannerAd();

        List<GiphyGif> gifs = TaskRepository.getInstance().getGifs();

        // Returning here starts no gifTimer, so the state stays GIF and nothing in this method
        // advances the cycle.
        if (gifs == null || gifs.size() == 0) {
            Logger.toast(this, "No gifs found");
            return;
        }

        Logger.d("TrendingGIFs - displayNextGif, display next gif");

        // If the list has shrunk or the index has run past its end, the index wraps back to the
        // first GIF.
        if (gifs.size() <= gifIndex)
            gifIndex = 0;

        draweeView.setVisibility(View.VISIBLE);
        smallTextView.setVisibility(View.GONE);
        timerTextView.setVisibility(View.GONE);

        // The timer starts before the image is requested, so the GIF step lasts gifPlayTime
        // seconds however long the image takes to load.
        gifTimer = new CountDownTimer(videoInfo.getGifPlayTime() * 1000, 1000) {
            @Override
            public void onTick (long l) {
            }

            @Override
            public void onFinish () {
                gifTimer = null;

                if (displayState == DisplayState.GIF)
                    advanceState();
                else
                    Logger.e("TrendingGIFs - End of displayNextGif. Current state: " + displayState + ", Should be: " + DisplayState.GIF);
            }
        }.start();

        // The list is read again from the repository; gifIndex was bounds-checked against the list
        // fetched above.
        GiphyGif gif = TaskRepository.getInstance().getGifs().get(gifIndex);

        if (!this.isFinishing()) {
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(gif.getUrl())
                .setAutoPlayAnimations(true).build();

            draweeView.setController(controller);
        }

        // The index is advanced after use, so the next GIF step shows the following item.
        gifIndex++;
    }

    /**
     * When the repository has no list, the GIFs are fetched and the cycle is dispatched on
     * success. On error only a dialog is shown and no state is dispatched, so the cycle does not
     * start.
     */
    private void loadGifs() {

        if (TaskRepository.getInstance().getGifs() == null) {
            Logger.d("TrendingGIFs - setUpGiphy, fetch gifs");
            showProgressBar();
            TaskRepository.getInstance().fetchGifs(new ListCallback() {
                @Override
                public void onSuccess(List gifs) {
                    Logger.d("TrendingGIFs - setUpGiphy, successfully loaded gifs");
                    hideProgressBar();
                    hideLoadingLayout();
                    dispatchState();
                }

                @Override
                public void onError(String detail, int statusCode) {
                    Logger.d("TrendingGIFs - setUpGiphy, failed to load gifs");
                    hideProgressBar();
                    hideLoadingLayout();
                    DialogHelper.getInstance().showMessage(TrendingGIFsActivity.this, detail);
                }
            });
        } else {
            Logger.d("TrendingGIFs - setUpGiphy, already have gifs");
            hideProgressBar();
            hideLoadingLayout();
            dispatchState();
        }

    }

    /**
     * The ad callbacks post their view changes through runOnUiThread, so they may be invoked off
     * the main thread.
     */
    @Override
    public void onContentStarted(String title) {
        Logger.d("TrendingGIFs - startDisplayContent called. (" + title + ")");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timerTextView.setText(R.string.loading_next_video);
                hideProgressBar();
            }
        });
    }

    @Override
    public void onAdRequested() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                smallTextView.setText("");

                String loadingText = getString(R.string.loading_next_ad);

                // After Ad2 comes the GIF step, so the loading text names a GIF instead of an ad.
                if (displayState == DisplayState.Ad2)
                    loadingText = getString(R.string.loading_next_gif);

                timerTextView.setText(loadingText);

                showProgressBar();
            }
        });
    }

    /**
     * The values written here decide the next update screen. Since Ad2 runs after Ad1 and before
     * GIF and UpdateTxt, Ad2's outcome overwrites Ad1's. Success gives a 12-second wait and sends
     * a payback, and failure gives 8 seconds.
     */
    @Override
    public void onContentFinished(String provider, Boolean success) {

        Logger.d("TrendingGIFs - contentFinished for provider: " + provider + ", success: " + success);

        if (success == true) {
            videoInfo.setText(getString(R.string.well_done_acorns_earned));
            videoInfo.setWaitTime(12);

            sendPaybackInfo(provider);
        } else {
            videoInfo.setText(getString(R.string.stay_tuned));
            videoInfo.setWaitTime(8);
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressBar();

                // Only an ad state advances here, Ad1 to Ad2 or Ad2 to GIF; any other state is
                // logged.
                if (displayState == DisplayState.Ad1 || displayState == DisplayState.Ad2)
                    advanceState();
                else
                    Logger.e("TrendingGIFs - End of playing Ad. Wrong Current state: " + displayState);
            }
        });
    }

    /**
     * Reports the provider for this placement; the result of the report is only logged and does
     * not affect the cycle.
     */
    private void sendPaybackInfo(final String provider) {
        TaskRepository.getInstance().sendPayback(placement, provider, new PaybackCallback() {
            @Override
            public void onSuccess(VideoViewInfo info) {
                Logger.d("TrendingGIFs - " + provider + " sent payback info successfully: " + info);
            }

            @Override
            public void onError(String detail) {
                Logger.e("TrendingGIFs - could not send payback info successfully. " + detail);
            }
        });
    }

    /**
     * The waterfall is created and initialized only once; later calls log and return.
     */
    private void initAdWaterfall() {
        if (adWaterfall == null) {
            Logger.d("TrendingGIFs - Initialize the ad waterfall");

            adWaterfall = new AdWaterfall(this, null, this, placement, AdWaterfall.AdPosition.Preroll);
            adWaterfall.initialize();
        } else {
            Logger.d("TrendingGIFs - Ad waterfall already initialized");
        }
    }

    /**
     * Shows the full loading overlay with the given text; hideLoadingLayout removes it once GIFs
     * are ready or the fetch fails.
     */
    private void showLoadingMessage(String text) {
        loadingMessage.setText(text);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * This header progress bar is separate from the loading overlay and is toggled around GIF
     * fetches and ad requests.
     */
    private void showProgressBar() {
        vHeaderProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        vHeaderProgressBar.setVisibility(View.GONE);
    }
}
