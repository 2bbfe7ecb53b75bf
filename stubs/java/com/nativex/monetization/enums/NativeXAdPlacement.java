// Stand-in for NativeX's ad placements (NativeXAdPlacement).
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
    Main_Menu_Screen
}
