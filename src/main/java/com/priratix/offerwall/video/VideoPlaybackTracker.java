/*
 * Holds one playback state, Idle at first. start, complete and fail overwrite it from any state,
 * and reset returns it to Idle. Each query tests exactly one state, so after complete(),
 * isStarted() is false.
 */
package com.priratix.offerwall.video;

/**
 * Where the current ad's playback stands: idle, started, completed or failed.
 */
public class VideoPlaybackTracker {

    private enum State { Idle, Started, Completed, Failed }

    private State state = State.Idle;

    public void start() {
        state = State.Started;
    }

    public boolean isStarted() {
        return state == State.Started;
    }

    public void complete() {
        state = State.Completed;
    }

    public boolean isCompleted() {
        return state == State.Completed;
    }

    public void fail() {
        state = State.Failed;
    }

    public boolean isFailed() {
        return state == State.Failed;
    }

    public void reset() {
        state = State.Idle;
    }

    @Override
    public String toString() {
        return "playback: " + state;
    }
}
