package com.priratix.offerwall.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

/**
 * ButterKnife binding for YuMeAdActivity. The constructor finds rLayout and fLayout in the source
 * view and assigns them to the activity, failing if either is missing or has the wrong type;
 * unbind clears them.
 */
public class YuMeAdActivity_ViewBinding implements Unbinder {
  private YuMeAdActivity target;

  public YuMeAdActivity_ViewBinding(YuMeAdActivity target, View source) {
    this.target = target;

    target.rLayout = Utils.findRequiredViewAsType(source, R.id.rLayout, "field 'rLayout'", RelativeLayout.class);
    target.fLayout = Utils.findRequiredViewAsType(source, R.id.fLayout, "field 'fLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    YuMeAdActivity target = this.target;
    // The target is cleared on the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rLayout = null;
    target.fLayout = null;
  }
}
