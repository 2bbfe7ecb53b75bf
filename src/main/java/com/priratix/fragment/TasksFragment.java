/*
 * Lists the user's completed tasks in a pull-to-refresh list, with a header that appears only when
 * the list is empty. When the activity is created it shows the repository's current list at once
 * and then starts a network sync, which rebuilds the list when it finishes. Pulling the list, or a
 * local broadcast about task updates or login changes, runs the same load. Tapping a task shows a
 * message matching its review status.
 */
package com.priratix.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.priratix.callback.ListCallback;
import com.priratix.adapter.MyTasksAdapter;
import com.priratix.data.TaskRepository;
import com.priratix.enums.TaskStatus;
import com.priratix.model.CompletedTask;
import com.priratix.rewardabletv.R;
import com.priratix.PriratixApplication;
import com.priratix.util.DialogHelper;
import com.priratix.util.AppPreferences;

import eu.erikw.PullToRefreshListView;

import java.util.List;

/**
 * Shows a balance through BalanceFragment: updateBalance runs on creation and refreshAccount runs
 * on each online load.
 */
public class TasksFragment extends BalanceFragment implements AdapterView.OnItemClickListener, FragmentCallback, PullToRefreshListView.OnRefreshListener {
	private PullToRefreshListView listView;
	private MyTasksAdapter adapter;
	private View headerView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_base_tasks, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (PullToRefreshListView) getView().findViewById(R.id.base_tasks_task_list);
		headerView = View.inflate(getActivity(), R.layout.header_list_item_my_task, null);
		// The header cannot be selected, and it holds the layout whose visibility updateTaskList
		// switches.
		listView.addHeaderView(headerView, null, false);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		showTitle(getString(R.string.my_tasks_title));

		updateBalance();
		// Shows the stored list right away, and then loadTasks replaces it after a sync when the
		// device is online.
		updateTaskList();
		loadTasks();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.priratix.SHOULD_UPDATE_MY_TASKS");
		filter.addAction("com.priratix.LOGIN_STATUS_CHANGED");
		// Registered in onCreate and removed in onDestroy, so the receiver outlives view
		// recreation but not the fragment itself.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		final AppPreferences store = AppPreferences.getInstance();
		// The message appears on every resume until loadTasks clears the flag during an online
		// load.
		if (store.isRejectPushCame()) {
			DialogHelper.getInstance().showMessage(getActivity(), R.string.my_tasks_reject_message);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final CompletedTask task = adapter.getItem(position);
		if (task != null) {
			final TaskStatus status = TaskStatus.fromTask(task);
			// Any status other than these three shows nothing.
			switch (status) {
				case ACCEPTED:
					DialogHelper.getInstance().showMessage(getActivity(), R.string.my_tasks_alert_accepted);
					break;
				case REJECTED:
					DialogHelper.getInstance().showMessage(getActivity(), R.string.my_tasks_alert_rejected);
					break;
				case PENDING:
					DialogHelper.getInstance().showMessage(getActivity(), R.string.my_tasks_alert_pending_review);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Listen for answer received result
		if (resultCode == Activity.RESULT_OK && requestCode == 6794 && data != null) {
			final int taskOverviewResultCode = data.getIntExtra("EXTRA_TASK_OVERVIEW_CODE", 0);
			switch (taskOverviewResultCode) {
				case 6548:
					DialogHelper.getInstance().showAnswerSubmitted(getActivity());
					break;
				case 8372:
					DialogHelper.getInstance().showCompleteLaterNotice(getActivity());
					break;
				default:
					break;
			}
		}
	}


	@Override
	public void onRefresh() {
		loadTasks();
	}

	private void loadTasks() {
		if (PriratixApplication.isNetworkConnected()) {
			final AppPreferences preferenceStore = AppPreferences.getInstance();
			// Clears both push flags before fetching, so the reject message is not shown again on
			// the next resume.
			preferenceStore.setRejectPushCame(false);
			preferenceStore.setAcceptPushCame(false);
			fetchCompletedTasks();
			refreshAccount();
		} else {
			// listView.onRefreshComplete() is called on every path that ends a load: here when offline,
			// and in both fetch callbacks.
			listView.onRefreshComplete();
			DialogHelper.getInstance().showMessage(getActivity(), getString(R.string.connection_error));
		}
	}

	private void fetchCompletedTasks() {
		TaskRepository.getInstance().syncCompletedTasks(new ListCallback() {
			@Override
			public void onSuccess(List list) {
				listView.onRefreshComplete();
				updateTaskList();
				// The completion callback is cleared only after a successful sync; onError leaves
				// it as it was.
				TaskRepository.getInstance().setCompletionCallback(null);
			}

			@Override
			public void onError(String error, int code) {
				listView.onRefreshComplete();
			}
		});
	}

	private void updateTaskList() {
		// Callbacks can arrive after the fragment has been detached, and getActivity() and the
		// list need it to be attached.
		if (isAdded()) {
			final List<CompletedTask> tasks = TaskRepository.getInstance().getCompletedTasks();
			// Builds a new adapter from an array snapshot each time, so later changes to the
			// repository list do not show until the next call.
			adapter = new MyTasksAdapter(getActivity(), tasks.toArray(new CompletedTask[tasks.size()]));
			listView.setAdapter(adapter);
			final LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.my_task_header_layout);
			if (layout != null) {
				// Shows the header layout only for an empty list: 0 tasks gives VISIBLE, and 3
				// tasks gives GONE.
				layout.setVisibility(tasks.size() == 0 ? View.VISIBLE : View.GONE);
			}
		}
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
			final String action = intent.getAction();
			// Checks the action again and guards against null even though the filter lists only
			// these two actions; both run the same reload as a pull.
			if (action != null && (action.equals("com.priratix.SHOULD_UPDATE_MY_TASKS")
					|| action.equals("com.priratix.LOGIN_STATUS_CHANGED"))) {
				onRefresh();
			}
		}
	};
}
