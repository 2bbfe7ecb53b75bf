/*
 * A VideoView that calls one content-complete listener when the media player reaches the end of
 * the content; play simply starts playback.
 */
package com.priratix.offerwall.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Content player beside the IMA ads. It tells its listener when the content has played to its end.
 */
public class SampleVideoPlayer extends VideoView {

    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    private OnContentCompleteListener contentCompleteListener;

    public SampleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered once in the constructor. The listener field is read only when completion
        // fires, so the listener can be set or replaced at any time, and a null one makes
        // completion do nothing.
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (contentCompleteListener != null) {
                    contentCompleteListener.onContentComplete();
                }
            }
        });
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        contentCompleteListener = listener;
    }

    public void play() {
        start();
    }
}
