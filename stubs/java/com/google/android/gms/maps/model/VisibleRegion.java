// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion, with the field names
// this app reads (a = nearLeft, e = latLngBounds).
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    /** nearLeft */
    public final LatLng a;
    /** latLngBounds */
    public final LatLngBounds e;

    public VisibleRegion(LatLng nearLeft, LatLngBounds latLngBounds) {
        this.a = nearLeft;
        this.e = latLngBounds;
    }
}
