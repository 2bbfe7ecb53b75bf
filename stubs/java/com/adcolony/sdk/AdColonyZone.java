// Stand-in for the AdColony SDK: an ad zone, as passed to onRequestNotFilled.
package com.adcolony.sdk;

public class AdColonyZone {
}
