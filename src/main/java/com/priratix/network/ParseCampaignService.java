/*
 * Wraps blocking Parse SDK calls for campaign work: a password reset, two cloud functions, PayPal
 * email checks, the photo attachment lifecycle, and building and saving a CampaignResponse. A
 * photo goes through uploadPhoto, which saves the file and creates a
 * CampaignResponsePhotoAttachment object. attachPhotoHash and attachThumbnail then change that
 * object and save it again. submitCampaignResponse reads attachments back by id through
 * buildAnswerJson when it turns a photo answer into JSON. Answers come from the TaskRepository
 * task stored under the same campaign location id. Most methods run network calls on the calling
 * thread and report failure by throwing ParseException or IOException.
 */
package com.priratix.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.priratix.PriratixApplication;
import com.priratix.data.TaskRepository;
import com.priratix.enums.QuestionType;
import com.priratix.model.Answer;
import com.priratix.model.BaseTask;
import com.priratix.model.TaskQuestion;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseCampaignService {
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static ParseCampaignService instance = null;

    private ParseCampaignService(){
        // singleton
    }

    public static ParseCampaignService getInstance(){
        if(instance == null){
            instance = new ParseCampaignService();
        }
       return instance;
    }

    // =========================================================================================== //
    // User / Auth
    // =========================================================================================== //

    public void requestPasswordReset(String email) throws ParseException {
        ParseUser.requestPasswordReset(email);
    }

    public void updateLastActivity(ParseUser user) throws ParseException {
        if (user != null) {
            // fetchIfNeeded loads the user's fields when only a pointer is held. The cloud
            // function then gets an empty parameter map. A null user does nothing.
            user.fetchIfNeeded();
            ParseCloud.callFunction("updateLastActivity", new HashMap<String, Object>());
        }
    }

    // =========================================================================================== //
    // Photo Attachment
    // =========================================================================================== //

    private ParseObject fetchPhotoAttachment(String photoAttachmentId) throws ParseException {
        // blocking
        ParseQuery<ParseObject> attachmentQuery = ParseQuery.getQuery("CampaignResponsePhotoAttachment");
        // Looks up by objectId; Parse's get throws a ParseException when no attachment has that
        // id.
        return attachmentQuery.get(photoAttachmentId);
    }

    public boolean photoExistsByMd5(String md5) throws ParseException {
        // blocking
        ParseQuery<ParseObject> query = ParseQuery.getQuery("CampaignResponsePhotoAttachment");
        query.whereEqualTo("md5Hash", md5);
        // A count above zero means at least one stored attachment already has this hash, so the
        // caller can flag the new photo as a possible duplicate.
        return query.count() > 0;
    }

    public boolean payPalEmailInUse(String newPaypalEmail) throws ParseException {
        // blocking
        ParseQuery<ParseUser> query = ParseQuery.getQuery("_User");
        query.whereEqualTo("payPalEmail", newPaypalEmail);
        // Checks the _User class directly, so any account holding the address, including the
        // current user's, makes this true.
        return query.count() > 0;
    }

    public void updatePaypalEmail(String newPaypalEmail) throws ParseException {
        //blocking
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", newPaypalEmail);
        // The server-side function gets the new address under the "email" key.
        ParseCloud.callFunction("updatePaypalEmail", params);
    }


    // lookup dups
    public List<ParseObject> findPhotoAttachmentsByMd5(String md5) throws ParseException {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("CampaignResponsePhotoAttachment");
        query.whereEqualTo("md5Hash", md5);
        // Returns every attachment with this hash. attachPhotoHash stores this list on a flagged
        // attachment.
        return query.find();
    }

    // handle photos
    public ParseObject uploadPhoto(String filePath) throws IOException, ParseException {
        ParseObject photoAttachmentObject = null;
        byte[] photoData = null;
        ParseFile photoFile = null;

        File file = new File(filePath);
        // A missing path throws before anything is uploaded, so no orphan file or attachment
        // object is created.
        if(file.exists()){
            photoData = MediaUtils.readFileBytes(filePath);
        } else {
            throw new IOException("File does not exist");
        }

        // write the files
        photoFile = new ParseFile("photo.jpg", photoData);
        // The file is saved before the attachment object that points to it, so the object is
        // stored with a file already on the server.
        photoFile.save();
        if(photoFile != null){
            photoAttachmentObject = new ParseObject("CampaignResponsePhotoAttachment");
            // attach user pointer
            if (ParseUser.getCurrentUser() != null) {
                // The user pointer is built by hand in the same shape as buildPointer. A JSON
                // error is only logged, and the attachment is still saved without a user.
                JSONObject userPointer = new JSONObject();
                try {
                    userPointer.put("__type", "Pointer");
                    userPointer.put("className", "_User");
                    userPointer.put("objectId", ParseUser.getCurrentUser().getObjectId());
                    photoAttachmentObject.put("user", userPointer);
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }
            // attach photo
            photoAttachmentObject.put("photoFile", photoFile);
            // After this save the object has its objectId, which callers pass to attachPhotoHash,
            // attachThumbnail or deletePhotoAttachment.
            photoAttachmentObject.save();
        }
        return photoAttachmentObject;
    }

    public void attachPhotoHash(ParseObject photoAttachment, String photoHash, boolean possibleDuplicate) throws ParseException {
        photoAttachment.put("md5Hash", photoHash);
        photoAttachment.put("isPossibleDuplicate", possibleDuplicate);

        // The duplicate list comes from the server before this object's own hash is saved here. A
        // failed lookup is logged and the hash and flag are still saved.
        if(possibleDuplicate){
            try {
                photoAttachment.put("possibleDuplicatePhotoAttachments", findPhotoAttachmentsByMd5(photoHash));
            } catch (ParseException e) {
                Logger.e(e);
            }
        }

        photoAttachment.save();
    }

    public boolean attachThumbnail(ParseObject photoAttachment, String thumbPath) throws IOException, ParseException {
        ParseFile thumbnailFile;
        byte[] bytes;
        File file = new File(thumbPath);
        // Returns false with no upload when the attachment is null or the thumbnail file is
        // missing. It returns true only after both the file and the attachment are saved.
        if (photoAttachment != null && file.exists()) {
            bytes = MediaUtils.readFileBytes(thumbPath);
            thumbnailFile = new ParseFile("thumbnail.jpg", bytes);
            thumbnailFile.save();
            photoAttachment.put("thumbnailFile", thumbnailFile);
            photoAttachment.save();
            return true;
        }
        return false;
    }


    // delete
    public void deletePhotoAttachment(String photoAttachmentId) throws ParseException {
        // createWithoutData makes a pointer with no fetch. deleteEventually queues the delete, and
        // Parse runs it when a connection is available, so this method does not block on the
        // network.
        ParseObject photoObject =  ParseObject.createWithoutData("CampaignResponsePhotoAttachment", photoAttachmentId);
        if (photoObject != null) {
            photoObject.deleteEventually();
        }
    }


    // =========================================================================================== //
    // User response
    // =========================================================================================== //

    public void submitCampaignResponse(String campaignLocationId, double latitude, double longitude) throws ParseException {
        // A null location id makes the whole method a no-op, with nothing checked or saved.
        if (campaignLocationId != null) {
            ParseObject campaignLocationObject = ParseObject.createWithoutData("CampaignLocation", campaignLocationId);
            // fetches
            campaignLocationObject.fetchIfNeeded();
            ParseObject campaignObject = campaignLocationObject.getParseObject("campaign");
            campaignObject.fetchIfNeeded();
            // Check existing
            ParseQuery<ParseObject> existingQuery = ParseQuery.getQuery("CampaignResponse");
            existingQuery.whereEqualTo("location", campaignLocationObject);
            existingQuery.whereEqualTo("creator", ParseUser.getCurrentUser());
            existingQuery.whereEqualTo("campaign", campaignObject);
            // Only existence matters, so one row is enough. Any match throws a ParseException that
            // carries the localized already-submitted message, before any response is built.
            existingQuery.setLimit(1);

            List<ParseObject> existing = existingQuery.find();
            if (existing.size() > 0) {
                throw new ParseException(137, PriratixApplication.getAppContext().getString(R.string.answer_already_submit_alert));
            }

            ParseObject campaignResponseObject = new ParseObject("CampaignResponse");

            if (ParseUser.getCurrentUser() != null) {
                JSONObject userPointer = new JSONObject();
                try {
                    userPointer.put("__type", "Pointer");
                    userPointer.put("className", "_User");
                    userPointer.put("objectId", ParseUser.getCurrentUser().getObjectId());
                    campaignResponseObject.put("creator", userPointer);
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }

            // campaign
            campaignResponseObject.put("campaign", campaignObject);
            // locationId
            campaignResponseObject.put("location", campaignLocationObject);
            // answers
            List<ParseObject> questions = campaignObject.getList("questions");

            List<String> answerableQuestionIDs;
            Map<String, TaskQuestion> questionMap;
            {
                // The local task supplies the answers. Questions whose dependencies are not met
                // are left out of answerableQuestionIDs and are skipped, so they do not appear in
                // "answers" at all.
                BaseTask task = TaskRepository.getInstance().getTask(campaignLocationId);
                answerableQuestionIDs = task.getQuestionIDsThatHonorDependencies();
                questionMap = task.getQuestionMap();
            }

            for (ParseObject question : questions) {
                String questionID = question.getObjectId();

                if(!answerableQuestionIDs.contains(questionID))
                    continue;

                TaskQuestion taskQuestion = questionMap.get(questionID);
                Answer answer = taskQuestion.getAnswer();

                // An answerable question with no answer is still sent, with an explicit null
                // answer and a pointer built from the question object's own class name and id.
                if(answer == null){
                    try {
                        JSONObject answerJSON = new JSONObject();

                        JSONObject pointer = buildPointer(question.getClassName(), question.getObjectId());

                        answerJSON.put("answer", JSONObject.NULL);
                        answerJSON.put("question", pointer);

                        campaignResponseObject.add("answers", answerJSON);
                    } catch (JSONException e) {
                        Logger.e(e);
                    }
                }
                else {
                    JSONObject answerJSON = buildAnswerJson(taskQuestion, answer);

                    if(answerJSON != null) {
                        // The JSONObject is turned into its string form and then into a HashMap
                        // before it is added. A null from buildAnswerJson, after a JSON error,
                        // drops that answer silently.
                        Gson gson = new Gson();
                        campaignResponseObject.add("answers", gson.fromJson(answerJSON.toString(), new TypeToken<HashMap<String, Object>>() {
                        }.getType()));
                    }
                }
            }

            // coordinates
            if (latitude != 0.0 && longitude != 0.0) {
                campaignResponseObject.put("userCoordinates", new ParseGeoPoint(latitude, longitude));
            }
            // Nothing is written until this single save, so an exception earlier in the method
            // leaves no partial response on the server.
            campaignResponseObject.save();
        }
    }

    // helpers
    private JSONObject buildPointer(String className, String id) throws JSONException {
        // This is the pointer shape Parse uses for a JSON reference to another object.
        JSONObject pointer = new JSONObject();
        pointer.put("__type", "Pointer");
        pointer.put("className", className);
        pointer.put("objectId", id);

        return pointer;
    }

    private JSONObject buildFileJson(ParseFile photoFile) throws JSONException, ParseException {
        // A null file gives null. JSONObject.put with a null value removes the key, so a missing
        // thumbnail leaves no "thumbnail" field.
        if (photoFile != null) {
            JSONObject obj = new JSONObject();

            obj.put("__type", "File");
            obj.put("name", photoFile.getName());
            obj.put("url", photoFile.getUrl());

            return obj;
        }

        return null;
    }

    private JSONObject buildAnswerJson(TaskQuestion question, Answer answer) throws ParseException {
        JSONObject answerJSON = new JSONObject();
        try {
            // question pointer (same for each case)
            JSONObject pointer = buildPointer(question.getType(), question.getQuestionId());
            answerJSON.put("question", pointer);

            // enum calling
            QuestionType qType = QuestionType.fromString(question.getType());
            switch (qType){
                case AB:
                case STRING:
                    // A not-found answer is sent as JSON null. AB and STRING share the string
                    // field.
                    answerJSON.put("answer", answer.isNotFound()? JSONObject.NULL :  answer.getStringAnswer());
                    break;
                case BOOLEAN:
                    answerJSON.put("answer", answer.isNotFound()? JSONObject.NULL :  answer.isYes());
                    break;
                case PHOTO:
                    String photoId = answer.getPhotoAttachmentParseId();
                    ParseFile photoFile = null;
                    ParseFile thumbnailFile = null;

                    // The attachment is fetched on this thread. A ParseException here, such as an
                    // unknown id, goes up through submitCampaignResponse and stops the save.
                    if(!answer.isNotFound() && photoId != null){
                        ParseObject parseObject = fetchPhotoAttachment(photoId);

                        photoFile = parseObject.getParseFile("photoFile");
                        thumbnailFile = parseObject.getParseFile("thumbnailFile");

                        answerJSON.put("answer", buildFileJson(photoFile));
                        answerJSON.put("thumbnail", buildFileJson(thumbnailFile));
                    }
                    else {
                        answerJSON.put("answer", JSONObject.NULL);
                    }
                    break;
                case NUMBER:
                case STOPWATCH:
                    answerJSON.put("answer",answer.isNotFound()? JSONObject.NULL :  answer.getNumber());
                    // Number-like answers still send explicit null promo fields, so every numeric
                    // answer has the same keys.
                    answerJSON.put("promoPrice", JSONObject.NULL);
                    answerJSON.put("promoQuantity", JSONObject.NULL);
                    break;
                case PRICE:
                    // -1 marks a price that was not entered
                    answerJSON.put("answer", answer.isNotFound()? JSONObject.NULL :  answer.getRegularPrice());
                    // Each of the sale and quantity fields is null when it is -1.0. For example,
                    // regular 2.99, sale -1.0 and quantity 3.0 give answer 2.99, promoPrice null
                    // and promoQuantity 3.0.
                    answerJSON.put("promoPrice", (answer.isNotFound() || answer.getSalePrice() == -1.0 )? JSONObject.NULL : answer.getSalePrice());
                    answerJSON.put("promoQuantity", (answer.isNotFound() || answer.getQuantityPrice() == -1.0)? JSONObject.NULL : answer.getQuantityPrice());
                    break;
                case CHOICE:
                    // The list of chosen answers is stored as a whole under "answer".
                    answerJSON.put("answer", answer.isNotFound()? JSONObject.NULL : answer.getAnswers() );
                    break;
            }
            return answerJSON;
        } catch (JSONException e) {
            // A JSON error is logged and null is returned, and submitCampaignResponse then skips
            // this answer.
            Logger.e(e);
        }
        return null;
    }
}
