/*
 * Defines the side menu entries, each with a title string resource, an icon resource and a badge
 * count. For MY_TASKS, WITHDRAW_REWARDS and ACCOUNT the count is read from and written to
 * AppPreferences, so it persists; the other entries keep it only in the constant's field.
 */
package com.priratix.enums;

import com.priratix.rewardabletv.R;
import com.priratix.util.AppPreferences;

public enum MenuItem {
    NEW_TASKS(R.string.sliding_menu_new_tasks, R.drawable.new_tasks_icon),
    MY_TASKS(R.string.my_tasks_title, R.drawable.my_tasks_icon),
    WITHDRAW_REWARDS(R.string.sliding_menu_withdraw_rewards, R.drawable.rewards_icon),
    ACCOUNT(R.string.sliding_menu_account, R.drawable.account_icon),
    INVITE_FRIENDS(R.string.share_earn_title, R.drawable.invite_friends),
    SUPPORT(R.string.sliding_menu_support, R.drawable.support_icon);

    private int titleRes;
    private int iconRes;
    /**
     * Enum constants are single instances, so this value is shared process-wide per entry; it
     * starts at 0.
     */
    private int badgeCount;

    private MenuItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getBadgeCount() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        // The three persisted entries reload the stored value on every call, so a change written
        // elsewhere through AppPreferences shows up; any other entry returns whatever
        // setBadgeCount last cached.
        switch (this) {
            case MY_TASKS:
                badgeCount = appPreferences.getMyTaskNotification();
                break;
            case WITHDRAW_REWARDS:
                badgeCount = appPreferences.getWithdrawRewardsAuthorize();
                break;
            case ACCOUNT:
                badgeCount = appPreferences.getAccountAuthorize();
                break;
            default:
                break;
        }
        return badgeCount;
    }
    public void setBadgeCount(int badgeCount) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        switch (this) {
            case MY_TASKS:
                appPreferences.setMyTaskNotification(badgeCount);
                break;
            case WITHDRAW_REWARDS:
                appPreferences.setWithdrawRewardsAuthorize(badgeCount);
                break;
            case ACCOUNT:
                appPreferences.setAccountAuthorize(badgeCount);
                break;
            default:
                break;
        }
        // Cached for every entry, including those that are not persisted.
        this.badgeCount = badgeCount;
    }
}
