/*
 * Runs UpdateService requests through Robolectric's IntentService controller and waits for their
 * final results. request builds an intent whose AnswerResultReceiver listener skips result code 1
 * and stores any other code in status and its bundle in result. send zeroes status, starts the
 * service, waits until status changes and returns result. Because status and result are shared,
 * sends run one after another. The tests cover a photo's duplicate check (1016), upload (1014) and
 * deletion (1015), an unreadable photo path, and a Twitter sign-in (3003, 3005) followed by a
 * tweeted answer (3001).
 */
package com.priratix.network;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.priratix.TestUtil;
import com.priratix.model.Answer;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.twitter.TwitterManager;
import com.priratix.util.MediaUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import twitter4j.auth.RequestToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo requests PhotoAnswerActivity sends to UpdateService, answered through an
 * AnswerResultReceiver.
 */
public class UpdateServiceTest extends TestUtil {

    /**
     * 0 means no final result yet; send resets it before each request.
     */
    private int status;
    private Bundle result;

    @Test
    public void photoIsUploadedThenFoundAsDuplicateThenDeleted() throws Exception {
        ParseUser user = login();
        // Needed before the deletion below, which goes through Parse's eventually queue.
        grantNetworkState();
        // Random bytes give an MD5 that no earlier upload has, so the first duplicate check
        // reports false.
        byte[] photo = UUID.randomUUID().toString().getBytes("UTF-8");
        String md5 = MediaUtils.md5Hex(photo);
        assertFalse(send(request(1016).putExtra("EXTRA_MD5", md5)).getBoolean("EXTRA_POSSIBLE_DUPLICATE"));

        Bundle uploaded = send(request(1014)
                .putExtra("EXTRA_PHOTO_PATH", write("photo.jpg", photo))
                .putExtra("EXTRA_THUMBNAIL_PATH", write("thumbnail.jpg", new byte[]{1, 2, 3}))
                .putExtra("EXTRA_MD5", md5)
                .putExtra("EXTRA_POSSIBLE_DUPLICATE", false));
        // 3 is the result the upload reports when it finishes; the stored attachment is then
        // fetched to check its hash, both files and owning user.
        assertEquals(3, status);
        String photoId = uploaded.getString("EXTRA_PARSE_PHOTO_ID");
        ParseObject attachment = fetch(photoId);
        assertEquals(md5, attachment.getString("md5Hash"));
        assertNotNull(attachment.getParseFile("photoFile"));
        assertNotNull(attachment.getParseFile("thumbnailFile"));
        assertEquals(user.getObjectId(), attachment.getParseObject("user").getObjectId());

        // The same MD5 now matches the uploaded attachment.
        assertTrue(send(request(1016).putExtra("EXTRA_MD5", md5)).getBoolean("EXTRA_POSSIBLE_DUPLICATE"));

        assertEquals(photoId, send(request(1015).putExtra("EXTRA_PARSE_PHOTO_ID", photoId)).getString("EXTRA_PARSE_PHOTO_ID"));
        // Deletion completes later, so the duplicate check is sent again on each poll until it
        // reports false.
        idleUntil("photo deleted", () -> !send(request(1016).putExtra("EXTRA_MD5", md5)).getBoolean("EXTRA_POSSIBLE_DUPLICATE"));
    }

    @Test
    public void photoThatCannotBeReadReportsTheUploadError() throws Exception {
        // The path points into the cache directory at a file never written, so reading it fails
        // and the service answers with status 2 and the photo error message.
        Bundle failed = send(request(1014)
                .putExtra("EXTRA_PHOTO_PATH", new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getAbsolutePath())
                .putExtra("EXTRA_MD5", "0"));
        assertEquals(2, status);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_messsage_submit_photo), failed.getString("error_message"));
    }

    @Test
    public void tweetedAnswerComesBackWithItsPostId() throws Exception {
        // Signs in to Twitter as the auth dialog does: the sign-in page approves at once.
        ReflectionHelpers.setStaticField(TwitterManager.class, "instance", null);
        // Request 3003 makes the fresh TwitterManager obtain a request token, read next from its
        // private field.
        send(request(3003));
        RequestToken token = ReflectionHelpers.getField(TwitterManager.getInstance(), "requestToken");
        HttpURLConnection page = (HttpURLConnection) new URL(token.getAuthenticationURL()).openConnection();
        // With redirects off, the sign-in page's answer keeps its Location header, the callback
        // address that request 3005 takes as its URI.
        page.setInstanceFollowRedirects(false);
        send(request(3005).putExtra("EXTRA_URI", Uri.parse(page.getHeaderField("Location"))));

        TaskQuestion question = new TaskQuestion();
        question.setSocialContent("Tried the new flavor " + UUID.randomUUID());
        // The question carries a UUID in its text, so exactly one Tweet row can match it below.
        Bundle posted = send(request(3001).putExtra("EXTRA_ANSWER", new Answer()).putExtra("EXTRA_QUESTION", question));
        assertEquals(3, status);
        Answer answer = (Answer) posted.getSerializable("EXTRA_ANSWER");
        assertNotNull(answer);
        assertNotNull(ReflectionHelpers.getField(answer, "socialPostId"));
        assertEquals(1, ParseQuery.getQuery("Tweet").whereEqualTo("text", question.getSocialContent()).count());
        // Clearing the singleton again keeps this sign-in from reaching later tests.
        ReflectionHelpers.setStaticField(TwitterManager.class, "instance", null);
    }

    private Intent request(int requestCode) {
        AnswerResultReceiver receiver = new AnswerResultReceiver(new Handler());
        // Code 1 is skipped, so status only changes on a later result, which is what send waits
        // for.
        receiver.setListener((resultCode, resultData) -> {
            if (resultCode != 1) {
                status = resultCode;
                result = resultData;
            }
        });
        return new Intent(Intent.ACTION_SYNC, null, RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("extra_receiver", receiver)
                .putExtra("request_code", requestCode);
    }

    /**
     * Starts the service with the request and waits for its finished or error result.
     */
    private Bundle send(Intent intent) throws Exception {
        status = 0;
        // startCommand(0, 1) passes no flags and start ID 1; the wait below then runs the queued
        // work until a result arrives.
        Robolectric.buildIntentService(UpdateService.class, intent).create().startCommand(0, 1);
        idleUntil("result of " + intent.getIntExtra("request_code", 0), () -> status != 0);
        return result;
    }

    /**
     * Parse's deleteEventually needs ACCESS_NETWORK_STATE, which a device grants at install. Robolectric
     * grants it only here, after Parse.initialize made its eventually queue without it (never
     * connected), so the queue is dropped and made again on its next use.
     */
    private static void grantNetworkState() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
    }

    private static String write(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // try-with-resources closes the stream before the path is handed to the service.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file.getAbsolutePath();
    }

    private static ParseObject fetch(String id) throws Exception {
        final AtomicReference<ParseObject> object = new AtomicReference<>();
        // On a failed lookup found is null, so the wait below keeps going rather than returning
        // null.
        ParseQuery.getQuery("CampaignResponsePhotoAttachment").getInBackground(id, (found, e) -> object.set(found));
        idleUntil("attachment " + id, () -> object.get() != null);
        return object.get();
    }
}
