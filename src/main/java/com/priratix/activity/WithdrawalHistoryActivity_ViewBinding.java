/*
 * Connects the history screen's list view and header progress bar to the activity, and forwards
 * row clicks to its onItemClicked method. unbind undoes both and may run only once; a second call
 * throws because the target is already cleared.
 */
package com.priratix.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

import eu.erikw.PullToRefreshListView;

public class WithdrawalHistoryActivity_ViewBinding implements Unbinder {
  private WithdrawalHistoryActivity target;

  private View historyListView;

  public WithdrawalHistoryActivity_ViewBinding(final WithdrawalHistoryActivity target,
      View source) {
    this.target = target;

    View view;
    // The failure message names both the field and the click method that depend on this view.
    view = Utils.findRequiredView(source, R.id.history_list_view, "field 'vListView' and method 'onItemClicked'");
    target.vListView = Utils.castView(view, R.id.history_list_view, "field 'vListView'", PullToRefreshListView.class);
    historyListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The list view reports the position without its header rows.
        target.onItemClicked(position);
      }
    });
    // The progress bar must be found under its own id, separate from the list.
    target.vHeaderProgressBar = Utils.findRequiredViewAsType(source, R.id.header_progress_bar, "field 'vHeaderProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WithdrawalHistoryActivity target = this.target;
    // A second unbind fails here before touching the listener view, which has already been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vListView = null;
    target.vHeaderProgressBar = null;

    ((AdapterView<?>) historyListView).setOnItemClickListener(null);
    historyListView = null;
  }
}
