package com.priratix.model;

/**
 * A play task that opens an offerwall, identified by its offerwall name.
 */
public class OfferwallTask extends PlayTask {

    /**
     * Watch offerwalls are named "watch_..." (for example watch_trending_videos) and play videos
     * instead of opening an SDK.
     */
    public boolean isWatchTask() {
        return getOfferwallName() != null && getOfferwallName().startsWith("watch_");
    }
}
