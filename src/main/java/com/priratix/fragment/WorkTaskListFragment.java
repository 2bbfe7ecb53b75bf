/*
 * Shows location-based work tasks from TaskRepository in a pull-to-refresh list, with a hidden
 * header row that appears when the list is empty or a fetch fails. refreshTaskList rebuilds the
 * adapter from the cached location tasks, passed through removeExpired, and the last known
 * location. It runs on resume, on UPDATED_TASKS broadcasts and after a fetch. onRefresh fetches
 * new tasks only after a location permission and a location fix are available. Tapping a task
 * opens TaskOverviewActivity for request 6794, and the code it returns picks a dialog or a full
 * reload.
 */
package com.priratix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.priratix.callback.ListCallback;
import com.priratix.activity.MainActivity;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.adapter.WorkTaskAdapter;
import com.priratix.data.TaskRepository;
import com.priratix.PriratixApplication;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.WorkTask;
import com.priratix.rewardabletv.R;
import com.priratix.util.DialogHelper;
import com.priratix.util.LocationProvider;

import eu.erikw.PullToRefreshListView;

import java.util.List;

public class WorkTaskListFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener {

    private WorkTaskAdapter taskAdapter;
    private PullToRefreshListView taskList;
    /**
     * Inflated once and reused; it is added and removed many times and shown only for an empty
     * list or a failed fetch.
     */
    private View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_tasks_2, container, false);
        taskList = (PullToRefreshListView) view.findViewById(R.id.base_tasks_task_list);
        headerView = View.inflate(getActivity(), R.layout.header_list_item_tasks, null);
        headerView.setVisibility(View.GONE);
        // Added as a non-selectable header with no data, hidden until a rebuild or an error
        // decides to show it.
        taskList.addHeaderView(headerView, null, false);
        taskList.setOnRefreshListener(this);
        taskList.setOnItemClickListener(this);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Builds the list from whatever the repository already holds, before any fetch.
        refreshTaskList();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.priratix.UPDATED_TASKS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter update is posted with runOnUiThread, so it runs on the UI thread whatever
        // thread delivers the location; it is skipped when detached, on a null location or before
        // the first adapter exists.
        LocationProvider.getInstance().addLocationCallback(new LocationProvider.LocationCallback() {
            @Override
            public void onLocation(final Location location) {
                final Activity activity = getActivity();
                if (activity != null) {
                    if (location != null && taskAdapter != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                taskAdapter.setLocation(location);
                                taskAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the adapter, so the cached tasks pass through
        // WorkTaskAdapter.removeExpired again.
        refreshTaskList();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing rerun pause and resume; coming back rebuilds the list from the cache.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0) {
            // Login is checked before the task lookup, so a logged-out tap only opens login; a
            // task with no Parse id opens nothing.
            if (!ParseUserProxy.isUserLoggedIn()) {
                goToLogin();
            } else {
                WorkTask task = taskAdapter.getItem(position);
                if (task != null) {
                    String taskId = task.getParseId();
                    if (taskId != null) {
                        Intent intent = new Intent(getActivity(), TaskOverviewActivity.class);
                        intent.putExtra("EXTRA_TASK_ID", taskId);
                        // 6794 marks this request, and onActivityResult acts on it only when it
                        // comes back with RESULT_OK and data.
                        startActivityForResult(intent, 6794);
                    }
                }
            }
        }
    }

    protected void goToLogin() {
        ((MainActivity) getActivity()).startLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 6794 && data != null) {
                // A missing extra gives 0, which matches no case, so nothing happens; 6548 shows
                // the answer-submitted dialog and 8372 the complete-later notice.
                int taskOverviewResultCode = data.getIntExtra("EXTRA_TASK_OVERVIEW_CODE", 0);
                switch (taskOverviewResultCode) {
                    case 6548:
                        DialogHelper.getInstance().showAnswerSubmitted(getActivity());
                        break;

                    case 8372:
                        DialogHelper.getInstance().showCompleteLaterNotice(getActivity());
                        break;

                    case 8564:
                        // refresh the entire task list -- including nearby tasks
                        onResume();
                        onRefresh();
                        break;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (PriratixApplication.isNetworkConnected()) {
            // Either fine or coarse location is enough; only when both are denied does the spinner
            // stop and both permissions get requested with code 4370, and this pull then ends
            // without a fetch.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                taskList.onRefreshComplete();
                String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(getActivity(), permissions, 4370);
                return;
            }
            // The header is taken out before the location request, so an old error header is not
            // shown during the new attempt; it comes back on error or when refreshTaskList finds
            // the list empty.
            headerView.setVisibility(View.GONE);
            taskList.removeHeaderView(headerView);
            LocationProvider.getInstance().requestLocation(new LocationProvider.LocationCallback() {
                @Override
                public void onLocation(Location location) {
                    // Without a fix, the pull ends with the no-location message and no fetch.
                    if (location == null) {
                        taskList.onRefreshComplete();
                        DialogHelper.getInstance().showMessage(getActivity(), getString(R.string.base_task_no_location));
                        return;
                    }
                    TaskRepository.getInstance().fetchLocationTasks(location,
                            null,
                            true,
                            new ListCallback() {
                                @Override
                                public void onSuccess(List list) {
                                    taskList.onRefreshComplete();

                                    // The empty alert is shown only while the fragment is visible,
                                    // so a hidden tab gets no dialog; the list is rebuilt either
                                    // way.
                                    if (TaskRepository.getInstance().getLocationTasks().size() == 0 &&
                                            isVisible()) {
                                        DialogHelper.getInstance().showMessage(getActivity(),
                                                getString(R.string.new_task_no_items_alert));
                                    }

                                    refreshTaskList();
                                }

                                @Override
                                public void onError(String error, int code) {
                                    taskList.onRefreshComplete();
                                    // On failure the header is shown and added, so the list is not
                                    // simply blank.
                                    headerView.setVisibility(View.VISIBLE);
                                    taskList.addHeaderView(headerView);
                                }
                            });
                }
            });
        } else {
            taskList.onRefreshComplete();
            DialogHelper.getInstance().showMessage(getActivity(), getString(R.string.connection_error));
        }

    }

    private void refreshTaskList() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A rebuild starts without the header and re-adds it only for an empty list.
            headerView.setVisibility(View.GONE);
            taskList.removeHeaderView(headerView);
            // The adapter gets the last location held by LocationProvider; later fixes reach it
            // through the callback registered in onCreate.
            List<WorkTask> tasks = WorkTaskAdapter.removeExpired(TaskRepository.getInstance().getLocationTasks());
            taskAdapter = new WorkTaskAdapter(activity, tasks, LocationProvider.getInstance().getLastLocation());
            taskList.setAdapter(taskAdapter);
            if (tasks.size() == 0) {
                headerView.setVisibility(View.VISIBLE);
                taskList.addHeaderView(headerView);
            }
        }
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Only UPDATED_TASKS is registered, and it rebuilds the list from the repository.
                if (action.equals("com.priratix.UPDATED_TASKS")) {
                    refreshTaskList();
                }
            }
        }
    };
}
