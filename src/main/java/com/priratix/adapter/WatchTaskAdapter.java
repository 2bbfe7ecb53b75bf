/*
 * Shows WatchTask items in the shared task row layout, reusing rows through a ButterKnife-bound
 * holder stored in each view's tag. Each bind sets the upper-cased header and the subheader,
 * empties the detail text and hides the price area. It then has Picasso load a banner, using the
 * task's URL when it is non-empty and otherwise its banner resource. The layout inflater is taken
 * from the Activity once, at construction.
 */
package com.priratix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priratix.model.WatchTask;
import com.priratix.rewardabletv.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class WatchTaskAdapter extends ArrayAdapter<WatchTask> {

    private LayoutInflater inflater;
    private Activity activity;

    public WatchTaskAdapter(Activity context, List<WatchTask> objects) {
        super(context, R.layout.list_item_task_2, objects);
        // Cached so getView can reuse it for every new row.
        inflater = context.getLayoutInflater();
        // Kept for the Picasso.with calls in getView.
        this.activity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WatchTask task = getItem(position);
        ViewHolder viewHolder;
        // A recycled view's tag is the holder set below when that view was first inflated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_task_2, parent, false);
            // ButterKnife.bind in this constructor fills the annotated fields before the holder is
            // stored as the tag.
            viewHolder = new WatchTaskAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // A null item leaves the recycled row's content as it was.
        if(task != null) {
            String title = task.getHeader();
            viewHolder.mainLabel.setText(title.toUpperCase());
            viewHolder.requestedDateLabel.setText(task.getSubheader());

            // Reset on every bind because this adapter never fills in the detail text or the
            // price.
            viewHolder.detailTextView.setText("");
            viewHolder.priceView.setVisibility(View.INVISIBLE);

            // A task whose URL is an empty string takes the else branch and loads its banner
            // resource, which also serves as its own placeholder.
            if (task.getBannerImageUrl() != null && !task.getBannerImageUrl().isEmpty()) {
                Picasso.with(activity)
                        .load(task.getBannerImageUrl())
                        .placeholder(R.drawable.banner_priratix)
                        .into(viewHolder.backgroundImageView);
            }
            else {
                Picasso.with(activity)
                        .load(task.getBanner())
                        .placeholder(task.getBanner())
                        .into(viewHolder.backgroundImageView);
            }
        }

        return convertView;
    }

    /**
     * Each annotated view is required, so the row layout must contain every one of these ids or
     * binding fails.
     */
    static class ViewHolder {
        @BindView(R.id.requested_on_date_label)
        TextView requestedDateLabel;
        @BindView(R.id.main_label)
        TextView mainLabel;
        @BindView(R.id.detail_label)
        TextView detailTextView;
        @BindView(R.id.amount_label)
        TextView priceLabel;
        @BindView(R.id.status_label)
        TextView statusLabel;
        @BindView(R.id.acorn_image)
        ImageView acornImageView;
        @BindView(R.id.banner_image_view)
        ImageView backgroundImageView;
        @BindView(R.id.price_view_container)
        LinearLayout priceView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
