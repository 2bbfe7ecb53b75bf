/*
 * Keeps the app's task lists, mobile config and account-refresh state in one lazily created
 * instance, and routes fetches through the REST client or Parse. Fetched tasks are merged with
 * held ones by id through keepAnswers, so answers in progress survive a reload. forgetTask drops a
 * task after a submit or an abandon. Blocking Parse jobs run on one worker thread and post their
 * results back through a main-looper Handler, and screens learn of changes through local
 * broadcasts and the completion callback.
 */
package com.priratix.data;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.priratix.PriratixApplication;
import com.priratix.callback.CompletionCallback;
import com.priratix.callback.ConfigCallback;
import com.priratix.callback.ListCallback;
import com.priratix.callback.NotificationCallback;
import com.priratix.callback.PaybackCallback;
import com.priratix.callback.ResultCallback;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.model.BaseTask;
import com.priratix.model.CactusmediaOffer;
import com.priratix.model.CompletedTask;
import com.priratix.model.GiphyGif;
import com.priratix.model.MobileConfig;
import com.priratix.model.OfferwallTask;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.PlayTask;
import com.priratix.model.WatchTask;
import com.priratix.model.WorkTask;
import com.priratix.network.ParseCampaignService;
import com.priratix.network.PriratixApiClient;
import com.priratix.network.ProximityIntentReceiver;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DistanceCalculator;
import com.priratix.util.LocationProvider;
import com.priratix.util.PreferenceStore;
import com.priratix.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds the task lists, the config and the user session, and is the one place the screens fetch
 * and save through. REST calls report on the main thread; blocking Parse work runs on a worker
 * thread and reports back on the main thread.
 */
public class TaskRepository {

    // Radius of a geofence around a task, in metres.
    private static final float GEOFENCE_RADIUS = 200;

    private static TaskRepository instance;

    private final PriratixApiClient client = new PriratixApiClient();
    /**
     * A single thread, so queued Parse jobs (account refresh, task submit) run one at a time in
     * the order they were queued.
     */
    private final Executor worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Callers waiting for the running account refresh; emptied when it ends.
     */
    private final List<CompletionCallback> statusListeners = new ArrayList<>();

    /**
     * Null until fetched, or until getMobileConfig() reads the saved one.
     */
    private MobileConfig mobileConfig;
    private List<WorkTask> locationTasks = new ArrayList<>();
    private List<PlayTask> playTasks = new ArrayList<>();
    private List<WatchTask> watchTasks = new ArrayList<>();
    private List<CompletedTask> completedTasks = new ArrayList<>();
    private List<GiphyGif> gifs;
    private CompletionCallback completionCallback;
    /**
     * True from the start of an account refresh until the main-thread post that ends it.
     */
    private boolean refreshingAccount;

    public static TaskRepository getInstance() {
        if (instance == null) {
            instance = new TaskRepository();
        }
        return instance;
    }

    // =========================================================================================== //
    // Config and user
    // =========================================================================================== //

    /**
     * The config fetched last, or the one saved by an earlier run; null before any.
     */
    public MobileConfig getMobileConfig() {
        // The saved config is read only while no config is held, so later calls return the held
        // one.
        if (mobileConfig == null) {
            mobileConfig = PreferenceStore.getMobileConfig(PriratixApplication.getAppContext());
        }
        return mobileConfig;
    }

    public void getMobileConfig(final ResultCallback<MobileConfig> callback) {
        client.fetchMobileConfig(new ConfigCallback() {
            @Override
            public void onSuccess(MobileConfig config) {
                // Only a successful fetch replaces the held config; on error the old one stays.
                mobileConfig = config;
                callback.onSuccess(config);
            }

            @Override
            public void onError(String message, int code) {
                callback.onFailure(message, code);
            }
        });
    }

    /**
     * The Parse user kept on the device, or null when nobody is logged in.
     */
    public ParseUser getCachedUser() {
        return ParseUser.getCurrentUser();
    }

    /**
     * Trades the stored credentials for a Parse session and marks the user authorized. The caller
     * announces the login.
     */
    public void fetchUser(final ResultCallback<String> callback) {
        // Two steps: the REST client creates a session token, then Parse becomes that user with
        // it. A failure in either step goes to onFailure with its message and code.
        client.createSession(new ResultCallback<String>() {
            @Override
            public void onSuccess(final String sessionToken) {
                ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException e) {
                        if (e != null) {
                            callback.onFailure(e.getMessage(), e.getCode());
                            return;
                        }
                        // The authorized flag is set only after Parse has accepted the session.
                        AppPreferences.getInstance().setAuthorize(true);
                        callback.onSuccess(sessionToken);
                    }
                });
            }

            @Override
            public void onFailure(String message, int code) {
                callback.onFailure(message, code);
            }
        });
    }

    /**
     * Refreshes the current user (last activity and fields) and calls back once it is done. A
     * refresh already running is joined rather than repeated.
     */
    public void addStatusListener(CompletionCallback callback) {
        // The listener is queued before the check, so a caller arriving mid-refresh is told when
        // the current refresh ends, with no second refresh started.
        statusListeners.add(callback);
        if (refreshingAccount) {
            return;
        }
        refreshingAccount = true;
        // The user is read before the job is queued. With nobody logged in, the job does no Parse
        // work but still notifies the listeners.
        final ParseUser user = ParseUser.getCurrentUser();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A ParseException from updateLastActivity skips the fetch. Either failure is only
                // logged, and the listeners are still told.
                try {
                    if (user != null) {
                        ParseCampaignService.getInstance().updateLastActivity(user);
                        user.fetch();
                    }
                } catch (ParseException e) {
                    Logger.e(e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshingAccount = false;
                        // The listeners are copied and the list cleared before any is called. A
                        // listener that calls addStatusListener again therefore starts a new
                        // refresh rather than joining this loop.
                        List<CompletionCallback> listeners = new ArrayList<>(statusListeners);
                        statusListeners.clear();
                        for (CompletionCallback listener : listeners) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }

    public void updateProfile(Map<String, Object> updates, final TaskSubmitCallback callback) {
        // Needs a logged-in user. The fields are put locally first and reach the server only when
        // the background save succeeds.
        ParseUser user = ParseUser.getCurrentUser();
        for (Map.Entry<String, Object> update : updates.entrySet()) {
            user.put(update.getKey(), update.getValue());
        }
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    callback.onError(e.getMessage(), e.getCode());
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    public void requestWithdrawal(double amount, Location location, NotificationCallback callback) {
        // The PayPal email comes from the current user, not from the caller.
        client.withdraw(amount, location, ParseUserProxy.getPaypalEmail(), callback);
    }

    // =========================================================================================== //
    // Tasks
    // =========================================================================================== //

    /**
     * A held location or play task by its id, or null.
     */
    public BaseTask getTask(String taskId) {
        // Location tasks are searched first, so an id held in both lists resolves to the work
        // task.
        BaseTask task = findTask(locationTasks, taskId);
        return task != null ? task : findTask(playTasks, taskId);
    }

    public List<WorkTask> getLocationTasks() {
        // The held list itself is returned. Fetches replace it with a new list rather than
        // changing it, so a caller must call again to see a reload.
        return locationTasks;
    }

    public List<PlayTask> getPlayTasks() {
        return playTasks;
    }

    public List<WatchTask> getWatchTasks() {
        return watchTasks;
    }

    public List<CompletedTask> getCompletedTasks() {
        return completedTasks;
    }

    /**
     * Loads the work tasks within maximumDistance miles (null: the server's default) of location.
     * With fireGeofences, an alert is then set for each of them.
     */
    public void fetchLocationTasks(final Location location, final Double maximumDistance, final boolean fireGeofences, final ListCallback<WorkTask> callback) {
        client.fetchWorkTasks(location, maximumDistance, new ListCallback<WorkTask>() {
            @Override
            public void onSuccess(List<WorkTask> tasks) {
                // A null list (a quiet failure) keeps the held tasks but is still passed to the
                // callback.
                if (tasks != null) {
                    locationTasks = keepAnswers(locationTasks, tasks);
                }
                if (fireGeofences) {
                    // Geofences are set from the list just merged. refresh is false, so this
                    // doesn't fetch again.
                    fireGeofenceTasks(location, maximumDistance, false, null);
                }
                callback.onSuccess(tasks);
            }

            @Override
            public void onError(String message, int code) {
                callback.onError(message, code);
            }
        });
    }

    /**
     * The work tasks around the last known location.
     */
    public void loadAvailableTasks(ListCallback<WorkTask> callback) {
        fetchLocationTasks(LocationProvider.getInstance().getLastLocation(), null, false, callback);
    }

    /**
     * Sets a proximity alert for each held work task within maximumDistance miles of location (a
     * null for either: every task); with refresh, the tasks are loaded first. The callback, if any, gets the tasks
     * alerted.
     */
    public void fireGeofenceTasks(Location location, Double maximumDistance, boolean refresh, ListCallback<WorkTask> callback) {
        // With refresh, the tasks are loaded and fetchLocationTasks calls back here with refresh
        // false and no callback. The caller's callback then receives the fetched list, not the
        // alerted subset.
        if (refresh) {
            fetchLocationTasks(location, maximumDistance, true, callback);
            return;
        }
        Context context = PriratixApplication.getAppContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<WorkTask> alerted = new ArrayList<>();
        for (WorkTask task : locationTasks) {
            // Tasks without a location are always skipped. Filtering by distance happens only when
            // both location and maximumDistance are given; the calculated distance is compared
            // with maximumDistance directly.
            if (!task.hasLocation() || (location != null && maximumDistance != null && DistanceCalculator.calculateDistance(
                    location.getLatitude(), location.getLongitude(), task.getLatitude(), task.getLongitude()) > maximumDistance)) {
                continue;
            }
            // The data makes each task's PendingIntent distinct; the receiver rebuilds it to remove
            // the alert.
            Intent intent = new Intent(context, ProximityIntentReceiver.class);
            intent.setData(Uri.fromParts("task", task.getParseId(), null));
            intent.putExtra("EXTRA_TASK_ID", task.getParseId());
            intent.putExtra("EXTRA_FIRST_NAME", ParseUserProxy.getFirstName());
            intent.putExtra("EXTRA_REWARD_AMOUNT", ParseUserProxy.getAutoFormattedCurrency(task.getRewardAmount(), true));
            intent.putExtra("EXTRA_STORE_NAME", task.getStoreName());
            // Every alert uses request code 0. Because the data makes each task's intent distinct,
            // setting a task's alert again matches its earlier PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            PendingIntent proximityIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // An expiration of -1 means the alert never expires on its own.
            locationManager.addProximityAlert(task.getLatitude(), task.getLongitude(), GEOFENCE_RADIUS, -1, proximityIntent);
            alerted.add(task);
        }
        if (callback != null) {
            callback.onSuccess(alerted);
        }
    }

    /**
     * Loads the play tasks followed by the offerwall tasks into one list.
     */
    public void loadPlayTasks(final ListCallback<PlayTask> callback) {
        client.fetchPlayTasks(new ListCallback<PlayTask>() {
            @Override
            public void onSuccess(final List<PlayTask> tasks) {
                // The offerwall request starts only after the play tasks arrive, and an error in
                // either request fails the whole load.
                client.fetchOfferwallTasks(new ListCallback<OfferwallTask>() {
                    @Override
                    public void onSuccess(List<OfferwallTask> offerwalls) {
                        // Play tasks come first, then the offerwalls, each group in its fetched
                        // order.
                        List<PlayTask> all = new ArrayList<>(tasks);
                        if (offerwalls != null) {
                            // The API names each offerwall; its texts and banner come from the app.
                            for (OfferwallTask offerwall : offerwalls) {
                                offerwall.updateOfferwallTaskForOfferwallName(offerwall.getOfferwallName());
                            }
                            all.addAll(offerwalls);
                        }
                        // Unlike the work-task fetch, the merged list replaces the held play tasks
                        // even when the offerwall list was null.
                        playTasks = keepAnswers(playTasks, all);
                        callback.onSuccess(playTasks);
                    }

                    @Override
                    public void onError(String message, int code) {
                        callback.onError(message, code);
                    }
                });
            }

            @Override
            public void onError(String message, int code) {
                callback.onError(message, code);
            }
        });
    }

    public void fetchWatchTasks(final ListCallback<WatchTask> callback) {
        client.fetchWatchTasks(new ListCallback<WatchTask>() {
            @Override
            public void onSuccess(List<WatchTask> tasks) {
                if (tasks != null) {
                    // Watch tasks are replaced outright, without keepAnswers.
                    watchTasks = tasks;
                }
                callback.onSuccess(tasks);
            }

            @Override
            public void onError(String message, int code) {
                callback.onError(message, code);
            }
        });
    }

    /**
     * Loads the current user's campaign responses, newest first.
     */
    public void syncCompletedTasks(final ListCallback<CompletedTask> callback) {
        // With nobody logged in, the list is emptied and reported at once, without a query, and
        // completionCallback isn't told.
        if (ParseUser.getCurrentUser() == null) {
            completedTasks = new ArrayList<>();
            callback.onSuccess(completedTasks);
            return;
        }
        ParseQuery<ParseObject> query = ParseQuery.getQuery("CampaignResponse");
        query.whereEqualTo("creator", ParseUser.getCurrentUser());
        // include brings the linked location and campaign objects back with each response, in the
        // same query.
        query.include("location");
        query.include("campaign");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> responses, ParseException e) {
                if (e != null) {
                    callback.onError(e.getMessage(), e.getCode());
                    return;
                }
                List<CompletedTask> tasks = new ArrayList<>();
                // The try wraps the whole loop, so one response that fails to convert stops the
                // conversion. The responses converted before it are still kept and reported.
                try {
                    for (ParseObject response : responses) {
                        tasks.add(new CompletedTask(response));
                    }
                } catch (ParseException pe) {
                    Logger.e(pe);
                }
                // The order is CompletedTask's natural ordering.
                Collections.sort(tasks);
                completedTasks = tasks;
                // The completion callback is told before the caller's callback.
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
                callback.onSuccess(tasks);
            }
        });
    }

    /**
     * Told after each completed-task sync; null clears it.
     */
    public void setCompletionCallback(CompletionCallback callback) {
        completionCallback = callback;
    }

    /**
     * Saves the task's answers as a campaign response. On success the task leaves the held lists
     * and the task and my-task screens reload.
     */
    public void submitTask(final BaseTask task, final Location location, final TaskSubmitCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ParseException error = null;
                try {
                    // With no location, 0 is sent for both coordinates.
                    ParseCampaignService.getInstance().submitCampaignResponse(task.getParseId(),
                            location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0);
                } catch (ParseException e) {
                    Logger.e(e);
                    error = e;
                }
                final ParseException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onError(failure.getMessage(), failure.getCode());
                            return;
                        }
                        // The held copy is dropped only after the response is saved. On failure,
                        // the task and its answers stay.
                        forgetTask(task.getParseId());
                        sendLocalBroadcast("com.priratix.UPDATED_TASKS");
                        sendLocalBroadcast("com.priratix.SHOULD_UPDATE_MY_TASKS");
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Abandons a task (UpdateService, off the main thread): its answers are dropped and the work
     * tasks are loaded again, so it comes back fresh.
     */
    public void updateTask(final String parseId) {
        // Posting to the main handler moves the list change and the fetch onto the main thread,
        // whatever thread the caller is on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                forgetTask(parseId);
                fetchLocationTasks(LocationProvider.getInstance().getLastLocation(), null, false, new ListCallback<WorkTask>() {
                    @Override
                    public void onSuccess(List<WorkTask> tasks) {
                        // The broadcast goes out on success and on error alike, so the screens
                        // reload whatever the fetch did.
                        sendLocalBroadcast("com.priratix.UPDATED_TASKS");
                    }

                    @Override
                    public void onError(String message, int code) {
                        sendLocalBroadcast("com.priratix.UPDATED_TASKS");
                    }
                });
            }
        });
    }

    public void onTaskAnswered() {
        Answers.getInstance().logCustom(new CustomEvent("Question Answered").putCustomAttribute("Task", "Play"));
    }

    public void onLocationTaskAnswered() {
        Answers.getInstance().logCustom(new CustomEvent("Question Answered").putCustomAttribute("Task", "Location"));
    }

    /**
     * The vote count of each possible answer, as Doubles in the order of the answers.
     */
    public void fetchPollResults(BaseTask task, final ListCallback<Double> callback) {
        client.fetchDailyPulseResults(task.getParseId(), new ListCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> results) {
                // A null list marks a quiet failure and becomes an error with code -1.
                if (results == null) {
                    callback.onError("Failed to load poll results", -1);
                    return;
                }
                List<Double> votes = new ArrayList<>();
                for (Map<String, Object> result : results) {
                    // Each result is read by its "count" key, in the order the server returns
                    // them. A missing count throws here.
                    votes.add(((Number) result.get("count")).doubleValue());
                }
                callback.onSuccess(votes);
            }

            @Override
            public void onError(String message, int code) {
                callback.onError(message, code);
            }
        });
    }

    // =========================================================================================== //
    // Offers and GIFs
    // =========================================================================================== //

    public void loadClicksmobOffers(ListCallback<CactusmediaOffer> callback) {
        // Clicksmob offers come back as CactusmediaOffer objects, and the placement id is read
        // from resources.
        client.fetchClicksmobOffers(PriratixApplication.getAppContext().getString(R.string.clicksmob_placement_id), callback);
    }

    /**
     * The trending GIFs, or null until fetched.
     */
    public List<GiphyGif> getGifs() {
        return gifs;
    }

    public void fetchGifs(final ListCallback<GiphyGif> callback) {
        client.fetchTrendingGifs(new ListCallback<GiphyGif>() {
            @Override
            public void onSuccess(List<GiphyGif> list) {
                // Even a null list replaces the held GIFs, so getGifs can return null again after
                // a quiet failure.
                gifs = list;
                callback.onSuccess(list);
            }

            @Override
            public void onError(String message, int code) {
                callback.onError(message, code);
            }
        });
    }

    public void sendPayback(String placement, String provider, PaybackCallback callback) {
        client.reportWatchEnded(placement, provider, callback);
    }

    // =========================================================================================== //
    // Helpers
    // =========================================================================================== //

    private static <T extends BaseTask> T findTask(List<T> tasks, String taskId) {
        for (T task : tasks) {
            // A task with a null id never matches, and a null taskId matches nothing.
            if (task.getParseId() != null && task.getParseId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * The fetched tasks, where a task already held is kept (with its answers) and refreshed from
     * the fetched copy.
     */
    private static <T extends BaseTask> List<T> keepAnswers(List<T> held, List<T> fetched) {
        // The result follows the fetched order and holds only fetched tasks, so held tasks missing
        // from the fetch are dropped. For example, held [A with answers, B] and fetched [C, A']
        // give [C, A], with A updated from A'.
        List<T> tasks = new ArrayList<>();
        for (T task : fetched) {
            T old = findTask(held, task.getParseId());
            if (old != null) {
                old.updateForNewTask(task);
            }
            tasks.add(old != null ? old : task);
        }
        return tasks;
    }

    /**
     * Drops the held copy of a task. The lists are replaced, not changed, since the worker thread
     * may be reading them.
     */
    private void forgetTask(String parseId) {
        // For an id that isn't held, findTask returns null, and removing null changes nothing in a
        // list without null entries.
        List<WorkTask> work = new ArrayList<>(locationTasks);
        work.remove(findTask(work, parseId));
        locationTasks = work;
        List<PlayTask> play = new ArrayList<>(playTasks);
        play.remove(findTask(play, parseId));
        playTasks = play;
    }

    private void sendLocalBroadcast(String action) {
        // Local broadcasts reach only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(PriratixApplication.getAppContext()).sendBroadcast(new Intent(action));
    }
}
