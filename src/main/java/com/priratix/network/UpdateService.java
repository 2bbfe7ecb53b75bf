/*
 * Performs background requests on the IntentService worker thread, chosen by the integer
 * "request_code" extra. Each request reports to the caller's ResultReceiver with status 1 when
 * started, 2 on error and 3 when finished. The shared bundle carries "request_code" and any
 * results back. The requests cover a password reset, a user refresh, a PayPal email change, a task
 * refresh, Twitter authorization, login and posting, a photo upload with thumbnail and hash, photo
 * deletion, a duplicate check by MD5, and tweeting an answer. Parse, Twitter and ActivityNotFound
 * exceptions become status 2 through reportError.
 */
package com.priratix.network;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.priratix.PriratixApplication;
import com.priratix.data.TaskRepository;
import com.priratix.model.Answer;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.twitter.TwitterManager;

import java.io.File;

import twitter4j.TwitterException;

public class UpdateService extends IntentService {

    /**
     * The tag also names the worker thread through the super constructor.
     */
    private static final String logTag = Logger.getClassTag(UpdateService.class);

    public UpdateService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a receiver nothing is done at all, because the whole switch sits inside the null
        // check.
        ResultReceiver receiver = intent.getParcelableExtra("extra_receiver");
        int requestCode = intent.getIntExtra("request_code", -1);
        Bundle bundle = new Bundle();
        // The request code is put in the result bundle so a caller that shares one receiver can
        // tell replies apart. Most start signals send Bundle.EMPTY, so only 1007 includes the code
        // on status 1.
        bundle.putInt("request_code", requestCode);
        ParseCampaignService service = ParseCampaignService.getInstance();
        TaskRepository taskRepository = TaskRepository.getInstance();
        if (receiver != null) {
            try {
                // receiver status codes: 1 = started, 2 = error, 3 = finished
                switch (requestCode) {
                    case 1004:
                        receiver.send(1, Bundle.EMPTY);
                        String email = intent.getStringExtra("EXTRA_EMAIL");
                        service.requestPasswordReset(email);
                        receiver.send(3, bundle);
                        break;

                    case 1007:
                        receiver.send(1, bundle);
                        // Refreshes the cached current user from the server when someone is logged
                        // in. Status 3 is sent either way.
                        if (ParseUser.getCurrentUser() != null) {
                            ParseUser.getCurrentUser().fetch();
                        }
                        receiver.send(3, bundle);
                        break;

                    // The PayPal update is skipped when the stored address already equals the
                    // requested one. Otherwise the address must not belong to another account.
                    // After a successful update the user is fetched again so the cached copy shows
                    // the new address. With no user logged in, status 3 is sent without
                    // EXTRA_EMAIL.
                    case 1010:
                        receiver.send(1, Bundle.EMPTY);
                        String payPalEmail = intent.getStringExtra("EXTRA_EMAIL");
                        ParseUser user = ParseUser.getCurrentUser();
                        if (user != null) {
                            user.fetch();

                            if (user.getString("payPalEmail") != null) {
                                // The comparison is exact and case-sensitive, so an address
                                // differing only in case goes through the in-use check and the
                                // update.
                                if (user.getString("payPalEmail").equals(payPalEmail)) {
                                    bundle.putString("EXTRA_EMAIL", payPalEmail);
                                    receiver.send(3, bundle);
                                    // This break leaves the switch, not a loop.
                                    break;
                                } else {
                                    if (!service.payPalEmailInUse(payPalEmail)) {
                                        service.updatePaypalEmail(payPalEmail);
                                        ParseUser.getCurrentUser().fetch();
                                        bundle.putString("EXTRA_EMAIL", payPalEmail);
                                        receiver.send(3, bundle);
                                    } else {
                                        bundle.putString("error_message", PriratixApplication.getAppContext().getString(R.string.account_paypal_inuse));
                                        // An address already in use is reported as status 2 with a
                                        // localized message, and no write is made.
                                        receiver.send(2, bundle);
                                    }
                                }
                            } else {
                                if (!service.payPalEmailInUse(payPalEmail)) {
                                    service.updatePaypalEmail(payPalEmail);
                                    ParseUser.getCurrentUser().fetch();
                                    bundle.putString("EXTRA_EMAIL", payPalEmail);
                                    receiver.send(3, bundle);
                                } else {
                                    bundle.putString("error_message", PriratixApplication.getAppContext().getString(R.string.account_paypal_inuse));
                                    receiver.send(2, bundle);
                                }
                            }
                        } else {
                            receiver.send(3, bundle);
                        }
                        break;

                    case 2003:
                        String parseId = intent.getStringExtra("EXTRA_TASK_ID");
                        // With no task id, no status is sent at all, so the caller gets no reply.
                        if (parseId != null) {
                            receiver.send(1, Bundle.EMPTY);
                            taskRepository.updateTask(parseId);
                            receiver.send(3, bundle);
                        }
                        break;

                    case 3003:
                        receiver.send(1, Bundle.EMPTY);
                        TwitterManager.getInstance().startAuthorization();
                        receiver.send(3, bundle);
                        break;

                    case 3005:
                        receiver.send(1, Bundle.EMPTY);
                        Uri uri = intent.getParcelableExtra("EXTRA_URI");
                        // completeLogin receives the callback URI and returns the user id, which
                        // is sent back as EXTRA_SOCIAL_USER_ID.
                        long userId = TwitterManager.getInstance().completeLogin(uri);
                        bundle.putLong("EXTRA_SOCIAL_USER_ID", userId);
                        receiver.send(3, bundle);

                        break;

                    case 3007:
                        receiver.send(1, Bundle.EMPTY);
                        // The user's referral code is placed into the invite text before posting.
                        TwitterManager.getInstance().postStatus(PriratixApplication.getAppContext().getString(R.string.invite_friends_generic_content, ParseUserProxy.getReferralCode()));
                        receiver.send(3, bundle);

                        break;

                    case 1014:
                        String photoPath = intent.getStringExtra("EXTRA_PHOTO_PATH");
                        String thumbnailPath = intent.getStringExtra("EXTRA_THUMBNAIL_PATH");
                        String md5 = intent.getStringExtra("EXTRA_MD5");
                        boolean possibleDuplicate = intent.getBooleanExtra("EXTRA_POSSIBLE_DUPLICATE", false);
                        ParseObject imageObject = null;
                        receiver.send(1, Bundle.EMPTY);
                        // The upload gets at most two tries. A thrown exception is logged and
                        // retried, and so is a null result. For example, if the first try throws
                        // and the second returns an object, the loop breaks and processing
                        // continues.
                        for (int i = 0; i < 2; i++) {
                            try {
                                // upload photo
                                imageObject = service.uploadPhoto(photoPath);
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                            if (imageObject != null) {
                                break;
                            }
                        }
                        // Both tries failed, so status 2 is sent and the thumbnail and hash steps
                        // are skipped.
                        if (imageObject == null) {
                            String text = PriratixApplication.getAppContext().getString(R.string.error_messsage_submit_photo);
                            bundle.putString("error_message", text);
                            receiver.send(2, bundle);
                            break;
                        }
                        bundle.putString("EXTRA_PARSE_PHOTO_ID", imageObject.getObjectId());
                        // The thumbnail is optional. If both tries fail, the request still goes on
                        // and finishes with status 3.
                        if (thumbnailPath != null) {
                            boolean isSuccess = false;
                            for (int i = 0; i < 2; i++) {
                                try {
                                    // attach thumbnail
                                    isSuccess = service.attachThumbnail(imageObject, thumbnailPath);
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                                if (isSuccess) {
                                    break;
                                }
                            }
                        }
                        // The hash is attached at most twice. The break follows a call that did
                        // not throw, and if both tries throw, the request still reports success.
                        for (int i = 0; i < 2; i++) {
                            try {
                                // attach photo md5
                                service.attachPhotoHash(imageObject, md5, possibleDuplicate);
                                break;
                            } catch (Exception e) {
                                Logger.e(e);
                            }
                        }
                        receiver.send(3, bundle);
                        break;

                    case 1015:
                        String photoId = intent.getStringExtra("EXTRA_PARSE_PHOTO_ID");
                        // With no photo id, no status is sent. On success, the id is echoed back
                        // so the caller can match the deletion.
                        if (photoId != null) {
                            receiver.send(1, Bundle.EMPTY);
                            service.deletePhotoAttachment(photoId);
                            bundle.putString("EXTRA_PARSE_PHOTO_ID", photoId);
                            receiver.send(3, bundle);
                        }
                        break;

                    case 1016:
                        String photoMd5 = intent.getStringExtra("EXTRA_MD5");
                        if (photoMd5 != null) {
                            receiver.send(1, Bundle.EMPTY);
                            // The result comes back as EXTRA_POSSIBLE_DUPLICATE, the same key that
                            // 1014 reads when attaching the hash.
                            boolean isDuplicate = service.photoExistsByMd5(photoMd5);
                            bundle.putBoolean("EXTRA_POSSIBLE_DUPLICATE", isDuplicate);
                            receiver.send(3, bundle);
                        }
                        break;

                    // Both codes send start and finish, but only 3001 posts a tweet. It needs the
                    // answer, the question and the question's social content all present.
                    case 3001:
                    case 3002:
                        receiver.send(1, Bundle.EMPTY);

                        Answer answer = (Answer) intent.getSerializableExtra("EXTRA_ANSWER");
                        TaskQuestion question = (TaskQuestion) intent.getSerializableExtra("EXTRA_QUESTION");
                        File socialImage = null;
                        // The image is optional. Without it, a text-only status is posted.
                        if(intent.getSerializableExtra("EXTRA_SOCIAL_IMAGE") != null) {
                            socialImage = (File) intent.getSerializableExtra("EXTRA_SOCIAL_IMAGE");
                        }

                        if (answer != null && question != null && question.getSocialContent() != null && requestCode == 3001) {

                            long tweetId = 0;
                            TwitterManager twitterManager = TwitterManager.getInstance();

                            if(socialImage != null) {
                                tweetId = twitterManager.postStatus(question.getSocialContent(), socialImage);
                            } else {
                                tweetId = twitterManager.postStatus(question.getSocialContent());
                            }

                            // A tweet id of 0 is treated as not posted. In that case no
                            // EXTRA_ANSWER is returned and the caller keeps its own answer.
                            if (tweetId != 0) {
                                answer.setSocialPostId(String.valueOf(tweetId));
                                bundle.putSerializable("EXTRA_ANSWER", answer);
                            }
                        }
                        receiver.send(3, bundle);

                        break;
                }

            } catch (ParseException e) {
                // Each caught exception ends the request after status 1 with a single status 2.
                // Later steps of that case are skipped.
                reportError(e, bundle, receiver);
                return;
            } catch (TwitterException e) {
                // Twitter failures also return the API error code, so the caller can react to
                // specific codes.
                bundle.putInt("EXTRA_TWITTER_ERROR_CODE" , e.getErrorCode());
                reportError(e, bundle, receiver);
                return;
            } catch (ActivityNotFoundException e) {
                reportError(e, bundle, receiver);
                return;
            }
        }
    }

    /**
     * String.valueOf keeps the log line from receiving a null message. The bundle gets the raw
     * localized message, which may be null.
     */
    private void reportError(Exception e, Bundle bundle, ResultReceiver receiver) {
        Log.w(logTag, String.valueOf(e.getLocalizedMessage()));
        bundle.putString("error_message", e.getLocalizedMessage());
        receiver.send(2, bundle);
        e.printStackTrace();
    }
}
