// Stand-in for NativeX's ad placements (NativeXAdPlacement), under the name this app calls it.
package com.nativex.monetization.f;

public enum d {
    Main_Menu_Screen
}
