/*
 * Connects QuickTaskActivity's three annotated view fields to the views with matching ids, and
 * clears them again on unbind.
 */
package com.priratix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.priratix.rewardabletv.R;

public class QuickTaskActivity_ViewBinding implements Unbinder {
  private QuickTaskActivity target;

  /**
   * Each lookup is required: a missing view or one of the wrong type throws, with the quoted field
   * name in the message.
   */
  public QuickTaskActivity_ViewBinding(QuickTaskActivity target, View source) {
    this.target = target;

    target.submitLayout = Utils.findRequiredViewAsType(source, R.id.submit_layout, "field 'submitLayout'", LinearLayout.class);
    target.taskMessage = Utils.findRequiredViewAsType(source, R.id.task_message, "field 'taskMessage'", TextView.class);
    target.submitButton = Utils.findRequiredViewAsType(source, R.id.submit_button, "field 'submitButton'", Button.class);
  }

  /**
   * Can run only once; a second call throws because the target reference has already been cleared.
   */
  @Override
  public void unbind() {
    QuickTaskActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submitLayout = null;
    target.taskMessage = null;
    target.submitButton = null;
  }
}
