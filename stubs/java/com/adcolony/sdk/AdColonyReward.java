// Stand-in for the AdColony SDK: a reward, as passed to AdColonyRewardListener.
package com.adcolony.sdk;

public class AdColonyReward {
}
