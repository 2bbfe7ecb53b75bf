// Stand-in for the JW Player SDK's VideoPlayerEvents: listeners for player events.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.ErrorEvent;

public interface VideoPlayerEvents {
    interface OnCompleteListener {
        void onComplete();
    }

    // first frame of content
    interface OnFirstFrameListener {
        void onFirstFrame(int loadTime);
    }

    interface OnErrorListenerV2 {
        void onError(ErrorEvent event);
    }

    interface OnSetupErrorListener {
        void onSetupError(String message);
    }
}
