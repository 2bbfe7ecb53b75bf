/*
 * Holds one state, Idle at first. Each on... method overwrites it whatever the previous state was,
 * with no transition checks. Only Playing and Failed can be queried, so a Completed or NotReady ad
 * answers false to both.
 */
package com.priratix.offerwall.video;

/**
 * The last reported state of an ad: ready, not ready, playing, completed or failed.
 */
public class AdStateTracker {

    private enum State { Idle, Ready, NotReady, Playing, Completed, Failed }

    private State state = State.Idle;

    public void onReady() {
        state = State.Ready;
    }

    public void onNotReady() {
        state = State.NotReady;
    }

    public void onPlaying() {
        state = State.Playing;
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    public void onCompleted() {
        state = State.Completed;
    }

    public void onFailed() {
        state = State.Failed;
    }

    public boolean hasFailed() {
        return state == State.Failed;
    }

    @Override
    public String toString() {
        return "ad state: " + state;
    }
}
