/*
 * Shows an array of image URL strings as photo rows, and Picasso loads each non-empty URL into the
 * row's ImageView. The mode set at construction decides whether rows also get a background that
 * depends on their position. In TASK_DETAIL the last row gets a rounded-bottom drawable and every
 * other row a middle drawable. TASK_OVERVIEW leaves the layout's own background.
 */
package com.priratix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priratix.rewardabletv.R;
import com.squareup.picasso.Picasso;

public class ExamplePhotoAdapter extends ArrayAdapter<String> {

    public enum ExamplePhotoMode {
        TASK_OVERVIEW,
        TASK_DETAIL
    }

    /**
     * The same layout resource that is passed to the super constructor.
     */
    int layoutResId = R.layout.list_item_example_photo;
    private ExamplePhotoMode mode;

    public ExamplePhotoAdapter(Context context, String[] objects, ExamplePhotoMode mode) {
        super(context, R.layout.list_item_example_photo, objects);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String imageUrl = getItem(position);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutResId, parent, false);
        }

        // A fresh holder is built on every call and its views are looked up again; nothing is
        // stored in the view's tag.
        ExamplePhotoViewHolder holder = new ExamplePhotoViewHolder();
        holder.photo = (ImageView) convertView.findViewById(R.id.task_overview_example_photo_image);
        holder.container = (LinearLayout) convertView.findViewById(R.id.task_overview_example_photo_container);
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getContext())
                    .load(imageUrl)
                    .into(holder.photo);
        }
        else {
            // Cancels a pending load and clears the image so a recycled row does not keep another
            // photo.
            Picasso.with(getContext()).cancelRequest(holder.photo);
            holder.photo.setImageDrawable(null);
        }

        // With 3 URLs, positions 0 and 1 get round_middle and position 2 (getCount() - 1) gets
        // round_bottom. A null mode throws here because equals is called on it.
        if (mode.equals(ExamplePhotoMode.TASK_DETAIL)) {
            holder.container.setBackgroundResource((position == (getCount() - 1)) ? R.drawable.round_bottom : R.drawable.round_middle);
        }

        return convertView;
    }

    private static class ExamplePhotoViewHolder {
        ImageView photo;
        LinearLayout container;
    }
}
