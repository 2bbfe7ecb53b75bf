/*
 * Checks that the image viewer, started with the URL of an uploaded Parse file in its intent, ends
 * up showing that image. The test signs in and uploads the PNG so the server hands back a real
 * URL. It then builds the activity and advances the main looper in short steps until its ImageView
 * holds a drawable.
 */
package com.priratix.activity;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import com.parse.ParseFile;
import com.priratix.TestUtil;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class ImageViewerActivityTest extends TestUtil {

    /** A 1x1 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void showsImageFromUrl() throws Exception {
        login();
        // Base64.DEFAULT decoding turns the constant into raw PNG bytes, and save() uploads them
        // so that getUrl() below has a URL to pass on.
        ParseFile file = new ParseFile("photo.png", Base64.decode(PNG, Base64.DEFAULT));
        file.save();

        Intent intent = new Intent().putExtra("EXTRA_IMAGE_URL", file.getUrl());
        final ImageView image = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get().findViewById(R.id.imageView);
        // Picasso hands finished images over in batches after a short delay, so the clock moves on.
        idleUntil("image shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }
}
