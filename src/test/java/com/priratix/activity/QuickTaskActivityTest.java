/*
 * Drives the quick-task screen through a daily poll and through an unknown task id. The poll test
 * finds the poll through TaskRepository, opens QuickTaskActivity, and answers the question in
 * ChoiceAnswerActivity. It then expects a results dialog and a RESULT_OK finish, and it expects no
 * "already submitted" refusal, even though the screen is paused and resumed twice while it
 * submits. The dialog helpers look only at the latest Robolectric alert dialog, and only while it
 * shows with the given title.
 */
package com.priratix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priratix.TestUtil;
import com.priratix.callback.ListCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.PlayTask;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuickTaskActivityTest extends TestUtil {

    /** The daily poll of the play list as the server gives it now, or null. */
    private static PlayTask loadDailyPoll() throws Exception {
        // Errors are ignored, so a failed load leaves the reference null and the wait's condition
        // stays false. The search then reads getPlayTasks() rather than the callback's list and
        // returns the first daily poll, or null if there is none.
        final AtomicReference<List> tasks = new AtomicReference<>();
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
        for (PlayTask task : TaskRepository.getInstance().getPlayTasks()) {
            if (task.isDailyPoll()) {
                return task;
            }
        }
        return null;
    }

    private static ActivityController<QuickTaskActivity> open(String taskId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuickTaskActivity.class);
        intent.putExtra("EXTRA_TASK_ID", taskId);
        return Robolectric.buildActivity(QuickTaskActivity.class, intent).setup();
    }

    private static AlertDialog latestDialogTitled(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null unless the latest dialog is showing with this exact title, so idleUntil can
        // poll it and later calls get back the same dialog.
        return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle())) ? dialog : null;
    }

    private static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pollOpensQuestionSubmitsAndShowsResults() throws Exception {
        login();
        PlayTask poll = loadDailyPoll();
        ActivityController<QuickTaskActivity> quick = open(poll.getParseId());

        // Opening with the poll's id starts ChoiceAnswerActivity during setup, carrying the id of
        // the poll's first question.
        Intent question = shadowOf(quick.get()).getNextStartedActivity();
        assertEquals(ChoiceAnswerActivity.class.getName(), question.getComponent().getClassName());
        assertEquals(poll.getQuestions().get(0).getQuestionId(), question.getStringExtra("EXTRA_QUESTION_ID"));

        // The question screen: choose "Coffee" (row 0 is the question header), then Next.
        ChoiceAnswerActivity answer = Robolectric.buildActivity(ChoiceAnswerActivity.class, question).setup().get();
        ListAdapter choices = ((ListView) answer.findViewById(R.id.answer_list_view)).getAdapter();
        choices.getView(1, null, null).findViewById(R.id.answer_item_check_box).performClick();
        // The last adapter row holds the Next button, so its position is the count minus one.
        choices.getView(choices.getCount() - 1, null, null).findViewById(R.id.answer_next_button).performClick();
        idleUntil("question screen closed", answer::isFinishing);

        // Back on the quick task, which submits and shows the poll's results; leaving and coming
        // back while it submits starts no second submission, which the server would refuse.
        quick.pause().resume();
        quick.pause().resume();
        CountDownLatch submitted = new CountDownLatch(1);
        ((Executor) ReflectionHelpers.getField(TaskRepository.getInstance(), "worker")).execute(submitted::countDown);
        submitted.await();
        String refusal = quick.get().getString(R.string.answer_already_submit_alert);
        String title = quick.get().getString(R.string.poll_results_title);
        idleUntil("poll results", () -> latestDialogTitled(title) != null);
        // Each answer with its share of the votes; this user's "Coffee" has some.
        String results = shadowOf(latestDialogTitled(title)).getMessage().toString();
        // The pattern needs three lines in order, Coffee, Tea and Juice, each ending in a newline.
        // Coffee's share must be a positive number with no leading zero. For example "Coffee
        // (100%)\nTea (0%)\nJuice (0%)\n" matches, while "Coffee (0%)..." does not.
        assertTrue(results, results.matches("Coffee \\([1-9]\\d*%\\)\nTea \\(\\d+%\\)\nJuice \\(\\d+%\\)\n"));

        clickOk(latestDialogTitled(title));
        // Every dialog shown during the test is checked, so a refusal that appeared and was
        // dismissed earlier still fails the test.
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && refusal.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())));
        }
        assertTrue(quick.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(quick.get()).getResultCode());
        // A missing extra reads as the default 0 and fails the check.
        assertEquals(6548, shadowOf(quick.get()).getResultIntent().getIntExtra("EXTRA_TASK_OVERVIEW_CODE", 0));
        // The server has this user's vote: the poll is no longer offered to them.
        assertEquals(null, loadDailyPoll());
    }

    @Test
    public void unknownTaskShowsLoadFailed() throws Exception {
        ActivityController<QuickTaskActivity> quick = open("no-such-task");
        // There is no wait, so the "Load Failed" dialog must already be showing when setup
        // returns, or clickOk receives null.
        clickOk(latestDialogTitled("Load Failed"));
        assertTrue(quick.get().isFinishing());
    }
}
