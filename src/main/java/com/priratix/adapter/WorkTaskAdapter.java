/*
 * Shows WorkTask items in the shared task row layout with a title, the task type, an optional
 * address, a virtual-currency reward and a banner. When both the task and the adapter have
 * coordinates, the row also shows the distance from the current Location. Rows reuse a
 * ButterKnife-bound holder kept in the view's tag, and each bind first resets the status
 * visibility and the detail text. setLocation replaces the location, but rows change only when
 * getView runs again. removeExpired is a static helper that filters out expired tasks into a new
 * list.
 */
package com.priratix.adapter;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priratix.model.ParseUserProxy;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;
import com.priratix.util.DistanceCalculator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkTaskAdapter extends ArrayAdapter<WorkTask> {

    private Context context;
    /**
     * May be null, in which case no row shows distance text.
     */
    private Location location;

    public WorkTaskAdapter(Context context, List<WorkTask> objects, Location location) {
        super(context, R.layout.list_item_task_2, objects);
        this.context = context;
        this.location = location;
    }

    /**
     * Does not redraw anything; rows show distances from the new location only once the list
     * rebinds them, for example after notifyDataSetChanged.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkTask task = getItem(position);
        ViewHolder viewHolder;

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_task_2, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder.statusLabel.setVisibility(View.VISIBLE);
        // Cleared first because the distance is written only when a location is known; otherwise a
        // recycled row would keep another task's distance.
        viewHolder.detailTextView.setText("");

        if(task != null) {
            String title = task.getTitle();
            // A null title shows empty text rather than the recycled row's title.
            if (title != null) {
                viewHolder.mainLabel.setText(title.toUpperCase());
            } else {
                viewHolder.mainLabel.setText("");
            }
            viewHolder.requestedDateLabel.setText(task.getType());

            // Only the address is checked; an address of "12 Main St" and a city of "Springfield"
            // show as "12 Main St, Springfield".
            if (task.getAddress() != null) {
                viewHolder.addressTextView.setText(task.getAddress() + ", " + task.getCity());
                viewHolder.addressTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.addressTextView.setVisibility(View.GONE);
            }

            // A reward of zero or less hides the price area with INVISIBLE, which keeps its space
            // in the layout; a positive reward shows it along with the acorn icon.
            if (task.getRewardAmount() > 0) {
                viewHolder.priceView.setVisibility(View.VISIBLE);
                viewHolder.acornImageView.setVisibility(View.VISIBLE);
                String currencyText = ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(task.getRewardAmount(), false);
                viewHolder.priceLabel.setText(currencyText);
            }
            else {
                viewHolder.priceView.setVisibility(View.INVISIBLE);
            }

            // A non-zero banner resource id takes precedence and serves as its own placeholder; an
            // id of 0 means the URL is loaded, with the default banner as placeholder.
            if (task.getBannerImageId() != 0) {
                Picasso.with(context)
                        .load(task.getBannerImageId())
                        .placeholder(task.getBannerImageId())
                        .into(viewHolder.backgroundImageView);
            }
            else {
                Picasso.with(context)
                        .load(task.getBannerImageUrl())
                        .placeholder(R.drawable.banner_priratix)
                        .into(viewHolder.backgroundImageView);
            }

            // The distance is calculated only when the task has coordinates and a location is set;
            // the result is formatted through new_task_distance_pattern. In every other case the
            // detail stays empty from the reset above.
            if (task.hasLocation() && location != null) {
                double distance = DistanceCalculator.calculateDistance(task.getLatitude(), task.getLongitude(), location.getLatitude(), location.getLongitude());
                String displayString = getContext().getString(R.string.new_task_distance_pattern, distance);
                viewHolder.detailTextView.setText(displayString);
            }
        }

        return convertView;
    }

    /**
     * Its fields match the ids that WorkTaskAdapter$ViewHolder_ViewBinding resolves, and each one
     * is required in list_item_task_2.
     */
    static class ViewHolder {
        @BindView(R.id.requested_on_date_label)
        TextView requestedDateLabel;
        @BindView(R.id.main_label)
        TextView mainLabel;
        @BindView(R.id.address_label)
        TextView addressTextView;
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

    /**
     * Copies the input into a new ArrayList and removes expired tasks through the iterator, which
     * avoids the ConcurrentModificationException that removing inside a for-each would throw. The
     * input list is not modified. An empty input returns an empty list, and a null input throws.
     */
    public static List<WorkTask> removeExpired(List<WorkTask> workTasks) {
        List<WorkTask> newTasks = new ArrayList<>(workTasks);

        for (Iterator<WorkTask> i = newTasks.iterator(); i.hasNext(); ) {
            WorkTask task = i.next();
            if (task.isExpired()) {
                i.remove();
            }
        }

        return newTasks;
    }
}
