/*
 * Lets the user attach one photo to a question's answer, taken with the camera or picked from the
 * gallery. Camera shots are hashed and processed at once; for gallery picks the hash goes to
 * UpdateService for a check, and loading happens later in onPossibleDuplicate once the flag is
 * stored. Processing scales the image, stamps a date watermark, writes a full JPEG and a 150x150
 * thumbnail, records both paths on the answer and asks UpdateService to upload them. The fields
 * photoUri, photoMd5, photoDateTime and possibleDuplicate are set in onActivityResult and read
 * later by loadPhoto and setPhoto, so they must be filled before a load. Removing a photo clears
 * the paths and, when an attachment id exists, asks the service to delete it remotely.
 */
package com.priratix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.model.Answer;
import com.priratix.model.TaskQuestion;
import com.priratix.network.UpdateService;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;
import com.priratix.util.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoAnswerActivity extends BaseAnswerActivity {

    /**
     * Acts as a toggle: its label reads "take" while the answer has no photo path and "remove"
     * once one is set, matching what its click does.
     */
    private Button photoButton;

    private ImageView photoImageView;

    /**
     * Hex MD5 of the photo bytes, written by computeMd5; if reading the bytes fails it keeps
     * whatever value it held before.
     */
    private String photoMd5;

    /**
     * For camera shots this is set from takePhoto before the camera opens and read back on return;
     * for gallery picks it is replaced by the result's data URI.
     */
    private Uri photoUri;

    /**
     * Date string handed to the watermark: the current time for camera shots, the file's EXIF date
     * for gallery picks.
     */
    private String photoDateTime;

    /**
     * Set through onPossibleDuplicate for gallery picks and cleared for camera shots. It is passed
     * to both the watermark and the upload.
     */
    private boolean possibleDuplicate = false;

    @Override protected int getLayoutResId() {
        return R.layout.activity_photo_answer;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoButton = (Button) findViewById(R.id.answer_action_photo_button);
        photoImageView = (ImageView) findViewById(R.id.answer_pick_photo_image_view);

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The saved photo path decides the button's role: null means offer a source,
                // anything else means remove.
                String photoPath = currentQuestion.getAnswer().getPhotoPath();

                if (photoPath == null) {
                    new AlertDialog.Builder(PhotoAnswerActivity.this).setTitle("Select Photo")
                            .setMessage("How do you want to take a photo?")
                            .setPositiveButton("Use Camera",
                                    new DialogInterface.OnClickListener() {

                                        @Override public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            // Stored now because the camera branch of
                                            // onActivityResult reads photoUri rather than anything
                                            // in the result intent.
                                            photoUri =
                                                    MediaUtils.takePhoto(PhotoAnswerActivity.this);
                                        }
                                    })
                            .setNegativeButton("Choose Existing",
                                    new DialogInterface.OnClickListener() {
                                        @Override public void onClick(DialogInterface dialog,
                                                int which) {
                                            // Only launches the picker; the chosen image is
                                            // handled in onActivityResult's gallery branch, which
                                            // reads the URI from the result data.
                                            MediaUtils.pickImage(PhotoAnswerActivity.this);
                                        }
                                    })
                            .show();
                } else {
                    // Clears the current photo locally and remotely. It does not submit anything.
                    removePhoto();
                }
            }
        });
    }

    @Override protected void bindQuestion(TaskQuestion question) {
        TextView questionTextView = (TextView) findViewById(R.id.answer_question_text_view);
        ImageView headerImageView = (ImageView) findViewById(R.id.answer_image_view);
        populateQuestionViews(question, questionTextView, headerImageView);
    }

    /**
     * Restores the preview from a saved path; a path whose file no longer exists leaves the view
     * and button label as they are. The preview is always 450 wide, 340 high for landscape and 600
     * otherwise, so 1280x720 becomes 450x340 and 720x1280 becomes 450x600; the aspect ratio is not
     * kept exactly.
     */
    @Override protected void bindAnswer(Answer answer) {
        if (answer.getPhotoPath() != null) {
            File photoFile = new File(answer.getPhotoPath());
            if (photoFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 450,
                        bitmap.getWidth() > bitmap.getHeight() ? 340 : 600, false);
                // The decoded original is freed at once since only the scaled copy is displayed.
                bitmap.recycle();
                photoImageView.setImageBitmap(scaledBitmap);
                photoButton.setText(R.string.answer_remove_photo);
            }
        }
    }

    /**
     * The flag is stored before loading because the watermark and the upload both read the field
     * rather than a parameter.
     */
    @Override protected void onPossibleDuplicate(boolean isPossibleDuplicate) {
        this.possibleDuplicate = isPossibleDuplicate;
        loadPhoto(photoImageView, false);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-attaches this activity as the receiver's listener before anything else, so replies
        // from the service calls below reach this instance.
        answerReceiver.setListener(this);

        // Any other result code, such as a cancelled camera or picker, leaves the state untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera
                case 7:
                    // The hash has to exist before loadPhoto, since setPhoto passes photoMd5 on to
                    // the upload.
                    computeMd5(photoUri);
                    // Camera shots take the current time in EXIF form "yyyy:MM:dd HH:mm:ss". They
                    // skip the hash check, so they are never marked as a possible duplicate.
                    possibleDuplicate = false;
                    photoDateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date());

                    loadPhoto(photoImageView, true);
                    break;
                // image chosen from the gallery
                case 100:
                    photoUri = data.getData();
                    if (photoUri != null) {
                        // The content URI is resolved to a file path so the EXIF date can be read
                        // from the file itself.
                        File imageFile = new File(MediaUtils.getFilePath(this, photoUri));
                        photoDateTime = MediaUtils.getExifDate(imageFile);
                        computeMd5(photoUri);
                        // The gallery photo is not shown or saved here; that waits until
                        // onPossibleDuplicate runs.
                        checkPhotoHash(photoMd5);
                    }
                    break;
            }
        }
    }

    /**
     * Reads every byte behind the URI and stores their hex digest in the field; an IOException is
     * only logged.
     */
    private void computeMd5(Uri photoUri) {
        try {
            byte[] photoBytes = MediaUtils.readUriBytes(PhotoAnswerActivity.this, photoUri);
            photoMd5 = MediaUtils.md5Hex(photoBytes);
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * Accepts the answer only when both the photo and the thumbnail paths were recorded by
     * setPhoto; otherwise it shows an alert and returns null so nothing is submitted.
     */
    @Override protected Answer getCurrentAnswer() {

        String photoPath = currentQuestion.getAnswer().getPhotoPath();
        String thumbnailPath = currentQuestion.getAnswer().getPhotoThumbnail();

        if (thumbnailPath == null || photoPath == null) {
            DialogHelper.getInstance().showMessage(this, R.string.answer_photo_error_alert);
            return null;
        }

        // Records a fixed dependency value for any answer that has a photo.
        currentQuestion.getAnswer().setDependencyAnswer("Took A Photo");

        return currentQuestion.getAnswer();
    }

    /**
     * Returns quietly when no URI was set. The image is scaled to fit within 1280x720 by the
     * helper before the watermark carrying the duplicate flag and date is drawn.
     */
    private void loadPhoto(ImageView imageView, boolean shouldDelete) {

        if (photoUri == null) return;

        getContentResolver().notifyChange(photoUri, null);

        Bitmap bitmap = MediaUtils.loadScaledBitmap(PhotoAnswerActivity.this, photoUri, 1280, 720);

        bitmap = MediaUtils.addDateWatermark(bitmap, possibleDuplicate, photoDateTime);

        // A null result from the watermark step stops here, before any file is written or any
        // upload starts.
        if (bitmap == null) return;

        setPhoto(imageView, bitmap);
    }

    /**
     * Writes the full JPEG and a thumbnail, records their paths on the answer, shows the preview
     * and starts the upload once both files are saved.
     */
    private void setPhoto(ImageView imageView, Bitmap bitmap) {
        ByteArrayOutputStream out = MediaUtils.toJpegStream(bitmap);

        File photoFile = saveBitmap(out, "photo");

        if (photoFile != null) {
            // The EXIF date written to the saved file is the current time, not photoDateTime.
            MediaUtils.setExifDate(photoFile, new Date());
            currentQuestion.getAnswer().setPhotoPath(photoFile.getAbsolutePath());
        }

        photoButton.setText(R.string.answer_remove_photo);
        imageView.setImageBitmap(bitmap);
        // Replaces the full-size bitmap just set with a scaled copy, using the same 450x340 or
        // 450x600 rule as bindAnswer, so the full bitmap can be recycled below.
        imageView.setImageBitmap(
                Bitmap.createScaledBitmap(bitmap, 450, bitmap.getWidth() > bitmap.getHeight() ? 340
                        : 600, false));

        // The thumbnail is always 150x150, so non-square photos are stretched.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 150, 150, false);
        out = MediaUtils.toJpegStream(thumbnail);

        // If the full photo failed to save, its path stays as before but the preview and thumbnail
        // path are still updated; getCurrentAnswer then depends on both paths being set.
        File thumbnailFile = saveBitmap(out, "thumbnail");

        if (thumbnailFile != null) {
            currentQuestion.getAnswer().setPhotoThumbnail(thumbnailFile.getAbsolutePath());
        }

        // The upload starts only when both writes succeeded.
        if (photoFile != null && thumbnailFile != null) {
            uploadPhoto(photoFile, thumbnailFile, photoMd5, possibleDuplicate);
        }

        // Both bitmaps are freed after their JPEG bytes are on disk; the preview holds its own
        // scaled copy.
        bitmap.recycle();
        if (thumbnail != null) {
            thumbnail.recycle();
        }
    }

    /**
     * Clearing both paths makes getCurrentAnswer reject the answer and makes the next button click
     * offer a photo source again.
     */
    private void removePhoto() {
        currentQuestion.getAnswer().setPhotoThumbnail(null);
        currentQuestion.getAnswer().setPhotoPath(null);

        String photoId = currentQuestion.getAnswer().getPhotoAttachmentParseId();
        // A remote delete is requested only for a photo that was given an attachment id; the id is
        // then cleared so a second removal does not repeat it.
        if (photoId != null) {
            deleteRemotePhoto(photoId);
            currentQuestion.getAnswer().setPhotoAttachmentParseId(null);
        }

        photoImageView.setImageResource(R.drawable.take_photo_image);
        photoButton.setText(R.string.answer_take_photo);
    }

    /**
     * Saves into a folder named after the app under external storage, falling back to the app's
     * private files directory. Files are named by type plus the millisecond clock, e.g. "photo"
     * followed by the millisecond count and ".jpg". On any IOException the stream is closed and
     * null is returned.
     */
    private File saveBitmap(ByteArrayOutputStream byteArrayOutputStream, String type) {
        File imageFile = null;
        File rootFile =
                new File(Environment.getExternalStorageDirectory() + File.separator + getString(
                        R.string.app_name) + File.separator);

        // mkdirs returns false when the folder already exists, so the exists check keeps an
        // existing folder from being treated as a failure.
        if (!rootFile.mkdirs() && !rootFile.exists()) {
            rootFile = getFilesDir();
        }

        if (rootFile != null) {
            imageFile = new File(
                    rootFile.getAbsolutePath() + File.separator + type + System.currentTimeMillis()
                            + ".jpg");
            FileOutputStream fileOutputStream = null;
            try {
                imageFile.createNewFile();
                fileOutputStream = new FileOutputStream(imageFile);
                byte[] bitmapData = byteArrayOutputStream.toByteArray();
                fileOutputStream.write(bitmapData);
                fileOutputStream.close();
            } catch (IOException e) {
                Logger.e(e);
                imageFile = null;
                if (fileOutputStream != null) {
                    try { fileOutputStream.close(); } catch (IOException ignored) { }
                }
            }
        }

        return imageFile;
    }

    private void checkPhotoHash(String md5) {
        // Each of the three service calls builds an explicit ACTION_SYNC intent to UpdateService,
        // with answerReceiver as the reply channel and a request code telling the calls apart.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, UpdateService.class);
        intent.putExtra("extra_receiver", answerReceiver);
        intent.putExtra("request_code", 1016);
        intent.putExtra("EXTRA_MD5", md5);
        startService(intent);
    }

    private void uploadPhoto(File photoFile, File thumbnailFile, String md5,
            boolean possibleDuplicate) {
        // Carries both file paths, the hash and the duplicate flag used for the watermark.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, UpdateService.class);
        intent.putExtra("extra_receiver", answerReceiver);
        intent.putExtra("request_code", 1014);
        intent.putExtra("EXTRA_PHOTO_PATH", photoFile.getAbsolutePath());
        intent.putExtra("EXTRA_THUMBNAIL_PATH", thumbnailFile.getAbsolutePath());
        intent.putExtra("EXTRA_MD5", md5);
        intent.putExtra("EXTRA_POSSIBLE_DUPLICATE", possibleDuplicate);
        startService(intent);
    }

    private void deleteRemotePhoto(String photoId) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this, UpdateService.class);
        intent.putExtra("extra_receiver", answerReceiver);
        intent.putExtra("request_code", 1015);
        intent.putExtra("EXTRA_PARSE_PHOTO_ID", photoId);
        startService(intent);
    }
}
