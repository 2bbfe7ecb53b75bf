// Stand-in for Google Maps' com.google.android.gms.maps.Projection. The visible region is centred on
// the camera target and spans 180 / 2^zoom degrees of latitude and 360 / 2^zoom of longitude.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double LAT_SPAN = 180;
    static final double LNG_SPAN = 360;

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = Math.pow(2, camera.zoom);
        double halfLat = LAT_SPAN / scale / 2;
        double halfLng = LNG_SPAN / scale / 2;
        LatLng nearLeft = new LatLng(camera.target.latitude - halfLat, camera.target.longitude - halfLng);
        LatLng farRight = new LatLng(camera.target.latitude + halfLat, camera.target.longitude + halfLng);
        return new VisibleRegion(nearLeft, new LatLngBounds(nearLeft, farRight));
    }
}
