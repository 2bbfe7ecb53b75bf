// Stand-in for the RhythmOne SDK: events of a RhythmOneAd.
package com.rhythmone.ad.sdk;

public enum RhythmEvent {
    AdLoaded, AdStarted, AdError, AdSkippableStateReturn, AdStopped, AdImpression, AdUserClose,
    AdClickThru, AdExpanded, AdUnExpanded, AdClosed, AdOpenedLandingPage, AdClosedLandingPage,
    AdOpenedExternalApp
}
