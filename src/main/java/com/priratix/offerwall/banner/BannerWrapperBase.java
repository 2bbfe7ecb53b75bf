package com.priratix.offerwall.banner;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Container helper for banner wrappers. Subclasses set displayMetrics in their constructor;
 * createBannerContainer fills in layoutParams for adding the container to the host layout.
 */
public abstract class BannerWrapperBase {

    protected DisplayMetrics displayMetrics;
    protected LinearLayout.LayoutParams layoutParams;

    /**
     * A 320x50 dp slot with a 10 dp top margin, centred horizontally.
     */
    protected RelativeLayout createBannerContainer(Activity activity) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, displayMetrics);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, displayMetrics);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);

        layoutParams = new LinearLayout.LayoutParams(width, height);
        layoutParams.setMargins(0, margin, 0, 0);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        RelativeLayout container = new RelativeLayout(activity);
        container.setLayoutParams(layoutParams);
        return container;
    }
}
