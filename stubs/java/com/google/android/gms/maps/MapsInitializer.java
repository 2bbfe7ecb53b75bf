// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer: there is nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
