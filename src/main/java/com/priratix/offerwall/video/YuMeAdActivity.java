/*
 * Hosts a YuMe ad full screen. onCreate applies a fullscreen theme, keeps the screen on, binds the
 * views, registers this activity with the YuMeWrapper singleton and schedules the ad. After 50 ms
 * a one-shot Timer task cancels the timer and posts showAdRunnable to the UI thread.
 * showAdRunnable sizes fLayout to the display and asks the wrapper to render into it, finishing
 * the activity if the wrapper declines. Orientation changes resize the layout again, and the back
 * key notifies the wrapper and then finishes.
 */
package com.priratix.offerwall.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class YuMeAdActivity extends Activity {

    @BindView(R.id.fLayout)
    FrameLayout fLayout;

    @BindView(R.id.rLayout)
    RelativeLayout rLayout;

    private Timer timer;

    /**
     * Read when the activity is constructed; onCreate finishes at once if it is null.
     */
    YuMeWrapper yumeWrapper = YuMeWrapper.getInstance();

    DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Runs on the UI thread. A false result from displayAd finishes the activity, while an
     * exception is only logged and leaves it open.
     */
    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                resizeFrameLayout();
                if (!yumeWrapper.displayAd(fLayout)) {
                    finish();
                }
            } catch (Exception e) {
                Logger.e("YuMe - Exception Displaying Ad.", e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The theme is set before super.onCreate so that it applies when the window is created;
        // requestWindowFeature has to come before setContentView, which Android enforces.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_yume_ad);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Binding runs after setContentView so that fLayout and rLayout can be found.
        ButterKnife.bind(this);

        if (yumeWrapper == null) {
            Logger.w("yumeWrapper is null, cant play yume ad");
            finish();
            return;
        }
        yumeWrapper.setAdActivity(this);

        scheduleShowAd();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        handleOrientation(newConfig.orientation);
    }

    @Override
    public void onBackPressed() {
        Logger.d("onBackPressed called.");

        yumeWrapper.backKeyPressed();
        finish();
    }

    private void handleOrientation(int newOrientation) {
        switch (newOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Logger.d("New Orientation: LANDSCAPE");
                resizeFrameLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                Logger.d("New Orientation: PORTRAIT");
                resizeFrameLayout();
                break;
            case Configuration.ORIENTATION_UNDEFINED:
                Logger.d("New Orientation: UNDEFINED");
                break;
            default:
                Logger.d("New Orientation: "+newOrientation);
                break;
        }
    }

    // Shows the ad after a short delay
    private void scheduleShowAd() {
        // The null check makes scheduling one-shot: a second call while the task is pending does
        // nothing.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, which is why showAd hands the
                    // view work to runOnUiThread.
                    showAd();
                }
            }, 50);
        }
    }

    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    void showAd() {
        // Called from inside the timer task; cancelling there lets the current task finish and
        // ends the timer thread.
        cancelTimer();
        runOnUiThread(showAdRunnable);
    }

    /**
     * Fills the reused displayMetrics with the default display size and applies it to fLayout,
     * reusing its existing params when present. For example, 1080x1920 in portrait gives
     * 1080x1920, and after rotation 1920x1080.
     */
    void resizeFrameLayout() {
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Zero padding on rLayout keeps it from insetting the full-size frame.
        rLayout.setPadding(0, 0, 0, 0);

        ViewGroup.LayoutParams layoutParams = fLayout.getLayoutParams();
        if (layoutParams ==  null) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        fLayout.setLayoutParams(layoutParams);
        Logger.d("Resizing FLayout: Width: " + fLayout.getLayoutParams().width + ", Height: " + fLayout.getLayoutParams().height);
    }
}
