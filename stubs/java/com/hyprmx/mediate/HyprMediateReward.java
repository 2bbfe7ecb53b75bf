// Stand-in for the HyprMX mediation SDK: a reward delivered for a watched ad.
package com.hyprmx.mediate;

public class HyprMediateReward {
    @Override
    public String toString() {
        return "HyprMediateReward";
    }
}
