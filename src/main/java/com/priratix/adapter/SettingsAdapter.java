/*
 * Turns SettingsFragment's SettingsItem values into two-line rows with a title and a subtitle.
 * Each item maps either to fixed text or to values read from ParseUserProxy at bind time, such as
 * the account email and the formatted rewards balance. Those values are therefore current each
 * time the list redraws. Row views are inflated once, and their text views are kept in a holder in
 * the view's tag.
 */
package com.priratix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.priratix.fragment.SettingsFragment.SettingsItem;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

    private Context context;

    public SettingsAdapter(Context context, List<SettingsItem> items) {
        super(context, R.layout.list_item_settings, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItem item = getItem(position);
        // Looked up on every call, though it is used only when a new row must be inflated.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SettingsViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_settings, null);
            holder = new SettingsViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.settings_item_title);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.settings_item_subtitle);
            convertView.setTag(holder);
        }
        else {
            holder = (SettingsViewHolder) convertView.getTag();
        }

        // Items with no subtitle leave it null, and TextView shows null as empty text, which also
        // clears a subtitle left on a recycled row.
        String title = null, subtitle = null;

        // A SettingsItem not handled here keeps both strings null and gives a blank row; a null
        // item throws when the switch runs.
        switch (item) {
            case LOGIN:
                title = "Account";
                subtitle = "Sign In";
                break;
            case ACCOUNT:
                title = "Account";
                subtitle = ParseUserProxy.getEmail();
                break;
            case WITHDRAWAL_HISTORY:
                title = "Withdrawal History";
                break;
            case BALANCE:
                title = "Balance";
                subtitle = ParseUserProxy.getAutoFormattedCurrency(ParseUserProxy.getRewardsBalance(), true);
                break;
            case FEEDBACK:
                title = "Send Feedback";
                break;
            case RATE:
                // This is the only title read from a string resource; the others are literals.
                title = context.getString(R.string.rate_app);
                break;
        }

        holder.titleView.setText(title);
        holder.subtitleView.setText(subtitle);

        return convertView;
    }

    private class SettingsViewHolder {
        TextView titleView, subtitleView;
    }
}
