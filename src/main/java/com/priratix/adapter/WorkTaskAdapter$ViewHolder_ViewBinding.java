/*
 * Binds and releases the nine view fields of WorkTaskAdapter.ViewHolder, including the address
 * label that the watch-task holder lacks. The constructor resolves each required view under source
 * by id and casts it to the field's type, naming the field in any failure. unbind clears every
 * field and may run only once.
 */
package com.priratix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

public class WorkTaskAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set at construction and nulled by unbind; null means the bindings are already released.
   */
  private WorkTaskAdapter.ViewHolder target;

  public WorkTaskAdapter$ViewHolder_ViewBinding(WorkTaskAdapter.ViewHolder target, View source) {
    this.target = target;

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
    WorkTaskAdapter.ViewHolder target = this.target;
    // A repeat unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All nine fields are nulled, so the holder stops referencing the row's views.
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
