/*
 * Main tabbed screen. onCreate asks for location and storage permissions, builds five tab pages,
 * listens for local broadcasts, starts loading tasks and registers for the account refresh. Task
 * loads announce new data with UPDATED_TASKS broadcasts. A finished login saves credentials,
 * fetches the user and broadcasts LOGIN_STATUS_CHANGED; statusReceiver catches that and reloads
 * tasks. selectedTab links the pager listener, which notifies the fragments being left and shown,
 * with back handling, which lets a forum page go back first.
 */
package com.priratix.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.provider.WebAuthProvider;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.priratix.BaseApplication;
import com.priratix.PriratixApplication;
import com.priratix.adapter.TabPagerAdapter;
import com.priratix.callback.CompletionCallback;
import com.priratix.callback.ListCallback;
import com.priratix.callback.ResultCallback;
import com.priratix.data.TaskRepository;
import com.priratix.fragment.BalanceFragment;
import com.priratix.fragment.FragmentCallback;
import com.priratix.fragment.ForumFragment;
import com.priratix.fragment.SettingsFragment;
import com.priratix.fragment.ShareAndEarnFragment;
import com.priratix.fragment.TaskListFragment;
import com.priratix.fragment.TasksFragment;
import com.priratix.fragment.WatchTasksFragment;
import com.priratix.fragment.WorkTasksFragment;
import com.priratix.offerwall.banner.BannerAdView;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.CredentialsStore;
import com.priratix.util.LocationProvider;
import com.priratix.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Requested together, but ensurePermissions decides whether to ask by checking only the first
     * entry, coarse location.
     */
    String[] requiredPermissions = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @BindView(R.id.myCoordinatorLayout)
    CoordinatorLayout coordinatorLayout;

    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    @BindView(R.id.pager)
    ViewPager mViewPager;

    @BindView(R.id.banner_container)
    LinearLayout bannerContainer;

    private TabPagerAdapter pagerAdapter;

    /**
     * Index of the page on screen. pageChangeListener uses it to find the page being left, and
     * onBackPressed uses it to find the visible page.
     */
    int selectedTab = 0;

    private BannerAdView bannerAdView;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *                        Lifecycle
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @TargetApi(Build.VERSION_CODES.M)
    public void ensurePermissions(String[] permissions) {
        // A rationale is shown if the system asks for one for any listed permission, not only the
        // first.
        boolean shouldShowRationale = false;

        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                shouldShowRationale = true;
                break;
            }
        }

        // Only permissions[0] decides whether to request. If coarse location is already granted,
        // nothing is requested, not even storage.
        int hasLocation = BaseApplication.getAppContext().checkCallingOrSelfPermission(permissions[0]);

        if (hasLocation != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRationale) {
                Logger.d("Displaying permission rationale to provide additional context.");
                // The indefinite snackbar waits for the user's OK before the system prompt
                // appears.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Permissions required for core " +
                        "features are missing, you will be prompted now", Snackbar.LENGTH_INDEFINITE);
                snackbar.setActionTextColor(Color.RED);
                snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request code 0x1111 is the one onRequestPermissionsResult handles.
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 0x1111);
                    }
                });

                View snackbarView = snackbar.getView();
                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);

                snackbar.show();
            }
            else {
                ActivityCompat.requestPermissions(this, permissions,
                        0x1111);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Views must be bound before ensurePermissions, whose snackbar is anchored to
        // coordinatorLayout.
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensurePermissions(requiredPermissions);
        }

        setupViewPager();

        /* Listen for task updates and login status changes. */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.priratix.UPDATED_TASKS");
        filter.addAction("com.priratix.LOGIN_STATUS_CHANGED");
        // Registered before loadTasks and removed in onDestroy. statusReceiver acts only on
        // LOGIN_STATUS_CHANGED, so UPDATED_TASKS broadcasts reach it without effect.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);

        loadTasks();

        /* Refresh the account and let any listening fragments know about it. */
        broadcastAccountChange();

        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // bannerAdView may be null, so it is paused only once it has been set.
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }

    private void setupViewPager() {

        // Both device types get five pages in the same order except the second: watch tasks on
        // television, work tasks elsewhere. Each page's icon goes in at the same index, which
        // setTabIcons relies on.
        ArrayList<BalanceFragment> fragments = new ArrayList<>();
        ArrayList<Integer> resIdTabIconList = new ArrayList<>();
        boolean isTV = BaseApplication.getInstance().isTelevision();

        if (isTV) {
            fragments.add(new TaskListFragment());
            resIdTabIconList.add(R.drawable.play_tasks_icon);

            fragments.add(new WatchTasksFragment());
            resIdTabIconList.add(R.drawable.watch_tasks_icon);

            fragments.add(new ShareAndEarnFragment());
            resIdTabIconList.add(R.drawable.share_icon);

            fragments.add(new TasksFragment());
            resIdTabIconList.add(R.drawable.my_tasks_icon);

            fragments.add(new SettingsFragment());
            resIdTabIconList.add(R.drawable.account_icon);
        }
        else {
            fragments.add(new TaskListFragment());
            resIdTabIconList.add(R.drawable.play_tasks_icon);

            fragments.add(new WorkTasksFragment());
            resIdTabIconList.add(R.drawable.new_tasks_icon);

            fragments.add(new ShareAndEarnFragment());
            resIdTabIconList.add(R.drawable.share_icon);

            fragments.add(new TasksFragment());
            resIdTabIconList.add(R.drawable.my_tasks_icon);

            fragments.add(new SettingsFragment());
            resIdTabIconList.add(R.drawable.account_icon);
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, fragments);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mTabLayout.setupWithViewPager(mViewPager);
        // Icons are applied after setupWithViewPager because that call creates the tabs from the
        // adapter's pages; there must be a tab for every icon index.
        setTabIcons(resIdTabIconList);
    }

    /**
     * Set the icons for each tab
     *
     * @param resIdTabIconList is a list of the resource ids for the icons
     */
    void setTabIcons(ArrayList<Integer> resIdTabIconList) {
        for (int i = 0; i < resIdTabIconList.size(); i++) {
            mTabLayout.getTabAt(i).setIcon(getTintedIcon(resIdTabIconList.get(i)));
        }
    }

    /**
     * "com.priratix.ACCOUNT" is sent only after the account refresh completes.
     */
    protected void broadcastAccountChange() {
        TaskRepository.getInstance().addStatusListener(new CompletionCallback() {
            @Override
            public void onComplete() {
                /* Create an intent to let the rest of the app know to use the new session. */
                Intent intent = new Intent("com.priratix.ACCOUNT");
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }
        });
    }

    private void loadTasks() {
        if (PriratixApplication.isNetworkAvailable()) {
            // The location is read once, before any call starts, and is reused by the geofence
            // call after the available tasks arrive.
            final Location location = LocationProvider.getInstance().getLastLocation();

            // The completed-task sync and the watch-task fetch are started with callbacks that do
            // nothing on success or error.
            TaskRepository.getInstance().syncCompletedTasks(new ListCallback() {
                @Override
                public void onSuccess(List response) {
                }

                @Override
                public void onError(String message, int code) {

                }
            });

            TaskRepository.getInstance().fetchWatchTasks(new ListCallback() {
                @Override
                public void onSuccess(List response) {
                }

                @Override
                public void onError(String message, int code) {
                }
            });

            // Available tasks and play tasks each send UPDATED_TASKS when they arrive, and geofence
            // tasks fire only on non-TV devices.
            TaskRepository.getInstance().loadAvailableTasks(new ListCallback() {
                @Override
                public void onSuccess(List response) {
                    Intent intent = new Intent("com.priratix.UPDATED_TASKS");
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                    if (!BaseApplication.getInstance().isTelevision()) {
                        TaskRepository.getInstance().fireGeofenceTasks(location, null, false, null);
                    }
                }

                @Override
                public void onError(String message, int code) {
                }
            });

            TaskRepository.getInstance().loadPlayTasks(new ListCallback() {
                @Override
                public void onSuccess(List response) {
                    Intent intent = new Intent("com.priratix.UPDATED_TASKS");
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                }

                @Override
                public void onError(String message, int code) {

                }
            });
        }
    }

    /**
     * Reloads tasks when login status changes, for example after broadcastLoginChanged; any other
     * action is ignored.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            if (intentAction != null) {
                if (intentAction.equals("com.priratix.LOGIN_STATUS_CHANGED")) {
                    loadTasks();
                }
            }
        }
    };

    /**
     * Turns an icon into a single-color shape that keeps only the source alpha.
     */
    private Drawable getTintedIcon(int icon) {
        Drawable tabIcon = getResources().getDrawable(icon);

        int color = Color.parseColor("#ffffff");

        // For white (0xFFFFFFFF) these integer divisions give red 255 (0xFF0000 / 0xFFFF), green
        // 256 (0xFF00 / 0xFF) and blue 255.
        float red = (color & 0xFF0000) / 0xFFFF;
        float green = (color & 0xFF00) / 0xFF;
        float blue = color & 0xFF;

        // Each color row has zero weights and only an offset, so each pixel's RGB becomes red,
        // green and blue (clamped to 255). The alpha row copies the source alpha, so the icon
        // keeps its outline and turns white.
        float[] matrix = {0, 0, 0, 0, red, 0, 0, 0, 0, green, 0, 0, 0, 0, blue, 0, 0, 0, 1, 0};
        ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
        tabIcon.setColorFilter(colorFilter);

        return tabIcon;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Both pages are cast to FragmentCallback and BalanceFragment, so every page in the
            // adapter must implement FragmentCallback. The page at the old selectedTab is notified
            // first, then the new page. selectedTab is updated last so the next change finds the
            // page being left.
            FragmentCallback deselectedFragmentCallback = (FragmentCallback) pagerAdapter.getFragment(selectedTab);
            deselectedFragmentCallback.onBaseAttached((BalanceFragment) deselectedFragmentCallback);

            FragmentCallback selectedFragmentCallback = (FragmentCallback) pagerAdapter.getFragment(position);
            selectedFragmentCallback.onBaseDetached((BalanceFragment) selectedFragmentCallback);

            selectedTab = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onBackPressed() {
        Fragment fragment = pagerAdapter.getFragment(selectedTab);

        /* Let the forum fragment handle the back key first. */
        if (fragment != null && fragment.getClass().getCanonicalName().equalsIgnoreCase(ForumFragment.class.getCanonicalName())) {
            ForumFragment forumFragment = (ForumFragment) fragment;

            if (!forumFragment.goBackIfPossible()) {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    private Map<String, Object> buildLoginParams() {
        Map<String, Object> parameters = new HashMap<>();

        // Users who have logged in before start on the login screen, others on sign up. startLogin
        // calls markLoggedIn, which affects later calls.
        parameters.put("initialScreen", PreferenceStore.hasLoggedInBefore(this) ? "login" : "signUp");

        // Both sides are fixed literals, so the second branch always applies and the title is
        // Prizebox Vision.
        if ("prizeboxvision".equalsIgnoreCase("nutquest")) {
            parameters.put("title", "Nut Quest");
            parameters.put("mainColor", "#49B46C");
        }
        else if ("prizeboxvision".equalsIgnoreCase("prizeboxvision")) {
            parameters.put("title", "Prizebox Vision");
            parameters.put("mainColor", "#084c7c");
        }
        else {
            parameters.put("title", "Prizebox");
            parameters.put("mainColor", "#084c7c");
        }

        return parameters;
    }

    public void startLogin() {
        Map<String, Object> parameters = buildLoginParams();

        String clientId = getString(R.string.com_auth0_client_id);
        String domain = getString(R.string.com_auth0_domain);
        String scheme = getString(R.string.com_auth0_scheme);
        String audience = getString(R.string.com_auth0_audience);

        // These literals never match, so the non-staging client id, domain, scheme and audience
        // stay in use.
        if ("release".equalsIgnoreCase("staging")) {
            clientId = getString(R.string.com_auth0_client_id_staging);
            domain = getString(R.string.com_auth0_domain_staging);
            scheme = getString(R.string.com_auth0_scheme_staging);
            audience = getString(R.string.com_auth0_audience_staging);
        }

        Auth0 account = new Auth0(clientId, domain);
        account.a(true);

        // Starts the web login with the branding parameters, the openid and user_metadata scope,
        // and the chosen scheme and audience.
        WebAuthProvider.init(account)
                .withParameters(parameters)
                .withScope("openid user_metadata")
                .withScheme(scheme)
                .withAudience(audience)
                .start(this, new com.auth0.android.provider.AuthCallback() {
                    @Override
                    public void onSuccess(com.auth0.android.result.Credentials account) {
                        Logger.d("MainActivity - Login succeeded");

                        // The success result is handled on the UI thread, where the toast is shown
                        // and the follow-up work starts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "Loading User Account...", Toast.LENGTH_SHORT).show();

                                // Credentials are saved and the login mark is set before fetchUser
                                // starts, so the next buildLoginParams opens on the login screen.
                                CredentialsStore.saveCredentials(MainActivity.this, account);
                                PreferenceStore.markLoggedIn(MainActivity.this);

                                TaskRepository.getInstance().fetchUser(new ResultCallback<String>() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Logger.d("LockActivity - fetch user succeeded");
                                        // The broadcast reaches statusReceiver, which reloads
                                        // tasks for the new account.
                                        broadcastLoginChanged();
                                    }

                                    @Override
                                    public void onFailure(String message, int code) {
                                        Logger.d("LockActivity - fetch user failed: " + message);
                                        logLoginFailure("Unable to retrieve parse session");
                                        showLoginFailedToast();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        if (error != null && error.getDescription() != null) {
                            Logger.d("MainActivity - onError: " + error.getDescription());
                            logLoginFailure(error.getDescription());
                        }
                        // Any authentication failure closes this activity. The description is
                        // logged first when one is present.
                        finish();
                    }
                });
    }

    private void showLoginFailedToast() {
        Toast.makeText(MainActivity.this, "Login Failed. Unable to retrieve account info.", Toast.LENGTH_LONG).show();
    }

    private void logLoginFailure(String reason) {
        // Recorded as a custom Answers event, with the reason as an attribute.
        CustomEvent loginFailed = new CustomEvent("Login Failed");
        loginFailed.putCustomAttribute("Reason", reason);
        Answers.getInstance().logCustom(loginFailed);
    }

    private void broadcastLoginChanged() {
        Logger.d("MainActivity - return login success/changed intents");

        // After the login was successful, broadcast the changed login status.
        Intent intent = new Intent("com.priratix.LOGIN_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0x1111: {
                /* If request is cancelled, the result arrays are empty. */
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationProvider.getInstance().getLastLocation();
                }
                else {
                    /* Permission was denied. Display an error message. */
                    Toast.makeText(
                            this,
                            "Denying permissions will cause features to be disabled, update permissions via device settings.",
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }
}
