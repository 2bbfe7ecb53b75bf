/*
 * Feeds a list of Tag field/value pairs to an AdapterView, one row per tag, reusing inflated rows
 * through a holder kept in each row view's tag. Each row shows its tag's field and value and
 * switches two frame blocks, above and below the content, according to the row's place in the
 * list.
 */
package com.priratix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priratix.model.Tag;
import com.priratix.rewardabletv.R;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {

    private Context context;
    private List<Tag> tags;

    public ProfileAdapter(Context context, List<Tag> tags) {
        this.context = context;
        this.tags = tags;
    }

    /**
     * Typed accessor that getItem delegates to; an index outside the list throws from List.get.
     */
    public Tag getTag(int position) {
        return tags.get(position);
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position rather than the tag
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final Tag tag = tags.get(position);
        // Only a fresh row is inflated and searched for its child views; a recycled row already
        // carries its holder, so the lookups run once per row view.
        if (v == null) {
            v = View.inflate(context, R.layout.list_item_profile, null);

            ViewHolder holder = new ViewHolder();
            holder.topBlock = (FrameLayout) v.findViewById(R.id.profile_list_top_block_layout);
            holder.bottomBlock = (FrameLayout) v.findViewById(R.id.profile_list_bottom_block_layout);
            holder.fieldText = (TextView) v.findViewById(R.id.profile_list_item_field_text_view);
            holder.valueText = (TextView) v.findViewById(R.id.profile_list_item_value_text_view);
            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        holder.fieldText.setText(tag.getField());
        holder.valueText.setText(tag.getValue());
        // A lone row shows neither block; otherwise the first row shows only the bottom block, the
        // last only the top one, and middle rows both. With three tags: position 0 bottom only, 1
        // both, 2 top only.
        if (tags.size() == 1) {
            holder.bottomBlock.setVisibility(View.GONE);
            holder.topBlock.setVisibility(View.GONE);
        } else if (position == 0) {
            holder.bottomBlock.setVisibility(View.VISIBLE);
            holder.topBlock.setVisibility(View.GONE);
        } else if (position == tags.size() - 1) {
            holder.bottomBlock.setVisibility(View.GONE);
            holder.topBlock.setVisibility(View.VISIBLE);
        } else {
            holder.bottomBlock.setVisibility(View.VISIBLE);
            holder.topBlock.setVisibility(View.VISIBLE);
        }
        return v;
    }

    private static class ViewHolder {
        FrameLayout topBlock;
        FrameLayout bottomBlock;
        TextView fieldText;
        TextView valueText;
    }
}
