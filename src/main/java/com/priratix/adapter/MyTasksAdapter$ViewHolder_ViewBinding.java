/*
 * Binds each view field of a MyTasksAdapter.ViewHolder to the child view with the matching id in a
 * row, checking its type, and clears all of them on unbind. The ViewHolder constructor triggers
 * the binding through ButterKnife.bind, so one binding exists per inflated row.
 */
package com.priratix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

public class MyTasksAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyTasksAdapter.ViewHolder target;

  public MyTasksAdapter$ViewHolder_ViewBinding(MyTasksAdapter.ViewHolder target, View source) {
    this.target = target;

    // ButterKnife throws with the quoted field name if the id is missing from the row or the view
    // has a different type, so the row layout must contain all nine ids.
    target.requestedDateLabel = Utils.findRequiredViewAsType(source, R.id.requested_on_date_label, "field 'requestedDateLabel'", TextView.class);
    target.mainLabel = Utils.findRequiredViewAsType(source, R.id.main_label, "field 'mainLabel'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.address_label, "field 'addressTextView'", TextView.class);
    target.detailTextView = Utils.findRequiredViewAsType(source, R.id.detail_label, "field 'detailTextView'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.amount_label, "field 'priceLabel'", TextView.class);
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.status_label, "field 'statusLabel'", TextView.class);
    target.acornImageView = Utils.findRequiredViewAsType(source, R.id.acorn_image, "field 'acornImageView'", ImageView.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.banner_image_view, "field 'backgroundImageView'", ImageView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.price_view_container, "field 'priceView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MyTasksAdapter.ViewHolder target = this.target;
    // unbind works once: the target is dropped first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requestedDateLabel = null;
    target.mainLabel = null;
    target.addressTextView = null;
    target.detailTextView = null;
    target.priceLabel = null;
    target.statusLabel = null;
    target.acornImageView = null;
    target.backgroundImageView = null;
    target.priceView = null;
  }
}
