/*
 * Builds a settings list whose rows depend on login state, and sends each tap to a screen, to the
 * login flow, or to the app's store listing. The row list is rebuilt, and a new adapter built from
 * it, in three places: after the activity is created, on every resume, and when a local
 * login-status broadcast arrives. Because of this, list positions and rows always come from the
 * same list. The receiver is registered once the view exists and removed when the view is
 * destroyed.
 */
package com.priratix.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.activity.UserProfileActivity;
import com.priratix.activity.MainActivity;
import com.priratix.activity.SendFeedbackActivity;
import com.priratix.activity.WithdrawActivity;
import com.priratix.activity.WithdrawalHistoryActivity;
import com.priratix.adapter.SettingsAdapter;
import com.priratix.model.ParseUserProxy;
import com.priratix.rewardabletv.R;
import com.priratix.telemetry.Logger;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BalanceFragment implements AdapterView.OnItemClickListener, FragmentCallback {

	private ListView listView;
	
	/**
	 * Rows in display order. onItemClick indexes this list by adapter position, so it must be the
	 * list passed to the current adapter. It stays null until refreshItems first runs while the
	 * fragment is added.
	 */
	private List<SettingsItem> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.refreshItems();
    	this.refreshBalance();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView txtVersionName = (TextView) getView().findViewById(R.id.support_version_text_view);
		
		PackageManager packageManager = getActivity().getPackageManager();
		// If the package lookup fails, the error is logged and the text view keeps whatever text
		// the layout gave it.
		if (packageManager != null) {
			
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
				txtVersionName.setText(getString(R.string.support_version_pattern, packageInfo.versionName));
			} catch (PackageManager.NameNotFoundException e) {
				Logger.e(e);
			}
		} 
		
		listView = (ListView) getView().findViewById(R.id.settings_list_view);
		listView.setOnItemClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.priratix.LOGIN_STATUS_CHANGED");
		// Paired with the unregister in onDestroyView, so rows refresh on login changes only while
		// a view exists. A recreated view registers again here.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginStatusReceiver, filter);
		
		showTitle(getString(R.string.settings_title));
		updateBalance();
		// Must follow the listView lookup above, because refreshItems sets the adapter on
		// listView.
		refreshItems();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginStatusReceiver);
	}
	
	public enum SettingsItem {
		ACCOUNT,
		BALANCE,
		WITHDRAWAL_HISTORY,
		FEEDBACK,
		RATE,
		LOGIN
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into items because the adapter was built from this same list
		// in refreshItems.
		SettingsItem item = items.get(position);
		Class<? extends Activity> activityClass = null;

		switch(item) {
		case ACCOUNT:
			activityClass = UserProfileActivity.class;
			break;
		case BALANCE:
			activityClass = WithdrawActivity.class;
			break;
		case WITHDRAWAL_HISTORY:
			activityClass = WithdrawalHistoryActivity.class;
			break;
		case FEEDBACK:
			activityClass = SendFeedbackActivity.class;
			break;
		case RATE:
			// RATE and LOGIN leave activityClass null. RATE is handled below; LOGIN starts login
			// directly and opens nothing else.
			activityClass = null;
			break;
		case LOGIN:
            ((MainActivity)getActivity()).startLogin();
			break;
		default:
			break;
		}
		
		// Only the four rows that name a screen reach this branch. LOGIN matches neither branch,
		// since its class is null and it is not RATE.
		if(activityClass != null) {
			Intent i = new Intent(getActivity(), activityClass);
			startActivity(i);
		} else if(item == SettingsItem.RATE) {
			// Tries the store app first through the market scheme for this package. NO_HISTORY
			// keeps the store page off the back stack, and the document flags open it as a
			// separate task.
			Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());  
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
			           Intent.FLAG_ACTIVITY_NEW_DOCUMENT | 
			           Intent.FLAG_ACTIVITY_MULTIPLE_TASK); 
			try  {  
			    startActivity(i);
			} catch (ActivityNotFoundException e) {  
			    // Without an app to handle the market scheme, the same package page opens as a web
			    // URL in whatever handles ACTION_VIEW for http.
			    startActivity(new Intent(Intent.ACTION_VIEW,
			    		Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
			}
		}
	}
	
	private void refreshItems() {
		// Skipped while the fragment is not added, because the adapter needs the activity.
		// Logged-in users get five rows starting with ACCOUNT. Others get LOGIN, FEEDBACK and
		// RATE, so BALANCE and WITHDRAWAL_HISTORY appear only after login.
		if(isAdded()) {
			items = new ArrayList<SettingsItem>();
			if (ParseUserProxy.isUserLoggedIn()) {
				items.add(SettingsItem.ACCOUNT);
				items.add(SettingsItem.BALANCE);
				items.add(SettingsItem.WITHDRAWAL_HISTORY);
				items.add(SettingsItem.FEEDBACK);
				items.add(SettingsItem.RATE);
			} else {
				items.add(SettingsItem.LOGIN);
				items.add(SettingsItem.FEEDBACK);
				items.add(SettingsItem.RATE);
			}
			
			SettingsAdapter adapter = new SettingsAdapter(getActivity(), items);
			listView.setAdapter(adapter);
		}
	}

    @Override
    public void onBaseAttached(BalanceFragment baseFragment) {

    }

    @Override
    public void onBaseDetached(BalanceFragment baseFragment) {

    }

    private BroadcastReceiver loginStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter holds only this action, but the action is still checked, so any other
			// intent delivered here is ignored.
			if(action != null && action.equals("com.priratix.LOGIN_STATUS_CHANGED")) {
				refreshItems();
                refreshBalance();
			}
		}
		
	};

}
