/*
 * Start-up screen that decides when to open MainActivity. With a network it fetches the mobile
 * config: a forced upgrade shows the update dialog and any other config opens MainActivity. A
 * failed fetch falls back to a cached user, then to a delayed retry, then to an error message.
 * Offline, MainActivity opens only when a cached user exists. retryCount and the pending
 * retryRunnable carry state between attempts, and onDestroy drops any retry still waiting.
 */
package com.priratix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;
import com.priratix.BaseApplication;
import com.priratix.PriratixApplication;
import com.priratix.callback.ResultCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.MobileConfig;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;

import java.util.Random;

public class LaunchActivity extends BaseTopBarActivity {

    /**
     * Counts the retries already scheduled. It is checked before it is incremented, so at most
     * four retries follow the first attempt.
     */
    private int retryCount = 0;
    private final Random random = new Random();
    /**
     * Created with the activity, so posted retries run on the thread that created the activity.
     */
    private final Handler handler = new Handler();
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            fetchMobileConfig();
        }
    };

    private TaskRepository dataManager;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                       Lifecycle Methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_launch);

        dataManager = TaskRepository.getInstance();

        /* Set up the app specific utilities */
        BaseApplication.initUtils();

        /* Initialize the Google Ads SDK. */
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        if (PriratixApplication.isNetworkAvailable()) {
            fetchMobileConfig();
        }
        else {
            if (dataManager.getCachedUser() != null) {
                startMainActivity();
            }
            else {
                showError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A retry still pending would fetch and navigate from this destroyed screen.
        handler.removeCallbacks(retryRunnable);
        super.onDestroy();
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                      Helper Methods
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private void fetchMobileConfig() {
        Logger.d("getMobileConfig retry count " + retryCount);

        final Activity activity = this;

        dataManager.getMobileConfig(new ResultCallback<MobileConfig>() {
            @Override
            public void onSuccess(MobileConfig response) {
                if (response != null) {
                    Logger.d("LaunchActivity - getMobileConfig: " + response.toString());

                    if (response.getShouldForceUpgrade()) {
                        DialogHelper.getInstance().showUpdateDialog(activity);
                    }
                    else {
                        startMainActivity();
                    }
                }
                else {
                    Logger.e("LaunchActivity - Failed to load mobile config");
                    showError();
                }
            }

            @Override
            public void onFailure(String message, int code) {
                if (dataManager.getCachedUser() != null) {
                    startMainActivity();
                }
                else if (retryCount <= 3 && (code == 500 || code == -1)) { /* Retry after a server error or a failed call. */
                    retryCount++;
                    // The delay is a random 600 to 1000 ms times the retry number: the first retry
                    // waits 600–1000 ms and the fourth waits 2400–4000 ms.
                    int delay = (6 + random.nextInt(5)) * 100 * retryCount;
                    handler.postDelayed(retryRunnable, delay);
                }
                else { /* The user has no saved user info stored locally. */
                    showError();
                }
            }
        });
    }

    private void showError() {
        // The network is checked again here, so the message tells a lost connection apart from a
        // server problem.
        String errorMessage = (PriratixApplication.isNetworkAvailable()) ? getString(R.string.server_error) : getString(R.string.connection_error);
        DialogHelper.getInstance().showMessage(this, errorMessage);
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so back from MainActivity does not return to it.
        finish();
    }
}
