/*
 * Drives TaskDetailActivity with Robolectric for a held work task and for the daily poll, both
 * loaded from TaskRepository. Helpers open the detail with only the task's id, answer the first
 * question through ChoiceAnswerActivity and back, and submit through the poll-results dialog.
 * Submission, the poll results and the abandon request finish asynchronously, so the tests wait on
 * isFinishing or on dialogs with idleUntil. Answers are kept on the repository's task objects. For
 * that reason the @Before drops the repository singleton, and the abandon test checks that a
 * reloaded task is a new object without the old answers.
 */
package com.priratix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.callback.ListCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.BaseTask;
import com.priratix.model.PlayTask;
import com.priratix.model.WorkTask;
import com.priratix.network.PriratixAPI;
import com.priratix.network.PriratixApiClient;
import com.priratix.network.UpdateService;
import com.priratix.rewardabletv.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import retrofit.RestAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskDetailActivityTest extends TestUtil {

    @Before
    public void newRepository() {
        // The answers live on the held tasks: each test starts from a new repository.
        ReflectionHelpers.setStaticField(TaskRepository.class, "instance", null);
    }

    @Test
    public void showsSummaryPhotosAndQuestions() throws Exception {
        // open passes only the id, so the task must already be held by the repository; loadTask
        // leaves it there.
        WorkTask task = TaskOverviewActivityTest.loadTask("1200 Market St");
        ActivityController<TaskDetailActivity> detail = open(task);
        TaskDetailActivity activity = detail.get();
        ListView list = activity.findViewById(R.id.task_detail_list_view);
        // Position 0 of the adapter is the header; it is built here from the adapter so its views
        // can be read and clicked.
        View header = list.getAdapter().getView(0, null, list);

        assertEquals(task.getDescription(), text(header, R.id.task_detail_summury_text_view));
        // The header and 8 questions: the photo question waits for a "Yes" on the display question.
        assertEquals(9, list.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.task_detail_submit_button).isEnabled());

        // Show more makes the example-photos row visible and adds two list rows, so the count goes
        // from 9 to 11. With the rows shown, position 1 opens the photos page and the first
        // question moves from position 1 to position 3.
        header.findViewById(R.id.task_detail_show_more_text_view).performClick();
        assertEquals(View.VISIBLE, header.findViewById(R.id.task_detail_example_photo_text_view).getVisibility());
        assertEquals(11, list.getAdapter().getCount());

        list.performItemClick(null, 1, 0);
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(task.getExamplePhotosUrl(), photos.getStringExtra("EXTRA_WEB_VIEW_URL"));

        list.performItemClick(null, 3, 0);
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChoiceAnswerActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(task.getQuestions().get(0).getQuestionId(), question.getStringExtra("EXTRA_QUESTION_ID"));

        // Back from the question the list is built again with the photos hidden.
        detail.pause().resume();
        list.performItemClick(null, 1, 0);
        assertEquals(ChoiceAnswerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyPollSubmitsWhenItsResultsFailToLoad() throws Exception {
        login();
        ActivityController<TaskDetailActivity> detail = open(loadPoll());
        answer(detail, 0);
        // The real client is kept so the finally block puts it back for later tests, even when the
        // wait below fails.
        Object api = ReflectionHelpers.getStaticField(PriratixApiClient.class, "api");
        // The API server can't be reached, so the poll's results don't load.
        ReflectionHelpers.setStaticField(PriratixApiClient.class, "api",
                new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(PriratixAPI.class));
        try {
            detail.get().findViewById(R.id.task_detail_submit_button).performClick();
            // Submitting must still finish the screen with RESULT_OK, although the results dialog
            // never appears.
            idleUntil("submitted", () -> detail.get().isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(PriratixApiClient.class, "api", api);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
    }

    @Test
    public void dailyPollShowsResultsThenRecordsResponse() throws Exception {
        ParseUser user = login();
        BaseTask poll = loadPoll();
        ActivityController<TaskDetailActivity> detail = open(poll);
        answer(detail, 0);

        submitThroughPollResults(detail.get());
        idleUntil("submitted", () -> detail.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());

        // The query result only arrives through the callback, so the reference stays null until
        // idleUntil sees it set.
        final AtomicReference<List<ParseObject>> responses = new AtomicReference<>();
        ParseQuery.getQuery("CampaignResponse").whereEqualTo("creator", user).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                responses.set(objects);
            }
        });
        idleUntil("response", () -> responses.get() != null);
        // One response is expected, so the assertion holds only if login gives a user with no
        // earlier responses.
        assertEquals(1, responses.get().size());
        assertEquals(poll.getParseId(), responses.get().get(0).getParseObject("location").getObjectId());
        // Choice 0 on the first question is stored as "Coffee", the same text the results dialog
        // lists first.
        assertEquals("Coffee", ((Map) responses.get().get(0).getList("answers").get(0)).get("answer"));
    }

    @Test
    public void secondSubmissionIsRefused() throws Exception {
        login();
        BaseTask poll = loadPoll();
        // Both screens show the same held poll task, so an answer given on the first is also on
        // the task the second reads.
        ActivityController<TaskDetailActivity> first = open(poll);
        ActivityController<TaskDetailActivity> second = open(poll);
        answer(first, 0);
        submitThroughPollResults(first.get());
        idleUntil("submitted", () -> first.get().isFinishing());

        // Rebuilding the second screen lets it pick up that shared answer;
        // submitThroughPollResults needs its submit button enabled.
        second.pause().resume();
        submitThroughPollResults(second.get());
        final String refusal = second.get().getString(R.string.answer_already_submit_alert);
        // The refusal comes from the server after the results dialog is confirmed, so the wait
        // watches the latest alert's message; the second screen must stay open.
        idleUntil("refusal", () -> refusal.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertFalse(second.get().isFinishing());
    }

    @Test
    public void abandonDropsAnswersAndCloses() throws Exception {
        WorkTask task = TaskOverviewActivityTest.loadTask("1200 Market St");
        ActivityController<TaskDetailActivity> detail = open(task);
        answer(detail, 0);
        assertTrue(task.getQuestions().get(0).isAnswered());
        // badge sums EXTRA_BADGE_INCREMENT over every local broadcast with the badge action, so
        // several broadcasts add up to one total.
        final AtomicInteger badge = new AtomicInteger();
        LocalBroadcastManager.getInstance(detail.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                badge.addAndGet(intent.getIntExtra("EXTRA_BADGE_INCREMENT", 0));
            }
        }, new IntentFilter("com.priratix.MY_TASK_BADGE"));

        detail.get().findViewById(R.id.task_detail_abandon_button).performClick();
        // Confirms the abandon dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation only starts UpdateService through the application. The test waits for
        // that service intent, checks its request code, and then runs the service itself.
        idleUntil("abandon request", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent abandon = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(2003, abandon.getIntExtra("request_code", 0));
        // Robolectric's ResultReceiver answers on the sending thread, so the service runs on this one.
        Robolectric.buildIntentService(UpdateService.class, abandon).create().handleIntent();

        idleUntil("abandoned", () -> detail.get().isFinishing());
        // A total of -1 means abandoning took one task off the badge count.
        assertEquals(-1, badge.get());
        // The old answers are held on the old object, so the reload must give a different object
        // whose first question is unanswered.
        idleUntil("task reloaded", () -> TaskRepository.getInstance().getTask(task.getParseId()) != null);
        BaseTask reloaded = TaskRepository.getInstance().getTask(task.getParseId());
        assertNotSame(task, reloaded);
        assertFalse(reloaded.getQuestions().get(0).isAnswered());
    }

    /** Taps the first question, picks a choice on its screen and comes back to the detail. */
    private static void answer(ActivityController<TaskDetailActivity> detail, int choice) throws Exception {
        // Position 1 is the first question only while the example photos are hidden, as they are
        // after open.
        ListView questions = detail.get().findViewById(R.id.task_detail_list_view);
        questions.performItemClick(null, 1, 0);
        // The detail is paused before the answer screen starts, as on a device, so resume later
        // rebuilds its list.
        detail.pause();
        final ChoiceAnswerActivity screen = Robolectric.buildActivity(ChoiceAnswerActivity.class,
                shadowOf(detail.get()).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.answer_list_view);
        ListAdapter choices = list.getAdapter();
        // Choice rows come after the list's header views, so the header count is added to the
        // choice index.
        choices.getView(list.getHeaderViewsCount() + choice, null, list).findViewById(R.id.answer_item_check_box).performClick();
        // The Next button sits in the adapter's last row, after the choices.
        choices.getView(choices.getCount() - 1, null, list).findViewById(R.id.answer_next_button).performClick();
        idleUntil("answered", screen::isFinishing);
        // Resuming rebuilds the list, so the answer just given shows and can enable submit.
        detail.resume();
    }

    /** Submit, then OK on the poll results shown first. */
    private static void submitThroughPollResults(TaskDetailActivity activity) throws Exception {
        // The assertion fails early if no question was answered.
        assertTrue(activity.findViewById(R.id.task_detail_submit_button).isEnabled());
        activity.findViewById(R.id.task_detail_submit_button).performClick();
        // For the daily poll, the click first shows a results dialog titled with the poll's
        // question. The wait ends only when that dialog is the latest alert.
        idleUntil("poll results", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "What do you drink with breakfast?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The message lists the poll's choices, the first being "Coffee" followed by its figure in
        // brackets.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Coffee ("));
        // OK on the results goes on to the submission itself.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static ActivityController<TaskDetailActivity> open(BaseTask task) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        // Only the id is passed, so the screen finds the task in TaskRepository.
        intent.putExtra("EXTRA_TASK_ID", task.getParseId());
        return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
    }

    private static BaseTask loadPoll() throws Exception {
        final AtomicReference<List<PlayTask>> tasks = new AtomicReference<>();
        // onError leaves the reference null, so a failed load shows as the wait below never being
        // satisfied.
        TaskRepository.getInstance().loadPlayTasks(new ListCallback<PlayTask>() {
            @Override
            public void onSuccess(List<PlayTask> list) {
                tasks.set(list);
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        idleUntil("play tasks", () -> tasks.get() != null);
        for (PlayTask task : tasks.get()) {
            // The first daily poll among the play tasks is returned.
            if (task.isDailyPoll()) {
                return task;
            }
        }
        throw new AssertionError("no daily poll");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
