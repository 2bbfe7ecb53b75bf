// Stand-in for the YuMe SDK: the SDK's calls.
package com.yume.android.sdk;

import android.widget.FrameLayout;

public interface YuMeSDKInterface {
    boolean YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) throws YuMeException;

    boolean YuMeSDK_IsAdAvailable() throws YuMeException;

    void YuMeSDK_ShowAd(FrameLayout adLayout) throws YuMeException;

    void YuMeSDK_StopAd() throws YuMeException;

    void YuMeSDK_BackKeyPressed() throws YuMeException;

    void YuMeSDK_DeInit() throws YuMeException;
}
