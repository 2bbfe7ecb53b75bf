/*
 * Wires TaskOverviewActivity's annotated view fields and its two button click handlers to views
 * found inside a source view, and undoes that wiring in unbind. The constructor looks up each view
 * by id and fails if one is absent or of the wrong type. The two button views are also kept here
 * so that unbind can detach their listeners.
 */
package com.priratix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

public class TaskOverviewActivity_ViewBinding implements Unbinder {
  private TaskOverviewActivity target;

  /**
   * Kept only so that unbind can clear the click listeners it set.
   */
  private View completeLaterButtonView;
  private View completeNowButtonView;

  public TaskOverviewActivity_ViewBinding(TaskOverviewActivity target, View source) {
    this.target = target;

    // Reused for both buttons, each of which is bound to a field and also gets a click listener.
    View view;
    target.examplePhotoListView = Utils.findRequiredViewAsType(source, R.id.task_overview_image_list_view, "field 'examplePhotoListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.task_overview_complete_later_button, "field 'completeLaterButton' and method 'onCompleteLaterClicked'");
    target.completeLaterButton = Utils.castView(view, R.id.task_overview_complete_later_button, "field 'completeLaterButton'", Button.class);
    completeLaterButtonView = view;
    // DebouncingOnClickListener passes each click it handles to doClick, which calls the matching
    // handler on the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCompleteLaterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.task_overview_complete_now_button, "field 'completeNowButton' and method 'onCompleteNowClicked'");
    target.completeNowButton = Utils.castView(view, R.id.task_overview_complete_now_button, "field 'completeNowButton'", Button.class);
    completeNowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCompleteNowClicked();
      }
    });
    target.photoTextView = Utils.findRequiredViewAsType(source, R.id.task_overview_photo_count_text_view, "field 'photoTextView'", TextView.class);
    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.task_overview_questions_count_text_view, "field 'questionTextView'", TextView.class);
    target.actionTextView = Utils.findRequiredViewAsType(source, R.id.task_overview_action_count_text_view, "field 'actionTextView'", TextView.class);
    target.rewardTextView = Utils.findRequiredViewAsType(source, R.id.task_overview_reward_text_view, "field 'rewardTextView'", TextView.class);
    target.submitTextView = Utils.findRequiredViewAsType(source, R.id.task_overview_submit_text_view, "field 'submitTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TaskOverviewActivity target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.examplePhotoListView = null;
    target.completeLaterButton = null;
    target.completeNowButton = null;
    target.photoTextView = null;
    target.questionTextView = null;
    target.actionTextView = null;
    target.rewardTextView = null;
    target.submitTextView = null;

    // Removing the listeners drops the references from the buttons back to the activity's
    // handlers.
    completeLaterButtonView.setOnClickListener(null);
    completeLaterButtonView = null;
    completeNowButtonView.setOnClickListener(null);
    completeNowButtonView = null;
  }
}
