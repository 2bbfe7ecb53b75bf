// Stand-in for the YuMe SDK: where the app lets ads be drawn, in pixels.
package com.yume.android.sdk;

public class YuMeAdViewInfo {
    public int width;
    public int height;
    public int left;
    public int top;
}
