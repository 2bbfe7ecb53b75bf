/*
 * Robolectric tests of the main screen's Play tab list. Each test signs in through the inherited
 * fetchConfig and login, builds MainActivity, and finds the list inside TaskListFragment. It then
 * taps rows, refreshes, or feeds activity results, and checks which screen was started, which
 * dialog appeared, or how the rows changed. The fields activity and list are filled by openPlayTab
 * or by the test itself, and the rowOf, tap and rowTitle helpers read them, so a test must open
 * the tab before it calls them. One test swaps the static API client for a proxy and puts the real
 * one back in a finally block.
 */
package com.priratix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.activity.CactusmediaActivity;
import com.priratix.activity.ClicksmobActivity;
import com.priratix.activity.MainActivity;
import com.priratix.activity.QuickTaskActivity;
import com.priratix.activity.TrendingGIFsActivity;
import com.priratix.activity.YouTubeVideoActivity;
import com.priratix.data.TaskRepository;
import com.priratix.model.PlayTask;
import com.priratix.network.PriratixAPI;
import com.priratix.network.PriratixApiClient;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import eu.erikw.PullToRefreshListView;
import retrofit.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskListFragmentTest extends TestUtil {

    /**
     * Set by openPlayTab or emptyPlayListIsNotFetchedOverAndOver. tap reads it to see which
     * activity was started.
     */
    private MainActivity activity;
    /**
     * The Play tab's list. It is null until openPlayTab finds it, so rowOf, tap and rowTitle need
     * openPlayTab to have run first.
     */
    private PullToRefreshListView list;

    /** Signs in and opens the main screen on its Play tab, once the play tasks are listed. */
    private void openPlayTab() throws Exception {
        fetchConfig();
        login();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Keeps the view of the last TaskListFragment found. If none is attached, list stays null
        // and the wait below fails with a NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TaskListFragment) {
                list = (PullToRefreshListView) fragment.getView().findViewById(R.id.base_tasks_task_list);
            }
        }
        // The adapter is checked first because it stays null until the first load. More than two
        // rows means the daily poll and the offerwall rows that later asserts look up are in
        // place.
        idleUntil("play tasks", () -> list.getAdapter() != null && list.getCount() > 2);
        // The first start asks for permissions.
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /**
     * Scans rows from the top and returns the first one whose offerwall name matches. A null name
     * matches the first row that has no offerwall name. An AssertionError is thrown if no row
     * matches.
     */
    private int rowOf(String offerwallName) {
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((PlayTask) list.getItemAtPosition(i)).getOfferwallName();
            if (offerwallName == null ? name == null : offerwallName.equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + offerwallName);
    }

    /**
     * Clicks the row with both position and id set to the row index. It then runs everything
     * posted to the main looper, so a start queued by the click is recorded. It returns null when
     * the click started no activity.
     */
    private Intent tap(int row) {
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Inflates a fresh view for the row (convertView null), so the title comes from that row's
     * data alone and not from a recycled view.
     */
    private String rowTitle(int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.main_label)).getText().toString();
    }

    @Test
    public void playTasksListedPollFirstAndPullRefreshes() throws Exception {
        openPlayTab();
        assertTrue(((PlayTask) list.getItemAtPosition(0)).isDailyPoll());
        assertEquals("DAILY POLL", rowTitle(0));
        // Every listed task, poll and offerwalls alike, must carry a positive reward.
        for (int i = 0; i < list.getCount(); i++) {
            assertTrue(((PlayTask) list.getItemAtPosition(i)).getRewardAmount() > 0);
        }
        int rows = list.getCount();

        // performRefresh flags the list as refreshing before any network answer. That is why the
        // flag can be asserted before idling.
        list.performRefresh();
        assertTrue(list.isRefreshing());
        idleUntil("refresh done", () -> !list.isRefreshing());
        // A refresh of unchanged server data must neither drop nor duplicate rows.
        assertEquals(rows, list.getCount());
    }

    @Test
    public void tasksAndOfferwallsOpenTheirScreens() throws Exception {
        openPlayTab();
        PlayTask poll = (PlayTask) list.getItemAtPosition(0);
        Intent quick = tap(0);
        assertEquals(QuickTaskActivity.class.getName(), quick.getComponent().getClassName());
        // The started task screen is told which task to open by its Parse id.
        assertEquals(poll.getParseId(), quick.getStringExtra("EXTRA_TASK_ID"));

        assertEquals(ClicksmobActivity.class.getName(), tap(rowOf("clicksmob")).getComponent().getClassName());
        assertEquals(CactusmediaActivity.class.getName(), tap(rowOf("cactusmedia")).getComponent().getClassName());
        Intent watch = tap(rowOf("watch_trending_videos"));
        assertEquals(YouTubeVideoActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("watch_trending_videos", watch.getStringExtra("com.priratix.EXTRA_OFFERWALL_NAME"));

        // SDK offerwalls show the app's own texts for them and open in their SDK (a stand-in
        // here, which logs the request).
        assertEquals("TRIALPAY", rowTitle(rowOf("trialpay")));
        // An SDK offerwall starts no activity through this shadow, so tap returns null.
        assertNull(tap(rowOf("trialpay")));
        String userId = ParseUser.getCurrentUser().getObjectId();
        // The first TrialPay log line must end with the signed-in user's object id as sid.
        assertTrue(ShadowLog.getLogsForTag("TrialPay").get(0).msg.endsWith("sid=" + userId));
        assertNull(tap(rowOf("supersonic")));
        assertTrue(ShadowLog.getLogsForTag("Supersonic").get(0).msg.contains("user=" + userId));
        // None of the taps above may have ended in an error dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void completedTaskOffersBonusVideo() throws Exception {
        openPlayTab();
        // The main screen's other loads are in, so the list changes only through this job.
        idleUntil("work tasks", () -> TaskRepository.getInstance().getLocationTasks().size() > 0);
        // Flushes whatever the finished load posted, so nothing else is pending when the result
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();

        // The task screen comes back with its task answered.
        Intent task = tap(rowOf(null));
        Intent answered = new Intent().putExtra("EXTRA_TASK_OVERVIEW_CODE", 6548);
        // Delivers the result to the activity as the answer to the request that started the intent
        // named by task.
        shadowOf(activity).receiveResult(task, Activity.RESULT_OK, answered);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.bonus_video_prompt_message), shadowOf(prompt).getMessage().toString());

        // OK plays the bonus video; when it ends, the list is loaded again.
        ListAdapter before = list.getAdapter();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("list reloaded after the video", () -> list.getAdapter() != before);
    }

    @Test
    public void emptyPlayListIsNotFetchedOverAndOver() throws Exception {
        fetchConfig();
        login();
        // The API answers with no play tasks and no offerwalls, a moment later on the main thread
        // as Retrofit does. A fetch started while such an answer is handled is one more turn of a
        // loop that never ends.
        final PriratixAPI api = ReflectionHelpers.getStaticField(PriratixApiClient.class, "api");
        // True only while a fake answer's success callback runs. A playTasks call made inside that
        // callback counts as a refetch.
        final AtomicBoolean answering = new AtomicBoolean();
        final AtomicInteger refetches = new AtomicInteger();
        // Only playTasks and offerwallTasks are faked. Each gets an empty list, 1 ms later on the
        // main looper, through the Callback taken from its first argument.
        ReflectionHelpers.setStaticField(PriratixApiClient.class, "api", Proxy.newProxyInstance(PriratixAPI.class.getClassLoader(),
                new Class<?>[]{PriratixAPI.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("playTasks") && !method.getName().equals("offerwallTasks")) {
                        return method.invoke(api, args);
                    }
                    if (method.getName().equals("playTasks") && answering.get()) {
                        refetches.incrementAndGet();
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        answering.set(true);
                        ((Callback) args[0]).success(new ArrayList<>(), null);
                        answering.set(false);
                    }, 1);
                    return null;
                }));
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Twenty steps of 10 ms give 200 ms of simulated time. A loop answering every 1 ms
            // would have refetched many times by then.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            assertEquals(0, refetches.get());
        } finally {
            // Restores the real client even when the assert fails, so later tests do not meet the
            // proxy.
            ReflectionHelpers.setStaticField(PriratixApiClient.class, "api", api);
        }
    }

    @Test
    public void offlinePullShowsConnectionError() throws Exception {
        openPlayTab();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app treats the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        list.performRefresh();
        // The refresh must end at once, not stay spinning while waiting for an answer.
        assertFalse(list.isRefreshing());
        assertEquals(activity.getString(R.string.connection_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void gifScreenAutoStartsAfterConfiguredDelay() throws Exception {
        openPlayTab();
        // The configured delay in seconds. For example, with a delay of 5, nothing may be started
        // after 4 more simulated seconds, and the GIF screen must be started after the 5th.
        int delay = TaskRepository.getInstance().getMobileConfig().getGifAutoStartSeconds();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(delay - 1));
        // peek leaves the queue as it is, so the final check still sees the first start.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent gifs = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrendingGIFsActivity.class.getName(), gifs.getComponent().getClassName());
        assertEquals("watch_gifs_gone_viral", gifs.getStringExtra("com.priratix.EXTRA_OFFERWALL_NAME"));
    }
}
