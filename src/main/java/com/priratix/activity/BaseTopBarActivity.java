/*
 * Hides the window title and, from Honeycomb on, the action bar, so that subclasses can draw their
 * own top bar from their layout. It also provides helpers to set that bar's title and to reveal
 * its right-hand image.
 */
package com.priratix.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.rewardabletv.R;

public class BaseTopBarActivity extends FragmentActivity {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this runs before
        // super.onCreate and before subclasses call setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }

    public void setTopBarTitle(String title) {
        showTopBarTitle(title);
    }

    /**
     * Expects the current layout to contain both top bar views; the map/list toggle is hidden
     * whenever a title is shown.
     */
    public void showTopBarTitle(String title) {
        View mapView = findViewById(R.id.topbar_map_list_toggle);
        TextView titleView = (TextView) findViewById(R.id.topbar_title_text_view);

        mapView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public ImageView getRightImageView() {
        // Makes the image visible on every call before handing it back for the caller to fill.
        ImageView imageView = (ImageView) findViewById(R.id.topbar_right_image_view);
        imageView.setVisibility(View.VISIBLE);
        return imageView;
    }

}
