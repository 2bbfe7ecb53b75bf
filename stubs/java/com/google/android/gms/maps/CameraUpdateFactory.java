// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory. A bounds update picks
// the largest zoom whose visible span (see Projection) holds the bounds; padding is not used.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(new CameraPosition(target, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double zoom = Math.min(Math.log(Projection.LAT_SPAN / latSpan), Math.log(Projection.LNG_SPAN / lngSpan)) / Math.log(2);
        return new CameraUpdate(new CameraPosition(bounds.getCenter(), (float) zoom));
    }
}
