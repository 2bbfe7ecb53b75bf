/*
 * Attaches the activity's view fields to views found in a source view by id, and lets them be
 * cleared again. The constructor fills every field, and unbind nulls the same fields, working only
 * once per binding.
 */
package com.priratix.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.priratix.rewardabletv.R;

public class TrendingGIFsActivity_ViewBinding implements Unbinder {
  private TrendingGIFsActivity target;

  /**
   * Each lookup is required: ButterKnife throws if an id is absent or the view has a different
   * type. The quoted text names the field in that error.
   */
  public TrendingGIFsActivity_ViewBinding(TrendingGIFsActivity target, View source) {
    this.target = target;

    target.draweeView = Utils.findRequiredViewAsType(source, R.id.ttg_activity_image_view, "field 'draweeView'", SimpleDraweeView.class);
    target.smallTextView = Utils.findRequiredViewAsType(source, R.id.ttg_activity_text_view, "field 'smallTextView'", TextView.class);
    target.timerTextView = Utils.findRequiredViewAsType(source, R.id.ttg_activity_timer_text_view, "field 'timerTextView'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.loadingMessage = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'loadingMessage'", TextView.class);
    target.gifLayout = Utils.findRequiredViewAsType(source, R.id.task_overview_detail_layout, "field 'gifLayout'", LinearLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", LinearLayout.class);
    target.vHeaderProgressBar = Utils.findRequiredViewAsType(source, R.id.header_progress_bar, "field 'vHeaderProgressBar'", ProgressBar.class);
    target.vJWPlayerContainer = Utils.findRequiredViewAsType(source, R.id.jwplayer_container, "field 'vJWPlayerContainer'", FrameLayout.class);
  }

  /**
   * The stored target is cleared first, so a second unbind finds null and throws
   * IllegalStateException instead of clearing fields twice. After that, every injected field on
   * the activity is nulled.
   */
  @Override
  public void unbind() {
    TrendingGIFsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.draweeView = null;
    target.smallTextView = null;
    target.timerTextView = null;
    target.loadingLayout = null;
    target.loadingMessage = null;
    target.gifLayout = null;
    target.mainLayout = null;
    target.vHeaderProgressBar = null;
    target.vJWPlayerContainer = null;
  }
}
