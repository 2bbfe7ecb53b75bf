/*
 * Connects the withdraw screen's views to the activity's fields and its two user actions to
 * activity methods, and undoes all of it on unbind. The constructor looks up each view by id
 * inside the given source view. If a view is missing or has the wrong type, it fails with a
 * message naming the field. It keeps the button and spinner views so unbind can later remove their
 * listeners. unbind may run only once, because it clears the target reference that it checks
 * first.
 */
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

public class WithdrawActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private WithdrawActivity target;

  /**
   * Kept only so unbind can detach the click listener from this exact view.
   */
  private View submitWithdrawButtonView;

  private View withdrawalSpinnerView;

  public WithdrawActivity_ViewBinding(final WithdrawActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so an error for a missing view lists
    // everything that depends on it.
    view = Utils.findRequiredView(source, R.id.withdraw_activity_submit_button, "field 'submitWithdrawButton' and method 'submitWithdrawal'");
    target.submitWithdrawButton = Utils.castView(view, R.id.withdraw_activity_submit_button, "field 'submitWithdrawButton'", Button.class);
    submitWithdrawButtonView = view;
    // Taps go through the library's debouncing listener, so a quick burst of clicks does not each
    // reach submitWithdrawal.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitWithdrawal();
      }
    });
    target.earnedRewardTitleTextView = Utils.findRequiredViewAsType(source, R.id.withdraw_activity_earned_reward_title_text_view, "field 'earnedRewardTitleTextView'", TextView.class);
    target.earnedRewardTextView = Utils.findRequiredViewAsType(source, R.id.withdraw_activity_earned_reward_amount_text_view, "field 'earnedRewardTextView'", TextView.class);
    target.availableRewardTextView = Utils.findRequiredViewAsType(source, R.id.withdraw_activity_available_reward_amount_text_view, "field 'availableRewardTextView'", TextView.class);
    target.payPalEmailTextView = Utils.findRequiredViewAsType(source, R.id.withdraw_activity_paypal_email_text_view, "field 'payPalEmailTextView'", TextView.class);
    target.selectAmountLinearLayout = Utils.findRequiredViewAsType(source, R.id.withdraw_activity_select_amount_linearlayout, "field 'selectAmountLinearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.withdraw_activity_select_amount_edittext, "field 'withdrawalSpinner' and method 'setWithdrawalAmount'");
    // The view at this id must be a Spinner; any other type makes castView throw.
    target.withdrawalSpinner = Utils.castView(view, R.id.withdraw_activity_select_amount_edittext, "field 'withdrawalSpinner'", Spinner.class);
    withdrawalSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the selected position is passed on, not the selected item or its row id.
        target.setWithdrawalAmount(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.vHeaderProgressBar = Utils.findRequiredViewAsType(source, R.id.withdraw_activity_header_progress_bar, "field 'vHeaderProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WithdrawActivity target = this.target;
    // A second unbind fails fast here instead of failing on the listener views nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submitWithdrawButton = null;
    target.earnedRewardTitleTextView = null;
    target.earnedRewardTextView = null;
    target.availableRewardTextView = null;
    target.payPalEmailTextView = null;
    target.selectAmountLinearLayout = null;
    target.withdrawalSpinner = null;
    target.vHeaderProgressBar = null;

    // The listeners are cleared on the stored views so that they stop holding the anonymous
    // classes that capture the activity.
    submitWithdrawButtonView.setOnClickListener(null);
    submitWithdrawButtonView = null;
    ((AdapterView<?>) withdrawalSpinnerView).setOnItemSelectedListener(null);
    withdrawalSpinnerView = null;
  }
}
