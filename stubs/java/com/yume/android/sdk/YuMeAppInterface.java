// Stand-in for the YuMe SDK: what the app provides to the SDK, and where it hears of ad events.
package com.yume.android.sdk;

import android.content.Context;

public interface YuMeAppInterface {
    Context YuMeApp_GetApplicationContext();

    void YuMeApp_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent event, YuMeAdStatus status);

    Context YuMeApp_GetActivityContext();

    YuMeAdViewInfo YuMeApp_GetAdViewInfo();

    String YuMeApp_GetUpdatedQSParams();
}
