/*
 * Renders playable tasks as rows with title, subtitle, reward and banner, reusing rows through a
 * ViewHolder kept in the tag. The static filterTasks prepares the list passed to this adapter by
 * dropping unusable tasks and putting the daily poll first.
 */
package com.priratix.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.priratix.model.PlayTask;
import com.priratix.rewardabletv.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayTaskAdapter extends ArrayAdapter<PlayTask> {
    private LayoutInflater layoutInflater;
    private Context context;

    public PlayTaskAdapter(Activity activity, List<PlayTask> tasks) {
        super(activity, R.layout.list_item_task_2, tasks);
        this.context = activity;
        this.layoutInflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        PlayTask task = getItem(position);
        // Recycled rows reuse their holder, and only new rows are inflated and bound.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.list_item_task_2, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }


        if (task != null) {

            String name = task.getTitle();
            if (name != null) {
                viewHolder.mainLabel.setText(name.toUpperCase());
            } else {
                viewHolder.mainLabel.setText("");
            }

            viewHolder.requestedDateLabel.setText(task.getSubTitle());

            // With no positive reward the price container is made INVISIBLE rather than GONE, so
            // the row keeps its layout; the acorn image inside it is hidden along with it.
            if (task.getRewardAmount() > 0) {
                viewHolder.priceView.setVisibility(View.VISIBLE);
                viewHolder.acornImageView.setVisibility(View.VISIBLE);
                viewHolder.priceLabel.setText(
                        ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(task.getRewardAmount(), false));
            } else {
                viewHolder.priceView.setVisibility(View.INVISIBLE);
            }

            // A local drawable id, when non-zero, is used in preference to the banner URL.
            if (task.getBannerImageId() != 0) {
                Picasso.with(context).load(task.getBannerImageId()).placeholder(task.getBannerImageId())
                        .into(viewHolder.backgroundImageView);
            } else {
                Picasso.with(context).load(task.getBannerImageUrl()).placeholder(R.drawable.banner_priratix)
                        .into(viewHolder.backgroundImageView);
            }


        }
        return convertView;
    }

    /**
     * Drops expired and unrewarded tasks and moves the daily poll to the front.
     */
    public static List<PlayTask> filterTasks(List<PlayTask> tasks) {
        // Works on a copy, so the caller's list is left unchanged.
        List<PlayTask> filteredTasks = new ArrayList<>(tasks);

        PlayTask dailyPoll = null;

        for (Iterator<PlayTask> iterator = filteredTasks.iterator(); iterator.hasNext(); ) {
            PlayTask playTask = iterator.next();
            // Expired or zero-reward tasks are dropped even when they are daily polls.
            if (playTask.isExpired() || playTask.getRewardAmount() == 0) {
                iterator.remove();
            } else if (playTask.isDailyPoll()) {
                // Only the last daily poll found is kept: [A, Poll1, B, Poll2] becomes [Poll2, A,
                // B], and Poll1 is dropped.
                iterator.remove();
                dailyPoll = playTask;
            }
        }

        if (dailyPoll != null) {
            filteredTasks.add(0, dailyPoll);
        }

        return filteredTasks;
    }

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
