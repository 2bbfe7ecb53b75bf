package com.priratix.data;

import android.content.Context;
import android.location.Location;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.callback.ListCallback;
import com.priratix.callback.PaybackCallback;
import com.priratix.callback.ResultCallback;
import com.priratix.callback.TaskSubmitCallback;
import com.priratix.model.BaseTask;
import com.priratix.model.CompletedTask;
import com.priratix.model.MobileConfig;
import com.priratix.model.OfferwallTask;
import com.priratix.model.PlayTask;
import com.priratix.model.TaskQuestion;
import com.priratix.model.VideoViewInfo;
import com.priratix.model.WatchTask;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;
import com.priratix.util.PreferenceStore;
import com.priratix.util.PreferenceStore2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TaskRepositoryTest extends TestUtil {

    private final TaskRepository repository = TaskRepository.getInstance();

    // Only this test fetches the config, so the repository holds none before it.
    @Test
    public void configIsCachedThenFetchedAndSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(repository.getMobileConfig());
        PreferenceStore.saveMobileConfig(context, new MobileConfig(Collections.<String, Object>singletonMap("minWithdrawalAmount", 1.0)));
        assertEquals(1.0, repository.getMobileConfig().getMinWithdrawalAmount(), 0);

        MobileConfig fetched = fetchConfig();
        assertSame(fetched, repository.getMobileConfig());
        assertEquals(5.0, fetched.getMinWithdrawalAmount(), 0);
        assertEquals(30, fetched.getGifAutoStartSeconds());
        assertFalse(fetched.getShouldForceUpgrade());
        assertEquals(fetched.getVastProviderOrder(), PreferenceStore.getMobileConfig(context).getVastProviderOrder());
        assertEquals(5.0, PreferenceStore.getMobileConfig(context).getMinWithdrawalAmount(), 0);
    }

    @Test
    public void playTasksAreFollowedByTheOfferwalls() throws Exception {
        List<PlayTask> tasks = awaitList(repository::loadPlayTasks);
        List<String> titles = new ArrayList<>();
        List<String> offerwalls = new ArrayList<>();
        for (PlayTask task : tasks) {
            if (task instanceof OfferwallTask) {
                offerwalls.add(task.getOfferwallName());
            } else {
                assertTrue("play task after an offerwall", offerwalls.isEmpty());
                titles.add(task.getTitle());
            }
        }
        Collections.sort(titles);
        assertEquals(Arrays.asList("Cereal Survey", "Daily Poll"), titles);
        assertEquals(Arrays.asList("trialpay", "supersonic", "clicksmob", "cactusmedia", "watch_trending_videos"), offerwalls);
        assertEquals(tasks, repository.getPlayTasks());
    }

    @Test
    public void workTasksAreThoseWithinTheDistanceOfThePoint() throws Exception {
        List<WorkTask> near = loadWorkTasks(at(37.7786, -122.4155), 5.0);
        assertEquals(Arrays.asList("Fresh Farms Market St", "Fresh Farms Mission"), storeNames(near));
        assertEquals(near, repository.getLocationTasks());
        // Without a distance the client asks for 25 miles.
        assertEquals(Arrays.asList("Fresh Farms Market St", "Fresh Farms Mission", "Corner Store Oakland"),
                storeNames(loadWorkTasks(at(37.7786, -122.4155), null)));
        assertTrue(loadWorkTasks(at(51.5, -0.12), 25.0).isEmpty());
        assertTrue(repository.getLocationTasks().isEmpty());
    }

    @Test
    public void watchTasksLoadInOrder() throws Exception {
        List<WatchTask> tasks = awaitList(repository::fetchWatchTasks);
        List<String> headers = new ArrayList<>();
        for (WatchTask task : tasks) {
            headers.add(task.getHeader());
        }
        assertEquals(Arrays.asList("Trending Videos", "GIFs Gone Viral", "Today's Top News"), headers);
        assertEquals("watch_trending_videos", tasks.get(0).getOfferwallName());
        assertEquals(tasks, repository.getWatchTasks());
    }

    @Test
    public void sessionMarksTheUserAuthorized() throws Exception {
        PreferenceStore2.getInstance().setAuthorize(false);
        // Without the sign-in's credentials the API gives no session.
        final AtomicReference<Integer> code = new AtomicReference<>();
        repository.fetchUser(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                code.set(0);
            }

            @Override
            public void onFailure(String message, int errorCode) {
                code.set(errorCode);
            }
        });
        idleUntil("session refused", () -> code.get() != null);
        assertEquals(401, (int) code.get());
        assertNull(ParseUser.getCurrentUser());
        assertFalse(PreferenceStore2.getInstance().isAuthorized());

        login();
        assertTrue(PreferenceStore2.getInstance().isAuthorized());
    }

    @Test
    public void submittedTaskIsRecordedOnceAndListedAsCompleted() throws Exception {
        ParseUser user = login();
        WorkTask task = loadWorkTasks(at(37.7786, -122.4155), 5.0).get(0);
        // "No" leaves out the photo question, which depends on a "Yes".
        answer(task.getQuestions().get(0), "No");
        assertNull(submit(task));
        assertNull(repository.getTask(task.getParseId()));

        List<CompletedTask> completed = awaitList(repository::syncCompletedTasks);
        assertEquals(1, completed.size());
        assertEquals(task.getParseId(), completed.get(0).getIdString());
        assertEquals("Fresh Farms", completed.get(0).getBusinessName());
        ParseObject response = TaskRepositoryTest.<ParseObject>awaitList(callback -> ParseQuery.getQuery("CampaignResponse").whereEqualTo("creator", user)
                .findInBackground((list, e) -> callback.onSuccess(list))).get(0);
        assertEquals(task.getQuestions().size() - 1, response.getList("answers").size());
        assertEquals(37.7786, response.getParseGeoPoint("userCoordinates").getLatitude(), 1e-6);

        assertEquals("137 " + RuntimeEnvironment.getApplication().getString(R.string.answer_already_submit_alert), submit(task));
    }

    @Test
    public void pollResultsCountTheVotes() throws Exception {
        login();
        PlayTask poll = null;
        PlayTask quickTask = null;
        for (PlayTask task : awaitList(repository::loadPlayTasks)) {
            if (task.isDailyPoll()) {
                poll = task;
            } else if (task.isQuickTask()) {
                quickTask = task;
            }
        }
        final BaseTask pollTask = poll;
        List<Double> before = awaitList(callback -> repository.fetchPollResults(pollTask, callback));
        assertEquals(3, before.size());
        answer(poll.getQuestions().get(0), "Tea");
        assertNull(submit(poll));
        List<Double> after = awaitList(callback -> repository.fetchPollResults(pollTask, callback));
        // Other testers may vote at the same time, so the count grows by at least this vote.
        assertTrue(after.get(1) >= before.get(1) + 1);

        final BaseTask notAPoll = quickTask;
        assertEquals("error -1 Failed to load poll results",
                TaskRepositoryTest.<Double>awaitResult(callback -> repository.fetchPollResults(notAPoll, callback)));
    }

    @Test
    public void paybackCreditsTheSignedInUser() throws Exception {
        assertEquals("Failed to send postback", payback());
        ParseUser user = login();
        double balance = user.getDouble("rewardsBalance");
        Object info = payback();
        assertEquals("Well done! 2 acorns earned.", ((VideoViewInfo) info).getText());
        assertEquals(8, ((VideoViewInfo) info).getWaitTime());
        awaitList(callback -> user.fetchInBackground((object, e) -> callback.onSuccess(Collections.singletonList(object))));
        assertEquals(balance + 0.002, user.getDouble("rewardsBalance"), 1e-9);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private List<WorkTask> loadWorkTasks(Location location, Double distance) throws Exception {
        return awaitList(callback -> repository.fetchLocationTasks(location, distance, false, callback));
    }

    private static List<String> storeNames(List<WorkTask> tasks) {
        List<String> names = new ArrayList<>();
        for (WorkTask task : tasks) {
            names.add(task.getStoreName());
        }
        return names;
    }

    private static void answer(TaskQuestion question, String choice) {
        question.getAnswer().setAnswers(choice);
        question.getAnswer().setDependencyAnswer(choice);
    }

    /**
     * Submits the task from Market St; null on success, else "code message".
     */
    private String submit(BaseTask task) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        repository.submitTask(task, at(37.7786, -122.4155), new TaskSubmitCallback() {
            @Override
            public void onSuccess() {
                result.set("");
            }

            @Override
            public void onError(String message, int code) {
                result.set(code + " " + message);
            }
        });
        idleUntil("submit", () -> result.get() != null);
        return result.get().isEmpty() ? null : result.get();
    }

    /**
     * Reports a watched video; the VideoViewInfo, or the error message.
     */
    private Object payback() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        repository.sendPayback("gifs", "BrightRoll", new PaybackCallback() {
            @Override
            public void onSuccess(VideoViewInfo info) {
                result.set(info);
            }

            @Override
            public void onError(String message) {
                result.set(message);
            }
        });
        idleUntil("payback", () -> result.get() != null);
        return result.get();
    }

    /**
     * The list a call hands its callback, or "error code message".
     */
    private static <T> Object awaitResult(Consumer<ListCallback<T>> call) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ListCallback<T>() {
            @Override
            public void onSuccess(List<T> list) {
                result.set(list);
            }

            @Override
            public void onError(String message, int code) {
                result.set("error " + code + " " + message);
            }
        });
        idleUntil("result", () -> result.get() != null);
        return result.get();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> awaitList(Consumer<ListCallback<T>> call) throws Exception {
        Object result = awaitResult(call);
        assertTrue(String.valueOf(result), result instanceof List);
        return (List<T>) result;
    }
}
