// Stand-in for Google Maps' com.google.android.gms.maps.UiSettings: it keeps the toggles set on it.
// Two of them keep the names the app calls.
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

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /** setMapToolbarEnabled */
    public void c(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
