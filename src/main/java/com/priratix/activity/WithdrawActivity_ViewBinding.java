package com.priratix.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

/**
 * Binds WithdrawActivity's views and its two listeners from the given root view. The clickable
 * views are kept in fields so they stay reachable after construction.
 */
public class WithdrawActivity_ViewBinding implements Unbinder {
  private WithdrawActivity target;

  private View submitWithdrawButtonView;

  private View withdrawalSpinnerView;

  public WithdrawActivity_ViewBinding(final WithdrawActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the click method, so a missing view is reported
    // against both.
    view = Utils.findRequiredView(source, R.id.withdraw_rewards_submit_button, "field 'submitWithdrawButton' and method 'submitWithdrawal'");
    target.submitWithdrawButton = Utils.b(view, R.id.withdraw_rewards_submit_button, "field 'submitWithdrawButton'", Button.class);
    submitWithdrawButtonView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so one burst of taps calls
    // submitWithdrawal only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitWithdrawal();
      }
    });
    target.earnedRewardTitleTextView = Utils.a(source, R.id.withdraw_rewards_earned_title_text_view, "field 'earnedRewardTitleTextView'", TextView.class);
    target.earnedRewardTextView = Utils.a(source, R.id.withdraw_rewards_earned_text_view, "field 'earnedRewardTextView'", TextView.class);
    target.availableRewardTextView = Utils.a(source, R.id.withdraw_rewards_available_text_view, "field 'availableRewardTextView'", TextView.class);
    target.payPalEmailTextView = Utils.a(source, R.id.withdraw_rewards_email_text_view, "field 'payPalEmailTextView'", TextView.class);
    target.selectAmountLinearLayout = Utils.a(source, R.id.select_amount_layout, "field 'selectAmountLinearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.withdrawal_amount, "field 'withdrawalSpinner' and method 'setWithdrawalAmount'");
    target.withdrawalSpinner = Utils.b(view, R.id.withdrawal_amount, "field 'withdrawalSpinner'", Spinner.class);
    withdrawalSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the adapter position is passed on, not the selected item.
        target.setWithdrawalAmount(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.vHeaderProgressBar = Utils.a(source, R.id.header_progress_bar, "field 'vHeaderProgressBar'", ProgressBar.class);
  }
}
