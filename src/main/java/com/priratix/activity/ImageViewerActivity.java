/*
 * Shows one image full screen, loaded with Picasso from the URL in the EXTRA_IMAGE_URL intent
 * extra.
 */
package com.priratix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.priratix.rewardabletv.R;
import com.squareup.picasso.Picasso;

public class ImageViewerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_image);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        Bundle extras = getIntent().getExtras();

        // Without extras, or without that URL, the image view is left empty.
        if (extras != null) {
            String imageUrl = extras.getString("EXTRA_IMAGE_URL");

            if (imageUrl != null) {
                Picasso.with(this).load(imageUrl).into(imageView);
            }
        }
    }
}
