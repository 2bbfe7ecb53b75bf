/*
 * Takes the metre distance from Location.distanceBetween and divides it by metres per mile, so
 * 3218.688 m gives 2.0 miles.
 */
package com.priratix.util;

import android.location.Location;

/**
 * Distance between two coordinates, in miles.
 */
public class DistanceCalculator {

    private static final double METERS_PER_MILE = 1609.344;

    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0] / METERS_PER_MILE;
    }
}
