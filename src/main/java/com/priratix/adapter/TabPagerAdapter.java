/*
 * Pages a caller-supplied list of BalanceFragments and titles each page by the fragment's class.
 * The list is kept in step with the fragments actually attached, so getFragment and getItem return
 * the live instance for each position.
 */
package com.priratix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.priratix.fragment.BalanceFragment;
import com.priratix.fragment.SettingsFragment;
import com.priratix.fragment.ShareAndEarnFragment;
import com.priratix.fragment.TaskListFragment;
import com.priratix.fragment.TasksFragment;
import com.priratix.fragment.WatchTasksFragment;
import com.priratix.fragment.WorkTasksFragment;
import com.priratix.rewardabletv.R;

import java.util.ArrayList;

/**
 * Pages MainActivity's tab fragments, in the order given, each titled by its kind.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * The caller's own list, not a copy. instantiateItem replaces entries in it, and the caller
     * sees those replacements.
     */
    private final ArrayList<BalanceFragment> fragments;

    public TabPagerAdapter(FragmentManager fm, Context context, ArrayList<BalanceFragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * A pager restored by the fragment manager hands back its own instances, not the list's, so
     * the list is kept pointing at the fragments actually shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reuses a fragment the manager already holds under this position's
        // tag instead of calling getItem, so the returned instance can differ from the list's.
        BalanceFragment fragment = (BalanceFragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = fragments.get(position);
        int title;

        // The first matching class decides the title. A fragment of none of these kinds gets a
        // null title.
        if (fragment instanceof TaskListFragment) {
            title = R.string.play_title;
        } else if (fragment instanceof WorkTasksFragment) {
            title = R.string.work_tasks_title;
        } else if (fragment instanceof WatchTasksFragment) {
            title = R.string.watch_tasks_title;
        } else if (fragment instanceof ShareAndEarnFragment) {
            title = R.string.share_earn_title;
        } else if (fragment instanceof TasksFragment) {
            title = R.string.my_tasks_title;
        } else if (fragment instanceof SettingsFragment) {
            title = R.string.settings_title;
        } else {
            return null;
        }

        return context.getString(title);
    }
}
