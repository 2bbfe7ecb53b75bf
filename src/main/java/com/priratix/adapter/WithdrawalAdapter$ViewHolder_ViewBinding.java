/*
 * Binds and releases the six view fields of WithdrawalAdapter.ViewHolder. The constructor resolves
 * each required view under source by id and type, naming the field in the error if one is missing.
 * unbind nulls all six fields and may run only once.
 */
package com.priratix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

public class WithdrawalAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and that null is what marks the bindings as released.
   */
  private WithdrawalAdapter.ViewHolder target;

  public WithdrawalAdapter$ViewHolder_ViewBinding(WithdrawalAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.requestedDateLabel = Utils.findRequiredViewAsType(source, R.id.requested_on_date_label, "field 'requestedDateLabel'", TextView.class);
    target.mainLabel = Utils.findRequiredViewAsType(source, R.id.main_label, "field 'mainLabel'", TextView.class);
    target.detailTextView = Utils.findRequiredViewAsType(source, R.id.detail_label, "field 'detailTextView'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.amount_label, "field 'priceLabel'", TextView.class);
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.status_label, "field 'statusLabel'", TextView.class);
    target.acornImageView = Utils.findRequiredViewAsType(source, R.id.acorn_image, "field 'acornImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    WithdrawalAdapter.ViewHolder target = this.target;
    // Only one unbind is allowed; a repeat call throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the holder's references to the row's views.
    target.requestedDateLabel = null;
    target.mainLabel = null;
    target.detailTextView = null;
    target.priceLabel = null;
    target.statusLabel = null;
    target.acornImageView = null;
  }
}
