/*
 * Lists the watch tasks from TaskRepository and opens a video or GIF screen for the tapped task.
 * updateTaskList builds the adapter from the cached tasks and, while the cache is empty, calls
 * loadTasks, whose success calls updateTaskList again. A pull to refresh runs the same fetch plus
 * refreshAccount. A local broadcast receiver, registered in onActivityCreated and removed in
 * onDestroy, rebuilds the list on UPDATED_TASKS and refreshes the balance on LOGIN_STATUS_CHANGED.
 * Opening an item needs a network connection and a signed-in user; otherwise a connection error or
 * the login screen is shown.
 */
package com.priratix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.parse.ParseUser;
import com.priratix.PriratixApplication;
import com.priratix.callback.ListCallback;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TrendingGIFsActivity;
import com.priratix.activity.YouTubeVideoActivity;
import com.priratix.adapter.WatchTaskAdapter;
import com.priratix.data.TaskRepository;
import com.priratix.model.WatchTask;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;
import com.priratix.util.AppPreferences;

import eu.erikw.PullToRefreshListView;

import java.util.List;

public class WatchTasksFragment extends BalanceFragment implements AdapterView.OnItemClickListener,
        FragmentCallback, PullToRefreshListView.OnRefreshListener {

    private WatchTaskAdapter taskAdapter;
    private PullToRefreshListView taskList;
    /**
     * Last value given to setUserVisibleHint; autoStartRunnable reads it, so that it only opens
     * content while this page is shown to the user.
     */
    private boolean isVisibleToUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_tasks, container, false);
        taskList = (PullToRefreshListView) view.findViewById(R.id.base_tasks_task_list);
        taskList.setOnRefreshListener(this);
        // The fragment is both the refresh and the click listener of the list, so pulls land in
        // onRefresh and taps in onItemClick.
        taskList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(getString(R.string.watch_tasks_title));

        updateBalance();
        updateTaskList();

        // Two actions share one receiver; onReceive tells them apart by the action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.priratix.LOGIN_STATUS_CHANGED");
        intentFilter.addAction("com.priratix.UPDATED_TASKS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes any pending autoStartRunnable posts, so nothing opens while the fragment is
        // paused.
        stopAutoStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshAccount();
    }

    private void stopAutoStart() {
        handler.removeCallbacks(autoStartRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onActivityCreated, so the broadcast manager holds no
        // reference to this receiver after the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0) {
            WatchTask task = taskAdapter.getItem(position);
            if (task != null) {
                String offerwallName = task.getOfferwallName();
                startOfferwall(offerwallName);
            }
        }
    }

    private void startOfferwall(String offerwallName) {
        // Checks run in order, network first and then the user id, so an offline tap shows the
        // connection error even when logged out.
        if (PriratixApplication.isNetworkConnected()) {
            if (currentUserId() != null) {
                openOfferwall(offerwallName);
            } else {
                showLoginScreen();
            }
        } else {
            DialogHelper.getInstance().showMessage(getActivity(), R.string.connection_error);
        }
    }

    private void openOfferwall(String offerwallName) {
        // The view is logged to Answers before the switch, so names that open nothing are counted
        // too.
        logOfferwallView(offerwallName);

        // A null name would throw NullPointerException at this string switch. The eight video
        // names share YouTubeVideoActivity and the GIF name opens TrendingGIFsActivity, each
        // passing the name in the EXTRA_OFFERWALL_NAME extra; any other name only shows a message.
        switch (offerwallName) {
            case "watch_trending_videos":
            case "watch_trending_trailers":
            case "watch_movie_trailer_theater":
            case "watch_sports_top_ten":
            case "watch_todays_top_news":
            case "watch_comedy_top_ten":
            case "watch_all_things_gaming":
            case "watch_healthier_living":
                Intent intent = new Intent(getActivity(), YouTubeVideoActivity.class);
                intent.putExtra("com.priratix.EXTRA_OFFERWALL_NAME", offerwallName);
                startActivity(intent);
                break;

            case "watch_gifs_gone_viral":
                Intent gifIntent = new Intent(getActivity(), TrendingGIFsActivity.class);
                gifIntent.putExtra("com.priratix.EXTRA_OFFERWALL_NAME", offerwallName);
                startActivity(gifIntent);
                break;

            default:
                DialogHelper.getInstance().showMessage(getActivity(), "Unable to retrieve content");
                break;
        }
    }

    public void refreshTasks() {
        if (PriratixApplication.isNetworkConnected()) {
            // Online, the task fetch and refreshAccount start together; the refresh spinner is
            // closed by the fetch callback, not here.
            loadTasks();

            refreshAccount();
        } else {
            // Every refresh path, including offline and error, ends with taskList.onRefreshComplete().
            taskList.onRefreshComplete();
            DialogHelper.getInstance().showMessage(getActivity(), getString(R.string.connection_error));
        }
    }

    @Override
    public void onRefresh() {
        refreshTasks();
    }

    private void loadTasks() {
        TaskRepository.getInstance().fetchWatchTasks(new ListCallback() {
            @Override
            public void onSuccess(List list) {
                taskList.onRefreshComplete();
                // A null or empty result leaves the current adapter in place; calling
                // updateTaskList on an empty cache would start another fetch.
                if (list != null && list.size() > 0) {
                    updateTaskList();
                }
            }

            @Override
            public void onError(String error, int code) {
                taskList.onRefreshComplete();
            }
        });

    }

    private void updateTaskList() {
        // getActivity is null once the fragment is detached, for example when a fetch finishes
        // after the user left, and then nothing is touched.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            List<WatchTask> tasks = TaskRepository.getInstance().getWatchTasks();

            // An empty cache starts a fetch; its success calls back into this method once tasks
            // are there.
            if (tasks.size() == 0) {
                loadTasks();
            } else {
                taskAdapter = new WatchTaskAdapter(activity, tasks);
                taskList.setAdapter(taskAdapter);
            }
        }
    }

    private String currentUserId() {
        // Both the stored authorization flag and a current Parse user are required; if either is
        // missing the result is null and startOfferwall shows the login screen.
        return (AppPreferences.getInstance().isAuthorized() && ParseUser.getCurrentUser() != null) ?
                ParseUser.getCurrentUser().getObjectId() : null;
    }

    private void showLoginScreen() {
        ((MainActivity) getActivity()).startLogin();
    }

    /**
     * Opens the GIF content only while isVisibleToUser is true; on a hidden page it just logs and
     * does nothing.
     */
    final Runnable autoStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisibleToUser) {
                Logger.d("auto staring.");
                startOfferwall("watch_gifs_gone_viral");
            } else {
                Logger.d("Skip auto start");
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the fragment; stopAutoStart clears
     * autoStartRunnable from its queue.
     */
    final Handler handler = new Handler();

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.priratix.UPDATED_TASKS")) {
                    updateTaskList();
                } else if (action.equals("com.priratix.LOGIN_STATUS_CHANGED")) {
                    refreshBalance();
                }
            }
        }
    };

    private void logOfferwallView(String offerwallName) {
        Answers.getInstance().logCustom(new CustomEvent("Watch Tab Views")
                .putCustomAttribute("Name", offerwallName));
    }

    @Override
    public void onBaseAttached(BalanceFragment fragment) {
        // When onBaseAttached is called, any pending autoStartRunnable is removed, the same as on
        // pause.
        stopAutoStart();
    }

    @Override
    public void onBaseDetached(BalanceFragment fragment) {

    }
}
