// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: it keeps the toggles set on it.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    /** setZoomControlsEnabled */
    public void a(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    /** setMyLocationButtonEnabled */
    public void b(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /** setMapToolbarEnabled */
    public void c(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
