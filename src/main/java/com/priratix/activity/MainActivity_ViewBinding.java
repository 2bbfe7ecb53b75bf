package com.priratix.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.priratix.rewardabletv.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        target.mTabLayout = butterknife.a.b_2.a(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = butterknife.a.b_2.a(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
        target.bannerContainer = butterknife.a.b_2.a(source, R.id.banner_container, "field 'bannerContainer'", LinearLayout.class);
        target.coordinatorLayout = butterknife.a.b_2.a(source, R.id.myCoordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    }
}
