/*
 * Renders Withdrawal records as rows showing the payment type, the request date, a USD amount and
 * a colored status badge. getView reuses a ButterKnife-bound holder from the view's tag and resets
 * the status and detail views. It then picks one of three states in order: rejected if isError,
 * paid if isPaid, otherwise pending. setStatus applies the badge color, the badge text and the
 * detail line for the chosen state. Dates use the default-locale date format.
 */
package com.priratix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.priratix.model.ParseUserProxy;
import com.priratix.model.Withdrawal;
import com.priratix.rewardabletv.R;

import java.text.DateFormat;
import java.util.List;

public class WithdrawalAdapter extends ArrayAdapter<Withdrawal> {

    private Context context;

    public WithdrawalAdapter(Context context, List<Withdrawal> objects) {
        super(context, R.layout.list_item_withdrawal, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Withdrawal withdrawal = getItem(position);
        ViewHolder viewHolder;

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_withdrawal, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // These resets run before the early return, so a recycled row always has a visible badge
        // and no earlier detail text.
        viewHolder.statusLabel.setVisibility(View.VISIBLE);
        viewHolder.detailTextView.setText("");

        // For a null withdrawal or payment type, the row is returned with only the resets above
        // applied, and the other labels keep their current text.
        if (withdrawal == null || withdrawal.getPaymentType() == null) {
            return convertView;
        }

        // A payment type of "bank" yields "BANK WITHDRAWAL".
        String title = withdrawal.getPaymentType() + " WITHDRAWAL";
        viewHolder.mainLabel.setText(title.toUpperCase());
        String dateString = DateFormat.getDateInstance().format(withdrawal.getSubmittedDate());
        viewHolder.requestedDateLabel.setText("Requested on " + dateString);
        // The amount is shown in USD, so the virtual-currency icon is hidden.
        viewHolder.acornImageView.setVisibility(View.GONE);
        String usdAmount = ParseUserProxy.getFormattedCurrencyAsUSD(withdrawal.getAmount());
        viewHolder.priceLabel.setText(usdAmount);

        // The error check comes before the paid check, so a record flagged as both shows as
        // rejected.
        if (withdrawal.isError()) {
            setStatus(viewHolder, R.color.red_withdraw, R.string.withdrawal_status_rejected, "Rejected on " + DateFormat.getDateInstance().format(withdrawal.getErroredDate()));
        } else if (withdrawal.isPaid()) {
            setStatus(viewHolder, R.color.green_text_currency, R.string.withdrawal_status_paid, "Processed on " + DateFormat.getDateInstance().format(withdrawal.getProcessedDate()));
        } else {
            // A pending row shows a day count instead of a date, for example "Estimated days left:
            // 3".
            setStatus(viewHolder, R.color.task_status_background_pending, R.string.withdrawal_status_pending, "Estimated days left: " + withdrawal.getDaysUntilPaid());
        }

        return convertView;
    }

    /**
     * colorId is used as the badge background resource, stringId as the badge text, and
     * detailString replaces the detail line.
     */
    private void setStatus(ViewHolder viewHolder, int colorId, int stringId, String detailString) {
        viewHolder.statusLabel.setBackgroundResource(colorId);
        viewHolder.statusLabel.setText(stringId);
        viewHolder.detailTextView.setText(detailString);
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

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
