/*
 * Exercises the TaskRepository singleton through its callback API. The tests cover reading the
 * config from PreferenceStore and then fetching it, a session fetch with no credentials, finding
 * and submitting a location task, poll results for a non-poll task, and payback without sign-in.
 * Each asynchronous call is awaited by storing the callback's outcome in an AtomicReference and
 * polling with idleUntil until it is non-null. awaitResult folds both branches of a ListCallback
 * into one value, either a list or an "error code message" string, so a test can assert on a
 * failure text. awaitList also asserts that the value is a list and returns it typed.
 */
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
import com.priratix.model.MobileConfig;
import com.priratix.model.PlayTask;
import com.priratix.model.TaskQuestion;
import com.priratix.model.VideoViewInfo;
import com.priratix.model.WorkTask;
import com.priratix.util.PreferenceStore;
import com.priratix.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * The same shared instance every test uses, so what one test loads can stay in it for the
     * next. The config test depends on this.
     */
    private final TaskRepository repository = TaskRepository.getInstance();

    // Only this test fetches the config, so the repository holds none before it.
    @Test
    public void configIsCachedThenFetchedAndSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing fetched yet, getMobileConfig falls back to the config stored in
        // preferences, here one with a minWithdrawalAmount of 1.0.
        assertNull(repository.getMobileConfig());
        PreferenceStore.saveMobileConfig(context, new MobileConfig(Collections.<String, Object>singletonMap("minWithdrawalAmount", 1.0)));
        assertEquals(1.0, repository.getMobileConfig().getMinWithdrawalAmount(), 0);

        // A fetch replaces the stored value: the returned object is the one the repository now
        // hands out, with the server's minimum of 10.0.
        MobileConfig fetched = fetchConfig();
        assertSame(fetched, repository.getMobileConfig());
        assertEquals(10.0, fetched.getMinWithdrawalAmount(), 0);
        // Saved for the next start.
        assertEquals(10.0, PreferenceStore.getMobileConfig(context).getMinWithdrawalAmount(), 0);
        // Comparing the provider order as well checks that more than one field survives the save
        // and reload.
        assertEquals(fetched.getVastProviderOrder(), PreferenceStore.getMobileConfig(context).getVastProviderOrder());
    }

    @Test
    public void sessionWithoutSignInIsRefused() throws Exception {
        // Clears the authorised flag first, so the final assertion shows that the refused fetch
        // did not set it.
        AppPreferences.getInstance().setAuthorize(false);
        // No sign-in credentials are stored, so the API gives no session.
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
        // 401 is the unauthorised status. A refused session must leave no current Parse user and
        // the flag still false.
        assertEquals(401, (int) code.get());
        assertNull(ParseUser.getCurrentUser());
        assertFalse(AppPreferences.getInstance().isAuthorized());
    }

    @Test
    public void responseHoldsTheAnswerableQuestionsAndWhereItWasGiven() throws Exception {
        ParseUser user = login();
        // The place the tasks are searched from and later submitted from. The first task found
        // there must be the named store.
        Location marketSt = new Location("test");
        marketSt.setLatitude(37.7786);
        marketSt.setLongitude(-122.4155);
        WorkTask task = TaskRepositoryTest.<WorkTask>awaitList(callback ->
                repository.fetchLocationTasks(marketSt, 5.0, false, callback)).get(0);
        assertEquals("Fresh Farms Market St", task.getStoreName());
        // "No" leaves out the photo question, which depends on a "Yes".
        TaskQuestion display = task.getQuestions().get(0);
        // Both the answer and the dependency answer are set to No, so the dependent question is
        // left out of the built response.
        display.getAnswer().setAnswers("No");
        display.getAnswer().setDependencyAnswer("No");
        final AtomicReference<String> submitted = new AtomicReference<>();
        repository.submitTask(task, marketSt, new TaskSubmitCallback() {
            @Override
            public void onSuccess() {
                submitted.set("ok");
            }

            @Override
            public void onError(String message, int code) {
                submitted.set(code + " " + message);
            }
        });
        idleUntil("submit", () -> submitted.get() != null);
        assertEquals("ok", submitted.get());
        // A submitted task is removed from the repository, so looking it up by its Parse id gives
        // null.
        assertNull(repository.getTask(task.getParseId()));

        // Reads the stored response back by adapting the query's callback to the ListCallback that
        // awaitList expects.
        ParseObject response = TaskRepositoryTest.<ParseObject>awaitList(callback -> ParseQuery.getQuery("CampaignResponse")
                .whereEqualTo("creator", user).findInBackground((list, e) -> callback.onSuccess(list))).get(0);
        // One answer fewer than the task has questions, because the dependent one was skipped. The
        // stored coordinates must match the submit location to within 1e-6 degrees.
        assertEquals(task.getQuestions().size() - 1, response.getList("answers").size());
        assertEquals(marketSt.getLatitude(), response.getParseGeoPoint("userCoordinates").getLatitude(), 1e-6);
        assertEquals(marketSt.getLongitude(), response.getParseGeoPoint("userCoordinates").getLongitude(), 1e-6);
    }

    @Test
    public void pollResultsOfATaskThatIsNoPollFail() throws Exception {
        // The loop keeps the last play task that is quick but not a daily poll. It is copied into
        // a final variable so the lambda can use it.
        BaseTask quickTask = null;
        for (PlayTask task : TaskRepositoryTest.<PlayTask>awaitList(repository::loadPlayTasks)) {
            if (task.isQuickTask() && !task.isDailyPoll()) {
                quickTask = task;
            }
        }
        final BaseTask notAPoll = quickTask;
        // The failure comes back through onError with code -1, and awaitResult formats it into
        // this string.
        assertEquals("error -1 Failed to load poll results",
                TaskRepositoryTest.<Double>awaitResult(callback -> repository.fetchPollResults(notAPoll, callback)));
    }

    @Test
    public void paybackWithoutSignInIsRefused() throws Exception {
        // Holds either the VideoViewInfo on success or the error message, so a single non-null
        // check ends the wait.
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
        // No user signs in during this test, so the payback is refused with this message.
        assertEquals("Failed to send postback", result.get());
    }

    /**
     * The list a call hands its callback, or "error code message".
     */
    private static <T> Object awaitResult(Consumer<ListCallback<T>> call) throws Exception {
        // The consumer makes the real repository call with the callback built here. An error
        // becomes a string, so it can never pass for a list.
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
