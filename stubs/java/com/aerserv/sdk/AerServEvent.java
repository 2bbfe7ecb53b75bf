// Stand-in for the AerServ SDK: events sent to an AerServEventListener.
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY, AD_LOADED, VIDEO_START, VIDEO_25, VIDEO_50, VIDEO_75, VIDEO_COMPLETED,
    AD_COMPLETED, AD_DISMISSED, AD_FAILED
}
