/*
 * Hosts either the work task list or the map under a title and balance, with a top-bar button that
 * switches between them. The mode lives in the inherited viewMode field: toggleListener flips it,
 * and switchView replaces the fragment_container contents with a new WorkTaskListFragment or
 * MapFragment. setupToggle must run after the view exists, because it sets toggleButton, which
 * switchView writes to. A local receiver, registered in onActivityCreated and removed in
 * onDestroyView, refreshes the balance on login changes.
 */
package com.priratix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.priratix.rewardabletv.R;

public class WorkTasksFragment extends BalanceFragment implements FragmentCallback {

    Button toggleButton;
    FrameLayout container;

    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any mode other than LIST becomes LIST, so a press from LIST goes to MAP and from
            // anything else back to LIST.
            if (viewMode == ViewMode.LIST) {
                viewMode = ViewMode.MAP;
            } else {
                viewMode = ViewMode.LIST;
            }

            switchView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_tasks, container, false);
        this.container = (FrameLayout) view.findViewById(R.id.fragment_container);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        showTitle(getString(R.string.work_tasks_title));
        updateBalance();
        setupToggle();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.priratix.LOGIN_STATUS_CHANGED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters along with the view, matching the registration in onActivityCreated, which
        // runs again when the view is rebuilt.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    public void setupToggle() {
        View view = getView();
        // With no view yet nothing is set up and toggleButton stays null, so switchView must not
        // be called before this has run with a view.
        if (view != null) {
            View toggleContainer = view.findViewById(R.id.topbar_map_list_toggle);
            toggleButton = (Button) view.findViewById(R.id.map_toggle_button);
            toggleContainer.setVisibility(View.VISIBLE);
            toggleButton.setOnClickListener(toggleListener);

            // The first child fragment is chosen from the current viewMode before the button is
            // made visible.
            switchView();

            toggleButton.setVisibility(View.VISIBLE);
        }
    }

    private void switchView() {
        Fragment switchToFragment;

        if (viewMode == ViewMode.LIST) {
            // The button names the other view, so it reads "Map" while the list is shown and
            // "List" while the map is.
            toggleButton.setText("Map");
            // Each switch builds a new child fragment instead of reusing the previous one, and
            // replace takes the old one out of fragment_container.
            switchToFragment = new WorkTaskListFragment();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, switchToFragment, "WorkTaskListFragment");
            transaction.commit();
        } else {
            toggleButton.setText("List");
            switchToFragment = new MapFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, switchToFragment, "MapFragment");
            transaction.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onBaseAttached(BalanceFragment fragment) {

    }

    @Override
    public void onBaseDetached(BalanceFragment fragment) {

    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.priratix.LOGIN_STATUS_CHANGED")) {
                    refreshBalance();
                }
            }
        }
    };
}
