package com.priratix.callback;

import com.priratix.model.VideoViewInfo;

/**
 * Outcome of reporting a watched video. The info and the message may be null.
 */
public interface PaybackCallback {

    void onSuccess(VideoViewInfo info);

    void onError(String message);
}
