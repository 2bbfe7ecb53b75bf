/*
 * Renders completed tasks as list rows with business name, status badge, a date or offer name,
 * banner, optional address and formatted reward. getView reuses recycled rows through a ViewHolder
 * stored in the row's tag. It sets or clears every text field on each call, so a recycled row does
 * not show the previous task's values. The status comes from whichever timestamp is set, and the
 * banner falls back to a drawable chosen by task type when no URL is given.
 */
package com.priratix.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priratix.BaseApplication;
import com.priratix.enums.TaskStatus;
import com.priratix.model.CompletedTask;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MyTasksAdapter extends ArrayAdapter<CompletedTask> {
    private LayoutInflater layoutInflater;
    private SimpleDateFormat dateFormat;
    /**
     * The layout that getView actually inflates for each row.
     */
    int itemLayoutId = R.layout.list_item_task_2;
    private Context context;

    public MyTasksAdapter(Activity activity, CompletedTask[] tasks) {
        super(activity, R.layout.list_item_task, tasks);
        this.context = activity;
        // Formatted in GMT so the date does not depend on the device zone: a time of 23:30 GMT
        // shows that day's date even on a device several hours ahead.
        dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.layoutInflater = activity.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        CompletedTask task = getItem(position);
        // Only new rows are inflated and bound; recycled rows reuse the holder kept in the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(itemLayoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (task != null) {
            if (task.getBusinessName() != null) {
                viewHolder.mainLabel.setText(task.getBusinessName().toUpperCase());
            }
            else {
                viewHolder.mainLabel.setText("");
            }

            viewHolder.detailTextView.setText("");

            // Accepted wins when both timestamps are set, and a task with neither is shown as
            // pending.
            if (task.getAcceptedAt() != null) {
                viewHolder.statusLabel.setBackgroundResource(getStatusBackgroundColor(TaskStatus.ACCEPTED));
                viewHolder.statusLabel.setText(TaskStatus.ACCEPTED.getLabel().toUpperCase());
            }
            else if (task.getRejectedAt() != null) {
                viewHolder.statusLabel.setBackgroundResource(getStatusBackgroundColor(TaskStatus.REJECTED));
                viewHolder.statusLabel.setText(TaskStatus.REJECTED.getLabel().toUpperCase());
            }
            else {
                viewHolder.statusLabel.setBackgroundResource(getStatusBackgroundColor(TaskStatus.PENDING));
                viewHolder.statusLabel.setText(TaskStatus.PENDING.getLabel().toUpperCase());
            }
            viewHolder.statusLabel.setVisibility(View.VISIBLE);

            // Tasks of this type are expected to carry an accepted date, because it is formatted
            // here directly; other types show the offer name in that slot.
            if (task.getType().equals(CompletedTask.CompletedTaskType.DAILYACORNAMOUNT)) {
                viewHolder.requestedDateLabel.setText(dateFormat.format(task.getAcceptedAt()));
            }
            else {
                viewHolder.requestedDateLabel.setText(task.getOfferName());
            }

            if (!TextUtils.isEmpty(task.getBannerImageUrl())) {
                Picasso.with(getContext())
                       .load(task.getBannerImageUrl())
                       .placeholder(R.drawable.banner_priratix)
                       .into(viewHolder.backgroundImageView);
            }
            else {
                // Without a URL the type's drawable serves as both the image and the placeholder.
                int imageResId = getBannerResId(task.getType());
                Picasso.with(getContext()).load(imageResId).placeholder(imageResId)
                       .into(viewHolder.backgroundImageView);
            }

            // The address is shown only for location tasks when isPriratix() is true; otherwise
            // it is cleared for reuse.
            if (task.hasLocation() && BaseApplication.getInstance().isPriratix()) {
                viewHolder.addressTextView.setText(task.getAddress());
            }
            else {
                viewHolder.addressTextView.setText("");
            }

            // Unlike in the play list, the reward is always shown here, even when it is zero,
            // after being converted to a double for formatting.
            viewHolder.priceView.setVisibility(View.VISIBLE);
            viewHolder.acornImageView.setVisibility(View.VISIBLE);
            viewHolder.priceLabel.setText(
                    ParseUserProxy.getFormattedCurrencyAsVirtualCurrency(task.getRewardAmount().doubleValue(), false));
        }
        return convertView;
    }

    /**
     * Types not listed use the default banner, and some types share a drawable.
     */
    private int getBannerResId(CompletedTask.CompletedTaskType type) {
        int result;
        switch (type) {
            case PRIRATIX:
                result = R.drawable.banner_priratix;
                break;
            case AARKI:
                result = R.drawable.banner_aarki;
                break;
            case SUPERSONIC:
                result = R.drawable.banner_supersonic;
                break;
            case TRIALPAY:
                result = R.drawable.banner_trialpay;
                break;
            case VUNGLE:
                result = R.drawable.banner_vungle;
                break;
            case PEANUT:
                result = R.drawable.banner_peanut;
                break;
            case NATIVEX:
                result = R.drawable.banner_nativex;
                break;
            case CLICKSMOB:
                result = R.drawable.banner_aarki;
                break;
            case CACTUSMEDIA:
                result = R.drawable.banner_cactusmedia;
                break;
            case PERSONALY:
                result = R.drawable.banner_personaly;
                break;
            case DAILYACORNAMOUNT:
                result = R.drawable.banner_drake;
                break;
            default:
                result = R.drawable.banner_priratix;
                break;
        }

        return result;
    }

    /**
     * Statuses other than the three listed give 0, which removes the badge background.
     */
    private int getStatusBackgroundColor(TaskStatus status) {
        int result;
        switch (status) {
            case ACCEPTED:
                result = R.color.task_status_background_accepted;
                break;
            case REJECTED:
                result = R.color.task_status_background_rejected;
                break;
            case PENDING:
                result = R.color.task_status_background_pending;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Its fields are filled by MyTasksAdapter$ViewHolder_ViewBinding when the constructor calls
     * ButterKnife.bind.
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

}
