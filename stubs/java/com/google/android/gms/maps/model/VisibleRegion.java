// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion, with the fields this
// app reads.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.latLngBounds = latLngBounds;
    }
}
