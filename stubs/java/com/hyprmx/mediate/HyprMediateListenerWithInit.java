// Stand-in for the HyprMX mediation SDK: listener for set-up, inventory and display events.
package com.hyprmx.mediate;

public interface HyprMediateListenerWithInit {
    void hyprMediateInitializationComplete();

    void hyprMediateCanShowAd(boolean canShowAd);

    void hyprMediateRewardDelivered(HyprMediateReward reward);

    void hyprMediateErrorOccurred(HyprMediateError error);

    void hyprMediateStartedDisplaying();

    void hyprMediateFinishedDisplaying();
}
