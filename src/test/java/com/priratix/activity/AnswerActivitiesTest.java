/*
 * Drives each answer screen of one loaded task under Robolectric. Every screen is opened as the
 * question list opens it. The tests check that Next with bad input shows that screen's alert and
 * keeps it open. Then they enter a valid answer, check which question's screen is started next,
 * and check what the held Answer records. The photo tests log in and feed camera or gallery
 * results into the screen. They then run, on this thread, each UpdateService request the screen
 * started, and read the stored attachment back from Parse. The shared field task is reloaded
 * before every test, and answers are read back from it by question index.
 */
package com.priratix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priratix.TestUtil;
import com.priratix.data.TaskRepository;
import com.priratix.model.Answer;
import com.priratix.model.WorkTask;
import com.priratix.network.UpdateService;
import com.priratix.rewardabletv.R;
import com.priratix.util.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The answer screens of the shelf audit at 1200 Market St, whose questions are: 0 display
 * (choice), 1 photo (only after a "Yes" on 0), 2 price, 3 number, 4 flavors (choice), 5 yes/no,
 * 6 stopwatch, 7 A/B, 8 text.
 */
public class AnswerActivitiesTest extends TestUtil {

    /**
     * The question numbers in the class comment are indexes into this task's question list, used
     * by open, answer and assertOpens.
     */
    private WorkTask task;

    @Before
    public void unansweredTask() throws Exception {
        // The answers live on the held tasks: each test starts from a new repository.
        ReflectionHelpers.setStaticField(TaskRepository.class, "instance", null);
        // Loaded after the repository reset, so it is the new repository's copy with no answers
        // yet.
        task = TaskOverviewActivityTest.loadTask("1200 Market St");
    }

    @Test
    public void choiceOpensTheQuestionItsAnswerAllows() throws Exception {
        ChoiceAnswerActivity screen = open(ChoiceAnswerActivity.class, 0);
        // Nothing is chosen yet, so Next must show the choice alert.
        assertRefused(screen, R.string.answer_choice_error_alert);
        // Option 1 is not "Yes", so the photo question 1 is skipped and the price question 2
        // follows.
        choose(screen, 1);
        assertOpens(PriceAnswerActivity.class, 2, next(screen));

        screen = open(ChoiceAnswerActivity.class, 0);
        // On a reopened screen, option 0 ("Yes") leads to the photo question and is stored as the
        // answer text.
        choose(screen, 0);
        assertOpens(PhotoAnswerActivity.class, 1, next(screen));
        assertEquals("Yes", answer(0).getAnswers());
    }

    @Test
    public void priceNeedsTheRegularPrice() throws Exception {
        PriceAnswerActivity screen = open(PriceAnswerActivity.class, 2);
        assertRefused(screen, R.string.answer_price_error_alert);
        // Exact comparison with delta 0: "3.49" must parse to the same double as the literal.
        type(screen, R.id.answer_price_edit_text, "3.49");
        type(screen, R.id.answer_promotional_edit_text, "2.99");
        assertOpens(NumberAnswerActivity.class, 3, next(screen));
        assertEquals(3.49, answer(2).getRegularPrice(), 0);
        assertEquals(2.99, answer(2).getSalePrice(), 0);

        // Back on the price with the sale price cleared: the answer has none.
        screen = open(PriceAnswerActivity.class, 2);
        // With the sale field emptied, the answer stores -1.0 for it, not the earlier 2.99.
        type(screen, R.id.answer_promotional_edit_text, "");
        assertOpens(NumberAnswerActivity.class, 3, next(screen));
        assertEquals(-1.0, answer(2).getSalePrice(), 0);
    }

    @Test
    public void numberNeedsANumberAndPreviousGoesBack() throws Exception {
        NumberAnswerActivity screen = open(NumberAnswerActivity.class, 3);
        // Text that is not a number is refused the same way as an empty field.
        type(screen, R.id.answer_edit_text, "a dozen");
        assertRefused(screen, R.string.answer_number_error_alert);
        type(screen, R.id.answer_edit_text, "12");
        assertOpens(ChoiceAnswerActivity.class, 4, next(screen));
        assertEquals(12, answer(3).getNumber(), 0);

        screen = open(NumberAnswerActivity.class, 3);
        // Previous finishes the screen and starts the one for the question before it, price 2.
        screen.previousButton.performClick();
        idleUntil("previous", screen::isFinishing);
        assertOpens(PriceAnswerActivity.class, 2, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void yesNoNeedsAChoice() throws Exception {
        BooleanAnswerActivity screen = open(BooleanAnswerActivity.class, 5);
        assertRefused(screen, R.string.answer_choice_error_alert);
        // Only yes is clicked, so isYes must be true.
        screen.findViewById(R.id.answer_yes_radio_button).performClick();
        assertOpens(StopwatchAnswerActivity.class, 6, next(screen));
        assertTrue(answer(5).isYes());
    }

    @Test
    public void stopwatchNeedsATime() throws Exception {
        StopwatchAnswerActivity screen = open(StopwatchAnswerActivity.class, 6);
        // Next before any timing is refused with the string alert.
        assertRefused(screen, R.string.answer_string_error_alert);
        screen.findViewById(R.id.answer_stopwatch_start_button).performClick();
        // Moves the main looper's clock forward by five seconds between start and stop. The
        // recorded 5 shows the elapsed time comes from that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.findViewById(R.id.answer_stopwatch_start_button).performClick();
        assertOpens(ABAnswerActivity.class, 7, next(screen));
        assertEquals(5, answer(6).getNumber(), 0);
    }

    @Test
    public void abNeedsAChoice() throws Exception {
        ABAnswerActivity screen = open(ABAnswerActivity.class, 7);
        assertRefused(screen, R.string.answer_choice_error_alert);
        // Tapping the B image alone both picks and records "B".
        screen.findViewById(R.id.answer_choice_b_image_view).performClick();
        assertOpens(StringAnswerActivity.class, 8, next(screen));
        assertEquals("B", answer(7).getStringAnswer());
    }

    @Test
    public void textNeedsTextAndEndsTheQuestions() throws Exception {
        StringAnswerActivity screen = open(StringAnswerActivity.class, 8);
        // Whitespace only counts as no text.
        type(screen, R.id.answer_edit_text, "   ");
        assertRefused(screen, R.string.answer_string_error_alert);
        type(screen, R.id.answer_edit_text, " All good ");
        // Question 8 is the last one, so Next starts no further screen. The stored text is
        // trimmed.
        assertNull(next(screen));
        assertEquals("All good", answer(8).getStringAnswer());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromCameraShowsAndIsUploaded() throws Exception {
        // The upload writes to Parse, which needs a logged-in user.
        login();
        ChoiceAnswerActivity display = open(ChoiceAnswerActivity.class, 0);
        choose(display, 0);
        // Built from the intent the choice screen started, so the photo screen gets exactly the
        // extras the app passes.
        PhotoAnswerActivity screen = Robolectric.buildActivity(PhotoAnswerActivity.class, next(display)).setup().get();
        assertRefused(screen, R.string.answer_photo_error_alert);

        File shot = takePhoto(screen);
        // The blue shot shows, stamped with its dates on a dark-grey bar across the top: it was
        // taken just now and is no duplicate.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.answer_pick_photo_image_view)).getDrawable()).getBitmap();
        // The shown image is 450 px wide, whatever the 1600x1200 source.
        assertEquals(450, shown.getWidth());
        // Pixel (0,0) lies in the date bar. Dark grey means not a duplicate, against red in the
        // gallery test.
        assertEquals(Color.DKGRAY, shown.getPixel(0, 0));
        // (225,170) is below the bar. Requiring only a blue channel above 200 tolerates JPEG loss.
        assertTrue(Color.blue(shown.getPixel(225, 170)) > 200);
        assertEquals(screen.getString(R.string.answer_remove_photo), ((TextView) screen.findViewById(R.id.answer_action_photo_button)).getText().toString());
        ParseObject attachment = upload(answer(1));
        // The stored hash must equal the MD5 of the file the camera wrote.
        assertEquals(MediaUtils.md5Hex(MediaUtils.readFileBytes(shot.getPath())), attachment.getString("md5Hash"));
        assertFalse(attachment.getBoolean("isPossibleDuplicate"));
        assertNotNull(attachment.getParseFile("photoFile"));
        assertNotNull(attachment.getParseFile("thumbnailFile"));

        assertOpens(PriceAnswerActivity.class, 2, next(screen));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotoUploadedBeforeIsMarkedDuplicateAndCanBeRemovedAndRetaken() throws Exception {
        login();
        PhotoAnswerActivity camera = open(PhotoAnswerActivity.class, 1);
        File shot = takePhoto(camera);
        upload(answer(1));
        // A second task gives a question on which the same picture counts as already uploaded.
        WorkTask cola = TaskOverviewActivityTest.loadTask("400 Broadway");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAnswerActivity.class);
        // Built by hand because open() only targets the field task.
        intent.putExtra("EXTRA_QUESTION_ID", cola.getQuestions().get(0).getQuestionId());
        intent.putExtra("EXTRA_TASK_ID", cola.getParseId());
        PhotoAnswerActivity screen = Robolectric.buildActivity(PhotoAnswerActivity.class, intent).setup().get();
        Answer answer = cola.getQuestions().get(0).getAnswer();

        // Runs the hash check (request 1016) on the picked file.
        pickFromGallery(screen, shot);
        // The same picture was uploaded before: it shows on a red bar and goes up marked.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.answer_pick_photo_image_view)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(0, 0));
        ParseObject attachment = upload(answer);
        assertTrue(attachment.getBoolean("isPossibleDuplicate"));

        // Granted at install on a device; Parse checks it before queueing the delete.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // With a photo present, the action button removes it rather than opening the picker.
        screen.findViewById(R.id.answer_action_photo_button).performClick();
        assertNull(answer.getPhotoPath());
        assertNull(answer.getPhotoAttachmentParseId());
        assertEquals(screen.getString(R.string.answer_take_photo), ((TextView) screen.findViewById(R.id.answer_action_photo_button)).getText().toString());
        // Removal starts request 1015, which carries the uploaded attachment's object id for
        // deletion.
        assertEquals(attachment.getObjectId(), runUpdateService(1015).getStringExtra("EXTRA_PARSE_PHOTO_ID"));

        // A camera shot in its place skips the hash check and goes up unmarked.
        takePhoto(screen);
        assertFalse(upload(answer).getBoolean("isPossibleDuplicate"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThatCannotBeSavedIsRefusedNotUploaded() throws Exception {
        login();
        PhotoAnswerActivity screen = open(PhotoAnswerActivity.class, 1);
        File picture = new File(screen.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A black 1600x1200 JPEG, valid input that only the folder problem stops.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The app's photo folder can't be made: a file of its name is in the way.
        assertTrue(new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.app_name)).createNewFile());
        pickFromGallery(screen, picture);
        // Neither the hash check nor an upload was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // No photo was saved, so Next is still refused.
        assertRefused(screen, R.string.answer_photo_error_alert);
    }

    /** Picks a picture in the gallery and runs the hash check that follows. */
    private static void pickFromGallery(final PhotoAnswerActivity screen, File picture) throws Exception {
        // Opens the source dialog. Its negative button picks the gallery, and its positive button
        // picks the camera.
        screen.findViewById(R.id.answer_action_photo_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Peek leaves the intent in place for getNextStartedActivity to take.
        idleUntil("gallery", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked item comes back as the picture's file uri in the result data.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        runUpdateService(1016);
    }

    /** Takes a photo with the camera; returns the camera's file. */
    private static File takePhoto(final PhotoAnswerActivity screen) throws Exception {
        // Reports a camera on the device, as a phone with one would.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        registerMediaStore();
        screen.findViewById(R.id.answer_action_photo_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("camera", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's output uri points at the file the screen expects. The test writes a blue
        // 1600x1200 JPEG there in the camera's place.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Null data: the result reaches the screen only through the file named by EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        return shot;
    }

    /**
     * The device's media store, as far as handing a file to the camera uses it (the app targets API
     * 28, so the file's uri is scanned first): a scanned file keeps its own uri.
     */
    private static void registerMediaStore() {
        ContentProvider mediaStore = new EmptyProvider() {
            @Override
            public Bundle call(String authority, String method, String arg, Bundle extras) {
                // Answers every call with the file uri of arg under EXTRA_STREAM, whatever the
                // method.
                Bundle scanned = new Bundle();
                scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
                return scanned;
            }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        mediaStore.attachInfo(RuntimeEnvironment.getApplication(), info);
        // Registered under the media store authority, so the app's resolver calls to that
        // authority reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    /** Runs the photo upload the screen asked for; returns the stored attachment. */
    private static ParseObject upload(final Answer answer) throws Exception {
        // Request 1014 is the photo upload.
        runUpdateService(1014);
        // The answer gets its attachment id only once the upload has finished.
        idleUntil("uploaded", () -> answer.getPhotoAttachmentParseId() != null);
        final AtomicReference<ParseObject> attachment = new AtomicReference<>();
        // Fetches the attachment by that id from its Parse class.
        ParseQuery.getQuery("CampaignResponsePhotoAttachment").getInBackground(answer.getPhotoAttachmentParseId(),
                new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        attachment.set(object);
                    }
                });
        idleUntil("attachment", () -> attachment.get() != null);
        return attachment.get();
    }

    /** Robolectric's ResultReceiver answers on the sending thread, so the service runs on this one. */
    private static Intent runUpdateService(int requestCode) {
        // Takes the next started service off the queue, so calls must follow the order in which
        // the screen started them.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // A missing request_code reads as 0 and fails the check.
        assertEquals(requestCode, request.getIntExtra("request_code", 0));
        // handleIntent runs the request to completion before this method returns.
        Robolectric.buildIntentService(UpdateService.class, request).create().handleIntent();
        return request;
    }

    /** The screen of a question, opened as the task's question list opens it. */
    private <T extends BaseAnswerActivity> T open(Class<T> screen, int question) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("EXTRA_QUESTION_ID", task.getQuestions().get(question).getQuestionId());
        intent.putExtra("EXTRA_TASK_ID", task.getParseId());
        // setup() creates, starts and resumes the screen, so its views and buttons are ready.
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
        // Adapter positions count the list's headers, so the choice index is offset by them.
        list.getAdapter().getView(list.getHeaderViewsCount() + choice, null, list)
                .findViewById(R.id.answer_item_check_box).performClick();
    }

    /** Next with bad input shows the screen's alert and stays. */
    private static void assertRefused(BaseAnswerActivity screen, int alert) {
        screen.nextButton.performClick();
        // The latest dialog must show exactly this screen's alert text.
        assertEquals(screen.getString(alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
    }

    /** Next: the screen closes and opens the one of the following question, if any. */
    private static Intent next(BaseAnswerActivity screen) throws Exception {
        screen.nextButton.performClick();
        // Waits until Next has finished the screen, since its work may finish on a later looper
        // pass.
        idleUntil("next", screen::isFinishing);
        // Null when no screen was started, as after the last question.
        return shadowOf(screen).getNextStartedActivity();
    }

    private void assertOpens(Class<?> screen, int question, Intent intent) {
        // The started intent must name both the expected screen class and the question's id.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(task.getQuestions().get(question).getQuestionId(), intent.getStringExtra("EXTRA_QUESTION_ID"));
    }
}
