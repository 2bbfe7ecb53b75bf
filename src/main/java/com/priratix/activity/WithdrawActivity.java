package com.priratix.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.priratix.callback.CompletionCallback;
import com.priratix.callback.NotificationCallback;
import com.priratix.data.TaskRepository;
import com.priratix.PriratixApplication;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.RemoteNotification;
import com.priratix.model.WithdrawalAmount;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;
import com.priratix.util.DialogHelper;
import com.priratix.util.LocationProvider;

import java.util.ArrayList;

/**
 * The activity used to display current balances, perform withdrawals and display notifications.
 *
 */
public class WithdrawActivity extends BaseTopBarActivity {
    private final TaskRepository taskRepository = TaskRepository.getInstance();

    @BindView(R.id.withdraw_activity_available_reward_amount_text_view)
    TextView availableRewardTextView;
    @BindView(R.id.withdraw_activity_earned_reward_amount_text_view)
    TextView earnedRewardTextView;
    @BindView(R.id.withdraw_activity_paypal_email_text_view)
    TextView payPalEmailTextView;
    @BindView(R.id.withdraw_activity_earned_reward_title_text_view)
    TextView earnedRewardTitleTextView;
    @BindView(R.id.withdraw_activity_header_progress_bar)
    ProgressBar vHeaderProgressBar;
    @BindView(R.id.withdraw_activity_select_amount_linearlayout)
    LinearLayout selectAmountLinearLayout;
    @BindView(R.id.withdraw_activity_submit_button)
    Button submitWithdrawButton;
    @BindView(R.id.withdraw_activity_select_amount_edittext)
    Spinner withdrawalSpinner;

    private ProgressDialog loadingDialog;

    private ArrayList<WithdrawalAmount> amounts;
    private ArrayAdapter<String> amountAdapter;

    private double selectedAmount;
    private double minWithdrawalAmount;

    @OnClick(R.id.withdraw_activity_submit_button)
    void submitWithdrawal() {
        submitWithdrawRequest();
    }

    @OnItemSelected(R.id.withdraw_activity_select_amount_edittext)
    void setWithdrawalAmount(int position) {
        selectedAmount = amounts.get(position).getAmount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withdraw);
        ButterKnife.bind(this);

        // finish() does not end onCreate, so the setup below still runs.
        if (taskRepository != null) {
            minWithdrawalAmount = taskRepository.getMobileConfig().getMinWithdrawalAmount();
        }
        else {
            Logger.e("Unable to load min withdrawal amount, closing withdrawal view");
            finish();
        }

        LocationProvider.getInstance().setLocationListener(null);

        setTopBarTitle(getString(R.string.sliding_menu_withdraw_rewards));

        createLoadingDialog();

        // Cached balances are shown right away and refreshed once the repository completes.
        updateBalanceViews();

        reloadBalance();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void reloadBalance() {
        // When offline, the cached balances stay on screen and no progress indicator is shown.
        if (PriratixApplication.isNetworkConnected()) {
            /* Show in progress indicator for header... */
            showHeaderProgress();

            /* Refresh the balances after the download task is complete */
            TaskRepository.getInstance().addStatusListener(new CompletionCallback() {
                @Override
                public void onComplete() {
                    updateBalanceViews();
                    hideHeaderProgress();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Determines if the selected amount meets the minimum withdrawal amount. If so, a
     * withdrawal request is submitted and the returned notification is shown, otherwise
     * the user is informed of the minimum amount.
     */
    private void submitWithdrawRequest() {
        if (PriratixApplication.isNetworkConnected()) {
            /* Determine if sufficient rewards have been selected. */
            if (selectedAmount < minWithdrawalAmount) {
                /* Not enough rewards for withdrawal... show message. */
                DialogHelper.getInstance().showMessage(this, getString(R.string.withdraw_rewards_amount_minimum));
            }
            else {
                /* Save the amount that the user requested for withdrawal */
                ParseUserProxy.setWithdrawAmount(selectedAmount);

                showLoadingMessage("Submitting Withdrawal...");

                TaskRepository.getInstance().requestWithdrawal(ParseUserProxy.getWithdrawAmount(), LocationProvider.getInstance().getLastLocation(),
                    new NotificationCallback() {
                        // The loading dialog is closed only by onError or onSuccess.
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(String message) {
                            dismissLoading();
                            showError(message);
                        }

                        @Override
                        public void onSuccess(RemoteNotification notification) {
                            dismissLoading();

                            showNotification(notification);

                            /* Reset the withdraw amount after the notification is shown */
                            ParseUserProxy.setWithdrawAmount(-1.0);
                        }
                    });
            }
        }
        else {
            /* Display connection error dialog */
            DialogHelper.getInstance().showMessage(this, R.string.connection_error);
        }
    }

    /**
     * Shows the given {@link com.priratix.model.RemoteNotification} as an alert dialog
     * and reloads the balance when the dialog is clicked.
     *
     * @param notification The remote notification.
     */
    private void showNotification(RemoteNotification notification) {
        // The balance reloads only when the dialog's button is clicked.
        notification.showAlertDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* Refresh the UI... */
                reloadBalance();
            }
        });
    }

    private void showError(String message) {
        /* Display error message */
        DialogHelper.getInstance().showMessage(this, message);
    }

    /**
     * Updates the 'Rewards Earned', 'Rewards Balance', and 'Request Reward' button.
     */
    private void updateBalanceViews() {
        earnedRewardTextView.setText(ParseUserProxy.getFormattedCurrencyAsUSD(ParseUserProxy.getRewardsEarned()));
        availableRewardTextView.setText(ParseUserProxy.getFormattedCurrencyAsUSD(ParseUserProxy.getRewardsBalance()));

        // All withdrawal views are hidden first, then one state is shown: a prompt to add PayPal,
        // a minimum-balance message, or the amount picker.
        payPalEmailTextView.setVisibility(View.GONE);
        selectAmountLinearLayout.setVisibility(View.GONE);
        submitWithdrawButton.setVisibility(View.GONE);

        /* Has user linked their PayPal account? */
        if (ParseUserProxy.getPaypalEmail() == null || ParseUserProxy.getPaypalEmail().length() == 0) {
            payPalEmailTextView.setText(R.string.withdraw_rewards_add_paypal);
            payPalEmailTextView.setVisibility(View.VISIBLE);
        }
        else {
            /* Has user met the minimum amount to withdraw? */
            if (ParseUserProxy.getRewardsBalance() < minWithdrawalAmount) {
                payPalEmailTextView.setText(getString(R.string.withdraw_rewards_must_have_balance, ParseUserProxy.getFormattedCurrencyAsUSD(minWithdrawalAmount)));
                payPalEmailTextView.setVisibility(View.VISIBLE);
            } else {
                setupAmountSpinner();
                selectAmountLinearLayout.setVisibility(View.VISIBLE);
                submitWithdrawButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Setup the amount selector spinner by populating the displayed withdrawal amounts based
     * on the current balance. The amounts start at the minimum withdrawal amount and
     * each unit is set at $5.00.
     */
    private void setupAmountSpinner() {
        int size = countWithdrawalOptions();

        amounts = new ArrayList<>();
        ArrayList<String> items = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            // Options step by 5 from the minimum, and the int cast drops any cents. With minimum
            // 10 and 6 options, the choices are 10, 15, 20, 25, 30 and 35.
            int optionAmount = (int)(minWithdrawalAmount + (i * 5));
            String value = ParseUserProxy.getFormattedCurrencyAsUSD(optionAmount);

            WithdrawalAmount amount = new WithdrawalAmount(optionAmount, value);
            amounts.add(amount);

            items.add(value);
        }

        amountAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, items);
        amountAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        withdrawalSpinner.setAdapter(amountAdapter);
        // The largest amount is preselected. The resulting item-selected callback sets
        // selectedAmount.
        withdrawalSpinner.setSelection(size - 1);
    }

    /**
     * Counts the number of withdrawal options that can be displayed to the user.
     *
     * @return Number of options to display in the withdrawal amounts spinner.
     */
    private int countWithdrawalOptions() {
        /* Number of $5 units from the minimum up to the balance, plus one for the minimum */
        int count = (int) ((ParseUserProxy.getRewardsBalance() - minWithdrawalAmount) / 5.0);

        count = (count + 1);

        return count;
    }

    /**
     * Shows the in progress indicator.
     */
    private void showHeaderProgress() {
        vHeaderProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the in progress indicator.
     */
    private void hideHeaderProgress() {
        vHeaderProgressBar.setVisibility(View.GONE);
    }

    /* Loading Dialog Methods */

    private void createLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so only dismissLoading closes it.
        loadingDialog.setCancelable(false);
    }

    private void showLoadingMessage(final String message) {
        // Posted to the UI thread so it can be called from any thread. It is skipped if a dialog
        // is already showing or the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isLoadingShowing() && !isFinishing()) {
                    loadingDialog.setMessage(message);
                    loadingDialog.show();
                }
            }
        });
    }

    private void dismissLoading() {
        if (isLoadingShowing()) {
            loadingDialog.dismiss();
        }
    }

    private boolean isLoadingShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}
