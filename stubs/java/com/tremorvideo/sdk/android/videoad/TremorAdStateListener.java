// Stand-in for the Tremor Video SDK: SDK and ad state listener.
package com.tremorvideo.sdk.android.videoad;

public interface TremorAdStateListener {
    void sdkInitialized();

    void sdkDestroyed();

    void adStart();

    void adComplete(boolean completed, int errorCode);

    void adReady(boolean ready);

    void adSkipped();

    void adClickThru();

    void adImpression();

    void adVideoStart(int errorCode);

    void adVideoFirstQuartile(int errorCode);

    void adVideoMidPoint(int errorCode);

    void adVideoThirdQuartile(int errorCode);

    void adVideoComplete(int errorCode);

    void leftApp();
}
