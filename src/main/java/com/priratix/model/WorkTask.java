package com.priratix.model;

/**
 * A location task of the "Work" list, filled by Gson from the API's work task list.
 */
public class WorkTask extends BaseTask {

    private String type;

    /**
     * The kind of work shown under the task's title, as the API names it.
     */
    public String getType() {
        return type;
    }
}
