package com.priratix.fragment;

/**
 * Told by MainActivity when its pager changes tab: onBaseAttached when the tab is left,
 * onBaseDetached when the tab is entered.
 */
public interface FragmentCallback {
    void onBaseAttached(BalanceFragment fragment);

    void onBaseDetached(BalanceFragment fragment);
}
