/*
 * Maps a completed task to a review status whose display label is read from string resources
 * through the application context when the enum is first loaded.
 */
package com.priratix.enums;

import com.priratix.PriratixApplication;
import com.priratix.model.CompletedTask;
import com.priratix.rewardabletv.R;

public enum TaskStatus {
    PENDING(R.string.my_tasks_status_pending_review),
    ACCEPTED(R.string.my_tasks_status_accepted),
    REJECTED(R.string.my_tasks_status_rejected);

    private String label;

    private TaskStatus(int label) {
        this.label = PriratixApplication.getAppContext().getString(label);
    }

    public String getLabel() {
        return label;
    }

    public static TaskStatus fromTask(CompletedTask task){
        // Acceptance is checked first, so a task with both timestamps counts as accepted; a task
        // with neither is pending.
        if (task.getAcceptedAt() != null){
            return TaskStatus.ACCEPTED;
        }
        if (task.getRejectedAt() != null){
            return TaskStatus.REJECTED;
        }
        return TaskStatus.PENDING;
    }
}
