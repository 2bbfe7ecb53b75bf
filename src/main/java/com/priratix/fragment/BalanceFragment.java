/*
 * Keeps a top bar balance display current and sets the top bar title for subclasses. updateBalance
 * writes the balance without animation and records it in the balance field; refreshBalance, run by
 * local broadcasts received between onStart and onStop, compares the new figure with that field
 * and plays a scale animation only when a logged-in user's balance rises. The figure is the user's
 * rewards plus pending amount when logged in, otherwise the signup bonus from the mobile config,
 * or 0 when no config is loaded. refreshAccount feeds a repository status callback into the same
 * broadcast path.
 */
package com.priratix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.callback.CompletionCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.MobileConfig;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;

public class BalanceFragment extends Fragment {

    ViewMode viewMode = ViewMode.LIST;
    /**
     * Supplies the mobile config whose signup bonus is shown as the balance for logged-out users.
     */
    private TaskRepository taskRepository = TaskRepository.getInstance();
    private ScaleAnimation balanceAnimation;
    /**
     * Last balance shown; refreshBalance compares against it to choose animation, plain update or
     * no change. It starts at 0.0, so a refresh of any positive balance before updateBalance runs
     * counts as an increase.
     */
    private double balance;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so balance broadcasts are handled only while
        // the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(balanceReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any of these actions leads to refreshBalance; the receiver does not tell them apart.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.priratix.ACCOUNT");
        filter.addAction("com.priratix.MY_TASK_BADGE");
        filter.addAction("com.priratix.WITHDRAW_REWARDS");
        filter.addAction("com.priratix.SHOULD_UPDATE_MY_TASKS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(balanceReceiver, filter);
    }

    public void showTitle(String title) {
        View view = getView();
        if (view != null) {
            View toggleContainer = view.findViewById(R.id.topbar_map_list_toggle);
            TextView topBarTitleView = (TextView) view.findViewById(R.id.topbar_title_text_view);
            toggleContainer.setVisibility(View.GONE);
            topBarTitleView.setVisibility(View.VISIBLE);
            topBarTitleView.setText(title);

            View topBar = view.findViewById(R.id.top_bar);

            if (topBar != null) {
                // Returning false leaves the long press unconsumed, so the top bar does not
                // swallow it.
                topBar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
        }
    }

    private void animateBalanceChange(final TextView textView) {
        if (textView != null) {
            // A new animation is loaded on each call and replaces any earlier one held in
            // balanceAnimation.
            balanceAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.balance_change_scale_animation);
            // When the view is not on screen or the animation failed to load, the new balance is
            // written at once instead.
            if (balanceAnimation != null && textView.isShown()) {
                Logger.d("BalanceChange - animate balance change");
                // The hardware layer is kept only for the animation's run and dropped again in
                // onAnimationEnd.
                textView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                balanceAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Logger.d("BalanceChange - onAnimationStart");
                        // The text changes as the animation starts, so the scale effect plays on
                        // the new value.
                        textView.setText(ParseUserProxy.getAutoFormattedCurrency(balance, false));
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Logger.d("BalanceChange - onAnimationEnd");
                        textView.setLayerType(View.LAYER_TYPE_NONE, null);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Logger.d("BalanceChange - onAnimationRepeat");
                    }
                });
                textView.startAnimation(balanceAnimation);
            } else {
                textView.setText(ParseUserProxy.getAutoFormattedCurrency(balance, false));
            }
        } else {
            Logger.d("BalanceChange - balanceTextView is not shown, unable to animate balance change");
        }
    }

    protected void updateBalance() {
        View view = getView();

        if (view != null) {
            TextView balanceTextView = (TextView) view.findViewById(R.id.topbar_balance_text_view);
            // Stays 0.0 when logged out and no mobile config has been loaded.
            double balanceDouble = 0.0;

            if (ParseUserProxy.isUserLoggedIn()) {
                balanceDouble = ParseUserProxy.getRewardsBalancePlusPending();
            } else {
                MobileConfig config = taskRepository.getMobileConfig();
                if (config != null) {
                    balanceDouble = config.getSignupBonus();
                }
            }
            // Recording the value here means a later refreshBalance with the same figure takes the
            // unchanged branch and does not animate.
            balance = balanceDouble;
            balanceTextView.setText(ParseUserProxy.getAutoFormattedCurrency(balanceDouble, false));

            ImageView balanceIcon = (ImageView) view.findViewById(R.id.topbar_balance_image_view);
            balanceIcon.setVisibility(View.VISIBLE);
        }
    }

    protected void refreshBalance() {
        View view = getView();
        if (view != null) {
            TextView balanceTextView = (TextView) view.findViewById(R.id.topbar_balance_text_view);
            if (balanceTextView != null) {
                double balanceDouble = 0.0;
                boolean isLoggedIn = ParseUserProxy.isUserLoggedIn();
                if (isLoggedIn) {
                    balanceDouble = ParseUserProxy.getRewardsBalancePlusPending();
                } else {
                    MobileConfig config = taskRepository.getMobileConfig();
                    if (config != null) {
                        balanceDouble = config.getSignupBonus();
                    }
                }

                //only animate if the balance increases
                if (balanceDouble > balance) {
                    Logger.d("BalanceChange - balance increased");
                    balance = balanceDouble;

                    // A rise while logged out, such as a signup bonus arriving with the config, is
                    // written without animation. Example: 2.50 then 5.00 while logged in animates;
                    // 5.00 then 3.00 sets the text directly.
                    if (isLoggedIn) {
                        animateBalanceChange(balanceTextView);
                    } else {
                        balanceTextView.setText(ParseUserProxy.getAutoFormattedCurrency(balanceDouble, false));
                    }
                } else if (balanceDouble < balance) {
                    Logger.d("BalanceChange - balance decreased");
                    balance = balanceDouble;
                    balanceTextView.setText(ParseUserProxy.getAutoFormattedCurrency(balanceDouble, false));
                } else {
                    Logger.d("BalanceChange - balance unchanged");
                    balanceTextView.setText(ParseUserProxy.getAutoFormattedCurrency(balanceDouble, false));
                }
            }
        }
    }

    protected void refreshAccount() {
        // When the repository calls onComplete, the ACCOUNT action is posted, which
        // balanceReceiver turns into refreshBalance if the fragment is still started.
        TaskRepository.getInstance().addStatusListener(new CompletionCallback() {
            @Override
            public void onComplete() {
                Intent intent = new Intent("com.priratix.ACCOUNT");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }

    private final BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // Any non-null action refreshes; the intent filter already limits which actions
            // arrive.
            if (action != null) {
                Logger.d("BadgeReceiver - Update balance, action: " + action);
                refreshBalance();
            }
        }
    };

    enum ViewMode {MAP, LIST}
}
