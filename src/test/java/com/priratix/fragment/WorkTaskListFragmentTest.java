package com.priratix.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.TestUtil;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.data.TaskRepository;
import com.priratix.rewardabletv.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WorkTaskListFragmentTest extends TestUtil {

    @Test
    public void pullToRefreshLoadsTasksNearTheLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fetchConfig();
        login();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idleUntil("list", () -> activity.getSupportFragmentManager().findFragmentByTag("WorkTaskListFragment") != null);
        final WorkTaskListFragment fragment = (WorkTaskListFragment) activity.getSupportFragmentManager().findFragmentByTag("WorkTaskListFragment");
        final eu.erikw.PullToRefreshListView list = fragment.getView().findViewById(R.id.base_tasks_task_list);
        list.performRefresh();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        here.setTime(System.currentTimeMillis());
        slm.simulateLocation(here);
        idleUntil("refresh", () -> !list.isRefreshing());
        System.out.println("T3 count " + list.getAdapter().getCount() + " tasks " + TaskRepository.getInstance().getLocationTasks().size());
        android.app.PendingIntent pi = android.app.PendingIntent.getBroadcast(activity, 0,
                new Intent(activity, com.priratix.network.ProximityIntentReceiver.class).setData(android.net.Uri.fromParts("task", TaskRepository.getInstance().getLocationTasks().get(0).getParseId(), null)),
                android.app.PendingIntent.FLAG_NO_CREATE);
        System.out.println("T3 pi " + pi);
    }
}
