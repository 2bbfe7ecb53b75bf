package com.priratix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import com.priratix.network.UpdateService;
import java.io.FileOutputStream;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.priratix.TestUtil;
import com.priratix.callback.ListCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.Answer;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The answer screens of the shelf audit at 1200 Market St, whose questions are: 0 display
 * (choice), 1 photo (only after a "Yes" on 0), 2 price, 3 number, 4 flavors (choice), 5 yes/no,
 * 6 stopwatch, 7 A/B, 8 text.
 */
public class AnswerActivitiesTest extends TestUtil {

    private WorkTask task;

    @Before
    public void unansweredTask() throws Exception {
        // The answers live on the held tasks: each test starts from a new repository.
        ReflectionHelpers.setStaticField(TaskRepository.class, "instance", null);
        task = loadTask("1200 Market St");
    }

    @Test
    public void choiceOpensTheQuestionItsAnswerAllows() throws Exception {
        ChoiceAnswerActivity screen = open(ChoiceAnswerActivity.class, 0);
        assertRefused(screen, R.string.answer_choice_error_alert);
        choose(screen, 1);
        assertOpens(PriceAnswerActivity.class, 2, next(screen));

        screen = open(ChoiceAnswerActivity.class, 0);
        choose(screen, 0);
        assertOpens(PhotoAnswerActivity.class, 1, next(screen));
        assertEquals("Yes", answer(0).getAnswers());
    }

    @Test
    public void priceNeedsTheRegularPrice() throws Exception {
        PriceAnswerActivity screen = open(PriceAnswerActivity.class, 2);
        assertRefused(screen, R.string.answer_price_error_alert);
        type(screen, R.id.answer_price_edit_text, "3.49");
        type(screen, R.id.answer_promotional_edit_text, "2.99");
        assertOpens(NumberAnswerActivity.class, 3, next(screen));
        assertEquals(3.49, answer(2).getRegularPrice(), 0);
        assertEquals(2.99, answer(2).getSalePrice(), 0);
    }

    @Test
    public void numberNeedsANumberAndPreviousGoesBack() throws Exception {
        NumberAnswerActivity screen = open(NumberAnswerActivity.class, 3);
        type(screen, R.id.answer_edit_text, "a dozen");
        assertRefused(screen, R.string.answer_number_error_alert);
        type(screen, R.id.answer_edit_text, "12");
        assertOpens(ChoiceAnswerActivity.class, 4, next(screen));
        assertEquals(12, answer(3).getNumber(), 0);

        screen = open(NumberAnswerActivity.class, 3);
        screen.previousButton.performClick();
        idleUntil("previous", screen::isFinishing);
        assertOpens(PriceAnswerActivity.class, 2, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void yesNoNeedsAChoice() throws Exception {
        BooleanAnswerActivity screen = open(BooleanAnswerActivity.class, 5);
        assertRefused(screen, R.string.answer_choice_error_alert);
        screen.findViewById(R.id.answer_yes_radio_button).performClick();
        assertOpens(StopwatchAnswerActivity.class, 6, next(screen));
        assertTrue(answer(5).isYes());
    }

    @Test
    public void stopwatchNeedsATime() throws Exception {
        StopwatchAnswerActivity screen = open(StopwatchAnswerActivity.class, 6);
        assertRefused(screen, R.string.answer_string_error_alert);
        screen.findViewById(R.id.answer_stopwatch_start_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.findViewById(R.id.answer_stopwatch_start_button).performClick();
        assertOpens(ABAnswerActivity.class, 7, next(screen));
        assertEquals(5, answer(6).getNumber(), 0);
    }

    @Test
    public void abNeedsAChoice() throws Exception {
        ABAnswerActivity screen = open(ABAnswerActivity.class, 7);
        assertRefused(screen, R.string.answer_choice_error_alert);
        screen.findViewById(R.id.answer_choice_b_image_view).performClick();
        assertOpens(StringAnswerActivity.class, 8, next(screen));
        assertEquals("B", answer(7).getStringAnswer());
    }

    @Test
    public void textNeedsTextAndEndsTheQuestions() throws Exception {
        StringAnswerActivity screen = open(StringAnswerActivity.class, 8);
        type(screen, R.id.answer_edit_text, "   ");
        assertRefused(screen, R.string.answer_string_error_alert);
        type(screen, R.id.answer_edit_text, " All good ");
        assertNull(next(screen));
        assertEquals("All good", answer(8).getStringAnswer());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromCameraShowsAndIsUploaded() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        PhotoAnswerActivity screen = open(PhotoAnswerActivity.class, 1);
        assertRefused(screen, R.string.answer_photo_error_alert);

        screen.findViewById(R.id.answer_action_photo_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("camera", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap shot = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        System.out.println("T3 drawable " + ((ImageView) screen.findViewById(R.id.answer_pick_photo_image_view)).getDrawable());
        System.out.println("T3 button " + ((TextView) screen.findViewById(R.id.answer_action_photo_button)).getText());
        System.out.println("T3 path " + answer(1).getPhotoPath() + " thumb " + answer(1).getPhotoThumbnail());
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("T3 upload " + upload + " " + (upload == null ? null : upload.getExtras()));
        Robolectric.buildIntentService(UpdateService.class, upload).create().handleIntent();
        idleUntil("uploaded", () -> answer(1).getPhotoAttachmentParseId() != null);
        System.out.println("T3 id " + answer(1).getPhotoAttachmentParseId());
    }

    private static WorkTask loadTask(String address) throws Exception {
        final AtomicReference<List<WorkTask>> tasks = new AtomicReference<>();
        TaskRepository.getInstance().fetchLocationTasks(null, null, false, new ListCallback<WorkTask>() {
            @Override
            public void onSuccess(List<WorkTask> list) {
                tasks.set(list);
            }

            @Override
            public void onError(String message, int code) {
            }
        });
        idleUntil("work tasks", () -> tasks.get() != null);
        for (WorkTask task : TaskRepository.getInstance().getLocationTasks()) {
            if (address.equals(task.getAddress())) {
                return task;
            }
        }
        throw new AssertionError("no task at " + address);
    }

    /** The screen of a question, opened as the task's question list opens it. */
    private <T extends BaseAnswerActivity> T open(Class<T> screen, int question) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("EXTRA_QUESTION_ID", task.getQuestions().get(question).getQuestionId());
        intent.putExtra("EXTRA_TASK_ID", task.getParseId());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Answer answer(int question) {
        return task.getQuestions().get(question).getAnswer();
    }

    private static void type(BaseAnswerActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void choose(ChoiceAnswerActivity screen, int choice) {
        ListView list = screen.findViewById(R.id.answer_list_view);
        list.getAdapter().getView(list.getHeaderViewsCount() + choice, null, list)
                .findViewById(R.id.answer_item_check_box).performClick();
    }

    /** Next with bad input shows the screen's alert and stays. */
    private static void assertRefused(BaseAnswerActivity screen, int alert) {
        screen.nextButton.performClick();
        assertEquals(screen.getString(alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
    }

    /** Next: the screen closes and opens the one of the following question, if any. */
    private static Intent next(BaseAnswerActivity screen) throws Exception {
        screen.nextButton.performClick();
        idleUntil("next", screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, int question, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(task.getQuestions().get(question).getQuestionId(), intent.getStringExtra("EXTRA_QUESTION_ID"));
    }
}
