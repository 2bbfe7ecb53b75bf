package com.priratix.enums;

import com.priratix.rewardabletv.R;
import com.priratix.util.PreferenceStore2;

public enum MenuItem {
    NEW_TASKS(R.string.sliding_menu_new_tasks, R.drawable.new_tasks_icon),
    MY_TASKS(R.string.my_tasks_title, R.drawable.my_tasks_icon),
    WITHDRAW_REWARDS(R.string.sliding_menu_withdraw_rewards, R.drawable.rewards_icon),
    ACCOUNT(R.string.sliding_menu_account, R.drawable.account_icon),
    INVITE_FRIENDS(R.string.share_earn_title, R.drawable.invite_friends),
    SUPPORT(R.string.sliding_menu_support, R.drawable.support_icon);

    private int titleRes;
    private int iconRes;
    private int badgeCount;

    private MenuItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getBadgeCount() {
        PreferenceStore2 preferenceStore2 = PreferenceStore2.getInstance();
        switch (this) {
            case MY_TASKS:
                badgeCount = preferenceStore2.getMyTaskNotification();
                break;
            case WITHDRAW_REWARDS:
                badgeCount = preferenceStore2.getWithdrawRewardsAuthorize();
                break;
            case ACCOUNT:
                badgeCount = preferenceStore2.getAccountAuthorize();
                break;
            default:
                break;
        }
        return badgeCount;
    }
    public void setBadgeCount(int badgeCount) {
        PreferenceStore2 preferenceStore2 = PreferenceStore2.getInstance();
        switch (this) {
            case MY_TASKS:
                preferenceStore2.setMyTaskNotification(badgeCount);
                break;
            case WITHDRAW_REWARDS:
                preferenceStore2.setWithdrawRewardsAuthorize(badgeCount);
                break;
            case ACCOUNT:
                preferenceStore2.setAccountAuthorize(badgeCount);
                break;
            default:
                break;
        }
        this.badgeCount = badgeCount;
    }
}
