/*
 * Provides image and file helpers for activities: it starts the picker or camera, decodes images
 * within a pixel budget and resizes them, and round-trips bitmaps through a memory-mapped cache
 * file. It also reads and writes the EXIF date, stamps a date banner, reads whole streams into
 * byte arrays and hashes bytes. loadScaledBitmap resolves the path with getFilePath and finishes
 * through copyBitmapViaFile. addDateWatermark parses the same date pattern that getExifDate and
 * setExifDate use, then draws the banner with drawLabel. The picker and the camera use request
 * codes 100 and 7, which tell their results apart in the activity's onActivityResult.
 */
package com.priratix.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.priratix.telemetry.Logger;
import com.priratix.rewardabletv.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Functions for media and file processing.
 */
@SuppressWarnings("deprecation")
public class MediaUtils {

    private static final int MAX_PIXEL_COUNT = 921600; // pixel count limit (1280 x 720)
	  
	public static void pickImage(Activity activity) {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK);
		pickPhoto.setType("image/*");
		activity.startActivityForResult(pickPhoto, 100);
	}

    /**
     * Returns the file URI the camera will write to, so the caller can read the photo once the
     * result with request code 7 arrives. It returns null, after showing the unavailable-camera
     * message, when there is no camera feature or the file cannot be created.
     */
    public static Uri takePhoto(Activity activity) {
        if(activity.getPackageManager() != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent takePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
              
            String imageName = activity.getString(R.string.app_name)+ System.currentTimeMillis();
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + activity.getString(R.string.app_name) + File.separator );
            // mkdirs() also returns false when the folder already exists, so exists() separates
            // that case from a real failure. Only a real failure switches to the app's internal
            // files folder.
            if(!dir.mkdirs() && !dir.exists()) {
                dir = activity.getFilesDir();
            }
            if (dir != null) {
                File photo = new File(dir.getAbsolutePath() + File.separator + imageName + ".jpg");
                try {
                    // The file name is the app name plus the current milliseconds. Its return
                    // value is ignored, so an existing file with the same name is reused rather
                    // than causing an error.
                    photo.createNewFile();
                    Uri imageUri = Uri.fromFile(photo);
                    takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    activity.startActivityForResult( takePhoto, 7 );
                    return imageUri;
                } catch ( IOException e ) {
                    Logger.e(e);
                    DialogHelper.getInstance().showMessage(activity, com.priratix.rewardabletv.R.string.answer_camera_is_unavailable);
                }
            }
        } else {
            DialogHelper.getInstance().showMessage(activity, com.priratix.rewardabletv.R.string.answer_camera_is_unavailable);
        }
        return null;
    }


    /**
     * Works in two passes over the stream. The first reads only the dimensions, and the second
     * decodes with subsampling and then scales to rWidth by rHeight. An image already within
     * MAX_PIXEL_COUNT is decoded at full size with no resize. The result is then copied by
     * copyBitmapViaFile. It returns null when the stream cannot be opened, on I/O errors, or on
     * any NullPointerException, for example a decode that returns null.
     */
    public static Bitmap loadScaledBitmap(Activity activity, Uri path, int rWidth, int rHeight) {
        Bitmap bitmapScaled = null;
        try {
              //Decode image size
              BitmapFactory.Options o = new BitmapFactory.Options();
              // Bounds-only decoding fills outWidth and outHeight without allocating pixels. It
              // consumes the stream, which is why the stream is opened again below.
              o.inJustDecodeBounds = true;

              InputStream is = activity.getContentResolver().openInputStream(path);
              if(is == null) {
                  return null;
              }
              BitmapFactory.decodeStream(is, null, o);
              is.close();

              //Find the smallest sample factor that keeps the pixel count within the limit.
              int scale = 1;
              // Smallest integer scale whose square brings the pixel count to MAX_PIXEL_COUNT or
              // below. Example: 4000 x 3000 is 12,000,000 pixels; scale 3 leaves 1,333,333 and
              // scale 4 leaves 750,000, so the loop stops at 4.
              while(o.outWidth * o.outHeight * (1.0 / Math.pow(scale,2)) > MAX_PIXEL_COUNT) {
                  scale++;
              }
              new ExifInterface(getFilePath(activity, path));

              //Decode with inSampleSize
              is = activity.getContentResolver().openInputStream(path);
              if (is == null){
                  return null;
              }
              if (scale > 1) {
                  // Steps back to the last factor that still exceeded the limit, so the decode
                  // keeps more pixels than the target and the matrix then does the exact resize.
                  // With the 4000 x 3000 example, the factor goes from 4 to 3. The decoder may
                  // round a sample size that is not a power of two down, so 3 can act as 2 and
                  // decode to 2000 x 1500.
                  scale--;
                  // decode with one step less subsampling, then scale to the requested size
                  BitmapFactory.Options o2 = new BitmapFactory.Options();
                  o2.inSampleSize = scale;
                  bitmapScaled = BitmapFactory.decodeStream(is, null, o2);

                  int width = bitmapScaled.getWidth();
                  int height = bitmapScaled.getHeight();

                  // portrait and square images get the requested sides swapped
                  if (width <= height) {
                      // Example: a request of 1280 x 720 for a decoded image of 1500 x 2000
                      // becomes 720 x 1280.
                      int temp = rWidth;
                      rWidth = rHeight;
                      rHeight = temp;
                  }

                  // calculate the scale
                  float scaleWidth = ((float) rWidth) / width;
                  float scaleHeight = ((float) rHeight) / height;

                  Matrix matrix = new Matrix();
                  matrix.postScale(scaleWidth, scaleHeight);

                  Bitmap oldBitmap = bitmapScaled;
                  bitmapScaled = Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
                  oldBitmap.recycle();
              } else {
                  bitmapScaled = BitmapFactory.decodeStream(is);
              }
              is.close();
            // copyBitmapViaFile recycles the bitmap passed in, so only its return value is usable
            // here. That value may be null.
            bitmapScaled = copyBitmapViaFile(activity, bitmapScaled);
          } catch (IOException e) {
              Logger.e(e);
              return null;
          } catch (NullPointerException e) {
            Logger.e(e);
            return null;
        }
        return bitmapScaled;
    }

    /**
     * Moves the pixels through a memory-mapped temporary file in the cache folder and recycles src
     * before building the new bitmap. The result has the same width, height and config as src. The
     * caller must not use src afterwards, and gets null if any step throws.
     */
    public static Bitmap copyBitmapViaFile(Activity activity, Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap.Config config = src.getConfig();

        File cacheDir = activity.getCacheDir();
        File tempFile = null;
        RandomAccessFile raf = null;
        try {
            tempFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, cacheDir);
            tempFile.deleteOnExit();

            raf = new RandomAccessFile(tempFile, "rw");
            FileChannel channel = raf.getChannel();
            // The mapped size, row bytes times height, is exactly what copyPixelsToBuffer writes.
            // For example, 1280 x 720 ARGB_8888 gives 5,120 row bytes, and 5,120 x 720 = 3,686,400
            // bytes.
            MappedByteBuffer bufferRead = channel.map(FileChannel.MapMode.READ_WRITE, 0, src.getRowBytes() * height);
            src.copyPixelsToBuffer(bufferRead);
            src.recycle();

            Bitmap dstBitmap = Bitmap.createBitmap(width, height, config);
            ((Buffer) bufferRead).position(0);
            dstBitmap.copyPixelsFromBuffer(bufferRead);

            channel.close();
            raf.close();
            tempFile.delete();
            return dstBitmap;

        } catch (Exception e) {
            Logger.e(e);
            return null;
        } finally {
            // This runs on every exit, so the file is closed and removed even when mapping or
            // copying throws.
            try {
                if (raf != null) raf.close();
            } catch (IOException e) {
                Logger.e(e);
            }
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    /**
     * @return EXIF picture date in string OR null if this information is not available
     */
    public static String getExifDate(File file) {
        // Returns null only when the file does not exist. If the EXIF DateTime tag is missing,
        // empty or unreadable, it falls back to the file's last-modified time, formatted in the
        // same pattern that EXIF uses and that addDateWatermark parses.
        String date = null;
        if(file.exists()) {
            try {
                ExifInterface exif = new ExifInterface(file.toString());
                if(exif != null) {
                    date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                    if (date != null && !date.equals("")) return date;
                }
            } catch (IOException e) {
                Logger.e(e);
            }

            Date lastModDate = new Date(file.lastModified());
            return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(lastModDate);
        }
        return date;
    }


    /**
     * Writes the date only when no DateTime tag exists, so an existing EXIF date is never
     * overwritten. saveAttributes rewrites the file. Any I/O failure is logged and not rethrown.
     */
    public static void setExifDate(File file, Date date) {
        try {
            ExifInterface exif = new ExifInterface(file.toString());
            String d = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (d == null) {
                String format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(date);
                exif.setAttribute(ExifInterface.TAG_DATETIME, format);
                exif.saveAttributes();
            }
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * Compresses as JPEG at quality 85. The caller takes the bytes with toByteArray().
     */
    public static ByteArrayOutputStream  toJpegStream(Bitmap src) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out;
    }

    /**
     * Reads the whole content into memory in chunks of 8 KB until read returns -1. It returns null
     * when the resolver gives no stream. I/O errors are passed on to the caller.
     */
    public static byte[] readUriBytes(Activity activity, Uri uri) throws IOException {
        InputStream stream = activity.getContentResolver().openInputStream(uri);
        if(stream == null) {
            return null;
        }
        // We read from the InputStream below
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];

        while (true) {
            int len = stream.read(buf);
            if (len == -1)
                break;

            byteStream.write(buf, 0, len);
        }
        stream.close();

        return byteStream.toByteArray();
    }

    /**
     * Same chunked read as readUriBytes, but from a path. A missing file raises
     * FileNotFoundException.
     */
    public static byte[] readFileBytes(String file) throws IOException{
        InputStream stream = new FileInputStream(file);
        // We read from the InputStream below
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];

        while (true) {
            int len = stream.read(buf);
            if (len == -1)
                break;

            byteStream.write(buf, 0, len);
        }
        stream.close();

        return byteStream.toByteArray();
    }

    public static String md5Hex(byte[] data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e);
        }
        digest.update(data, 0, data.length);
        // Treats the digest as a positive number and prints it in lowercase hex. Leading zero
        // bytes produce no digits, so the text can be shorter than 32 characters.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String hashtext = bigInt.toString(16);
        return hashtext;
    }

    public static String getFilePath(Activity activity, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor;
        // A file URI gives its bare path.
        if (contentUri.getScheme().equals("file")) {
            return contentUri.getPath();
        } else {
            cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
        }
        // Otherwise the path comes from the media store DATA column of the first row. Without a
        // cursor or a DATA column, the URI string is returned.
        if(cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String picturePath = column_index != -1 ? cursor.getString(column_index) : contentUri.toString();
            cursor.close();
            return picturePath;
        } else {
            return contentUri.toString();
        }
    }

    /**
     * The banner is red when the date is more than one hour (3,600,000 ms) before now, or when the
     * duplicate flag is set; otherwise it is dark grey. For example, a date 90 minutes old gives
     * 5,400,000 ms, which is over the limit, so the banner is red. Text that cannot be parsed
     * returns the bitmap unchanged, and null draws a red "No information available." banner.
     * Drawing changes the given bitmap in place.
     */
    public static Bitmap addDateWatermark(Bitmap bitmap, boolean sameImageUploaded, String exifData) {
        if (exifData != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                // Lenient parsing lets fields that are out of range roll over, so month 13 becomes
                // January of the next year instead of failing.
                sdf.setLenient(true);
                Date uploadDate = sdf.parse(exifData);
                Date currentDate = new Date();
                int color = Color.DKGRAY;
                long datediff = currentDate.getTime() - uploadDate.getTime();
                if(datediff > 3600 * 1000) {
                    color = Color.RED;
                }
                if(sameImageUploaded) color = Color.RED;
                String uploadDateString = DateFormat.getDateTimeInstance().format(uploadDate);
                String currentDateString = DateFormat.getDateTimeInstance().format(currentDate);
                return drawLabel(" Taken: "+uploadDateString+"         Uploaded: "+currentDateString+"         "+(sameImageUploaded?"POSSIBLE DUPLICATE":""), color,bitmap, new Point(0,0));
            } catch (ParseException e) {
                Logger.e(e);
            }
            return bitmap;
        } else {
            return drawLabel("No information available.", Color.RED,bitmap, new Point(0,0));
        }
    }

    /**
     * Fills a bar from boxPosition to the absolute coordinates (image width, 36) and then writes
     * white, bold, 24 px text on the baseline y = 24 at x = 0. The text does not wrap, so long
     * text is cut off at the right edge. It returns the same bitmap it was given. It returns null
     * if anything throws, for example because a Canvas cannot be made on an immutable bitmap.
     */
    public static Bitmap drawLabel(String text, int bgColor, Bitmap image, Point boxPosition) {
        try {
            Bitmap.Config bitmapConfig = image.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) bitmapConfig = Bitmap.Config.ARGB_8888;

            Canvas canvas = new Canvas(image);

            Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            rectPaint.setColor(bgColor);
            Rect rect = new Rect();
            int rectWidth = image.getWidth();
            int rectHeight = image.getHeight();
            rectPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(boxPosition.x, boxPosition.y, rectWidth, 36, rectPaint);

            int textSize = 24;
            // This is the same Paint object as the bar's, so it is recoloured only after the bar
            // is drawn. Swapping the order would draw the bar in white.
            Paint textPaint = rectPaint;
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSize);
            textPaint.setFakeBoldText(true);

            Rect textSizeRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textSizeRect);
            int xPos = 0;
            int yPos = 24;
            canvas.drawText(text, xPos, yPos, textPaint);
            return image;
        } catch(Exception e){
            Logger.e(e);
            return null;
        }
    }

}
