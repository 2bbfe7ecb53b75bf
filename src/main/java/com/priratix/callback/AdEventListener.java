package com.priratix.callback;

/**
 * Events of an ad waterfall's content: started, an ad requested, finished with or without
 * success.
 */
public interface AdEventListener {

    void onContentStarted(String contentName);

    void onAdRequested();

    void onContentFinished(String contentName, Boolean success);
}
