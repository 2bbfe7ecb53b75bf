/*
 * Shows the user's withdrawal history in a pull-to-refresh list, loaded from the API five at a
 * time, and opens a details dialog when a row is tapped. The withdrawals list is the single source
 * of rows: each successful load appends to it, or replaces it when offset is 0, and then
 * updateList copies it into the adapter. offset is the index of the next page to request, and
 * onResume and a pull-to-refresh reset it to 0. A full page advances offset and adds a load-more
 * footer, which fetches the next page when tapped. When the list is empty, a header note is shown
 * instead of rows.
 */
package com.priratix.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.priratix.callback.ListCallback;
import com.priratix.adapter.WithdrawalAdapter;
import com.priratix.PriratixApplication;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.Withdrawal;
import com.priratix.network.PriratixApiClient;
import com.priratix.rewardabletv.R;
import com.priratix.util.DialogHelper;

import eu.erikw.PullToRefreshListView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WithdrawalHistoryActivity extends BaseTopBarActivity {

    /**
     * Created in onCreate before any load is attempted.
     */
    PriratixApiClient api;

    @BindView(R.id.header_progress_bar)
    ProgressBar vHeaderProgressBar;

    @BindView(R.id.history_list_view)
    PullToRefreshListView vListView;

    /**
     * Added as a footer only after a full page arrives, and removed before every request so it is
     * never attached twice.
     */
    private Button loadMoreButton;
    private WithdrawalAdapter adapter;
    /**
     * Note row shown only while no withdrawals are loaded.
     */
    private View headerView;

    /**
     * Kept sorted after every load; the adapter only ever receives copies of it.
     */
    private ArrayList<Withdrawal> withdrawals = new ArrayList<>();
    /**
     * Advances by pageSize after each full page, so after two full pages it is 10.
     */
    private int offset = 0;
    private final int pageSize = 5;

    @OnItemClick(R.id.history_list_view)
    void onItemClicked(int position) {
        // The tapped position is used directly as an index into withdrawals.
        showDetails(withdrawals.get(position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_history);
        ButterKnife.bind(this);

        setTopBarTitle( getString(R.string.withdrawal_history_title) );

        api = new PriratixApiClient();
        setupListView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts from the first page, so a successful load clears the old list and
        // fills it again.
        offset = 0;
        if( PriratixApplication.isNetworkAvailable() ) {
            showHeaderProgress();
            loadWithdrawals();
        } else {
            // Offline, the header and footer are dropped so that updateList can re-add the note
            // once, or redraw whatever rows are cached.
            headerView.setVisibility(View.GONE);
            vListView.removeHeaderView(headerView);
            vListView.removeFooterView(loadMoreButton);
            updateList();
        }
    }

    private void setupListView(){

        // Inflated without a parent and kept hidden; updateList shows it only when the list is
        // empty.
        headerView = View.inflate(this, R.layout.header_list_item_withdrawal, null);
        headerView.setVisibility(View.GONE);
        // Passing false makes the note row unselectable.
        vListView.addHeaderView(headerView, null, false);

        vListView.setOnRefreshListener(refreshListener);

        loadMoreButton = new Button(this);
        loadMoreButton.setText(R.string.load_more_message);
        loadMoreButton.setOnClickListener(loadMoreListener);

        // The adapter gets a copy, so later changes to withdrawals reach the screen only through
        // updateList.
        adapter = new WithdrawalAdapter(this, new ArrayList<Withdrawal>(withdrawals));
        vListView.setAdapter(adapter);
    }

    private void loadWithdrawals() {
        if(PriratixApplication.isNetworkAvailable()) {
            // Clearing the header and footer first means the callback and updateList can each add
            // them back at most once.
            headerView.setVisibility(View.GONE);
            vListView.removeHeaderView(headerView);
            vListView.removeFooterView(loadMoreButton);

            // The callback reads offset when the reply arrives, not when the request is sent.
            api.fetchWithdrawalHistory(offset, pageSize, new ListCallback() {
                @Override
                public void onSuccess(List models) {

                    hideHeaderProgress();
                    vListView.onRefreshComplete();

                    ArrayList<Withdrawal> withdrawals = (ArrayList<Withdrawal>) models;
                    // An empty or null page leaves the current list untouched, so updateList shows
                    // the note only if nothing was loaded before.
                    if (withdrawals != null && withdrawals.size() > 0) {
                        // Clear the current list when refreshing
                        if (offset== 0) {
                            WithdrawalHistoryActivity.this.withdrawals.clear();
                        }

                        // Determine if there are more transactions to fetch
                        // If so, add the load more button and increase the offset
                        if (withdrawals.size() == pageSize) {
                            // With pageSize 5, a page of 5 rows moves offset from 0 to 5 and shows
                            // the footer; a page of 3 leaves offset unchanged and leaves the
                            // footer removed.
                            offset = offset + pageSize;
                            vListView.addFooterView(loadMoreButton);
                        }

                        // The new page is merged before sorting, so rows from all pages are
                        // ordered together by Withdrawal's own ordering, reversed.
                        WithdrawalHistoryActivity.this.withdrawals.addAll(withdrawals);

                        // Sort the transactions so newest is first
                        Collections.sort(WithdrawalHistoryActivity.this.withdrawals, Collections.reverseOrder());
                    }

                    updateList();
                }

                @Override
                public void onError(String message, int status) {

                    // On error the list keeps its earlier contents and is only redrawn.
                    hideHeaderProgress();
                    vListView.onRefreshComplete();

                    updateList();
                }
            });
        } else {
            // Offline, only the refresh indicators stop and a message is shown; the list is left
            // as it is.
            hideHeaderProgress();
            vListView.onRefreshComplete();
            DialogHelper.getInstance().showMessage(this, getString(R.string.connection_error));
        }
    }

    private void updateList() {
        // If there are no items... Display note
        if( withdrawals == null || withdrawals.size() == 0 ) {
            headerView.setVisibility(View.VISIBLE);
            vListView.addHeaderView(headerView, null, false);
        } else {
            // The scroll position is saved before the rows are replaced, so loading more keeps the
            // view where it was instead of jumping to the top.
            int position = vListView.getFirstVisiblePosition();

            adapter.clear();
            adapter.addAll(new ArrayList<>(withdrawals));

            if( position > 0 ) {
                vListView.setSelection(position);
            }
        }
    }

    private PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // This list and the adapter's rows are emptied; offset 0 also makes the success path
            // clear it again.
            withdrawals = new ArrayList<>();
            adapter.clear();
            offset = 0;
            loadWithdrawals();
        }
    };

    /**
     * Requests the page at the current offset, which the last full page has already advanced.
     */
    private View.OnClickListener loadMoreListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            loadWithdrawals();
        }
    };

    private void showDetails(Withdrawal tx) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Withdrawal Details");
        // The details HTML is converted into styled text, so the bold labels and line breaks
        // render in the dialog.
        builder.setMessage(WithdrawalHistoryActivity.toSpanned(buildDetailsHtml(tx)));

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });

        // Only rejected withdrawals get the support button, with a prefilled subject and a body
        // holding the withdrawal details.
        if( tx.isError() ) {

            // Set up the subject and html-ized email body
            final String subject = "Withdrawal Error";
            final String emailText = buildEmailBody(tx);

            builder.setNeutralButton("Email Support", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@acme.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    emailIntent.putExtra(Intent.EXTRA_TEXT, WithdrawalHistoryActivity.toSpanned(emailText));
                    // only if email app installed
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                    di.dismiss();
                }
            });
        }

        builder.show();
    }

    private String buildDetailsHtml(Withdrawal tx) {
        // A null withdrawal produces an empty string, so the dialog message is blank.
        String html = "";

        if( tx != null ) {
            html += "<b>Status:</b> " + describeStatus(tx) + "<br>";
            html += "<b>Account:</b> " + tx.getPaymentType().toUpperCase() + "<br>";
            html += "<b>Email:</b> " + tx.getPaymentAccountEmail() + "<br>";
            if (tx.isError()) {
                html += "<b>Reason:</b> " + tx.getErrorReason();
            } else {
                html += "<b>Amount:</b> " + ParseUserProxy.getFormattedCurrencyAsUSD(tx.getAmount());
            }
        }

        return html;
    }

    private String buildEmailBody( Withdrawal tx ) {
        String emailText = "";

        if( tx != null ) {
            // The user's own account email comes first, followed by the payment account's email
            // labelled with its payment type.
            emailText += "<b>Acme Email:</b> " + ParseUserProxy.getEmail() + "<br>";
            emailText += "<b>" + tx.getPaymentType().toUpperCase() + " Email:</b> " + tx.getPaymentAccountEmail() + "<br>";
            emailText += "<b>Amount:</b> " + ParseUserProxy.getFormattedCurrencyAsUSD(tx.getAmount()) + "<br>";
            emailText += "<b>Submitted On:</b> " + formatDate(tx.getSubmittedDate()) + "<br>";
            if( tx.isError() ) {
                emailText += "<b>Rejected On:</b> " + formatDate(tx.getErroredDate()) + "<br>";
                emailText += "<b>Reason:</b> " + tx.getErrorReason();
            }
        }
        return emailText;
    }

    private String formatDate(Date date) {
        // A missing date shows as N/A; any other date uses the default locale's standard date
        // style.
        return null == date ? "N/A" : DateFormat.getDateInstance().format(date);
    }

    private static Spanned toSpanned(String html) {
        // The overload that takes flags exists only from API 24, so older devices use the
        // one-argument form.
        if( Build.VERSION.SDK_INT >= 24 ) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    private String describeStatus(Withdrawal tx) {
        if( null == tx ) {
            return "N/A";
        }

        // Rejection is checked before payment, so a withdrawal marked both errored and paid is
        // shown as rejected.
        if( tx.isError() ) {
            return "Rejected on " + formatDate(tx.getErroredDate());
        } else if( tx.isPaid() ) {
            return "Paid on " + formatDate(tx.getProcessedDate());
        } else {
            // For example, a value of 3 gives "3 days left until paid".
            return tx.getDaysUntilPaid() + " days left until paid";
        }
    }

    private void showHeaderProgress() {
        // display progress bar in the header area
        vHeaderProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideHeaderProgress() {
        vHeaderProgressBar.setVisibility(View.GONE);
    }
}
