/*
 * Binds each view field of a PlayTaskAdapter.ViewHolder to the child view with the matching id in
 * a row, checking its type, and nulls them all on unbind. It differs from the completed-task
 * binding only in having no address field.
 */
package com.priratix.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

public class PlayTaskAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlayTaskAdapter.ViewHolder target;

  public PlayTaskAdapter$ViewHolder_ViewBinding(PlayTaskAdapter.ViewHolder target, View source) {
    this.target = target;

    // A missing id or wrong view type makes ButterKnife throw with the quoted field name, so
    // list_item_task_2 must contain all eight ids.
    target.requestedDateLabel = Utils.findRequiredViewAsType(source, R.id.requested_on_date_label, "field 'requestedDateLabel'", TextView.class);
    target.mainLabel = Utils.findRequiredViewAsType(source, R.id.main_label, "field 'mainLabel'", TextView.class);
    target.detailTextView = Utils.findRequiredViewAsType(source, R.id.detail_label, "field 'detailTextView'", TextView.class);
    target.priceLabel = Utils.findRequiredViewAsType(source, R.id.amount_label, "field 'priceLabel'", TextView.class);
    target.statusLabel = Utils.findRequiredViewAsType(source, R.id.status_label, "field 'statusLabel'", TextView.class);
    target.acornImageView = Utils.findRequiredViewAsType(source, R.id.acorn_image, "field 'acornImageView'", ImageView.class);
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.banner_image_view, "field 'backgroundImageView'", ImageView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.price_view_container, "field 'priceView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PlayTaskAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the target is cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requestedDateLabel = null;
    target.mainLabel = null;
    target.detailTextView = null;
    target.priceLabel = null;
    target.statusLabel = null;
    target.acornImageView = null;
    target.backgroundImageView = null;
    target.priceView = null;
  }
}
