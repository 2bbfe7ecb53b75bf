// Stand-in for the JW Player SDK's JWPlayerView. Playing an item runs its pre-roll ad (request,
// impression, time, complete) and then the content, until stopped.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

/**
 * No media or ad tag is fetched, and the ad, error and setup-error listeners are stored but never
 * called, so no error is ever reported.
 */
public class JWPlayerView extends FrameLayout {
    /**
     * Every ad lasts this long, whatever its tag, so time events fall at 3.75, 7.5, 11.25 and 15
     * seconds.
     */
    private static final double AD_DURATION = 15;

    private PlaylistItem item;
    private boolean playing;
    private AdvertisingEvents.OnAdRequestListener adRequestListener;
    private AdvertisingEvents.OnAdImpressionListener adImpressionListener;
    private AdvertisingEvents.OnAdCompleteListener adCompleteListener;
    private AdvertisingEvents.OnAdErrorListener adErrorListener;
    private AdvertisingEvents.OnBeforePlayListener beforePlayListener;
    private AdvertisingEvents.OnAdTimeListener adTimeListener;
    private VideoPlayerEvents.OnCompleteListener completeListener;
    private VideoPlayerEvents.OnFirstFrameListener firstFrameListener;
    private VideoPlayerEvents.OnErrorListenerV2 errorListener;
    private VideoPlayerEvents.OnSetupErrorListener setupErrorListener;

    public JWPlayerView(Context context) {
        super(context);
    }

    public void setup(PlayerConfig config) {
        if (config.playlist != null && !config.playlist.isEmpty()) {
            item = config.playlist.get(0);
        }
        if (config.autostart) {
            play();
        }
    }

    public void load(PlaylistItem item) {
        this.item = item;
    }

    public void play() {
        if (item == null || playing) {
            return;
        }
        playing = true;
        send(() -> { if (beforePlayListener != null) beforePlayListener.onBeforePlay(); });
        // Only each break's first tag is reported, and the offset is ignored: every break plays
        // before the content.
        for (AdBreak adBreak : item.adBreaks) {
            if (adBreak.source.tags.length == 0) {
                continue;
            }
            final String tag = adBreak.source.tags[0];
            send(() -> { if (adRequestListener != null) adRequestListener.onAdRequest(new AdRequestEvent(tag)); });
            send(() -> { if (adImpressionListener != null) adImpressionListener.onAdImpression(new AdImpressionEvent(tag)); });
            for (int quarter = 1; quarter <= 4; quarter++) {
                final double position = AD_DURATION * quarter / 4;
                send(() -> { if (adTimeListener != null) adTimeListener.onAdTime(new AdTimeEvent(AD_DURATION, position)); });
            }
            send(() -> { if (adCompleteListener != null) adCompleteListener.onAdComplete(new AdCompleteEvent(tag)); });
        }
        send(() -> { if (firstFrameListener != null) firstFrameListener.onFirstFrame(0); });
        send(() -> {
            playing = false;
            if (completeListener != null) completeListener.onComplete();
        });
    }

    public void stop() {
        playing = false;
    }

    public void onDestroy() {
        playing = false;
        item = null;
    }

    /**
     * Each add method replaces the one stored listener, while the JW Player SDK keeps every
     * listener added.
     */
    public void addOnAdRequestListener(AdvertisingEvents.OnAdRequestListener l) { adRequestListener = l; }

    public void addOnAdImpressionListener(AdvertisingEvents.OnAdImpressionListener l) { adImpressionListener = l; }

    public void addOnAdCompleteListener(AdvertisingEvents.OnAdCompleteListener l) { adCompleteListener = l; }

    public void addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener l) { adErrorListener = l; }

    public void addOnBeforePlayListener(AdvertisingEvents.OnBeforePlayListener l) { beforePlayListener = l; }

    public void addOnAdTimeListener(AdvertisingEvents.OnAdTimeListener l) { adTimeListener = l; }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener l) { completeListener = l; }

    public void addOnFirstFrameListener(VideoPlayerEvents.OnFirstFrameListener l) { firstFrameListener = l; }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListenerV2 l) { errorListener = l; }

    public void addOnSetupErrorListener(VideoPlayerEvents.OnSetupErrorListener l) { setupErrorListener = l; }

    // Each event is delivered from the main looper, and only while the player is still playing.
    private void send(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playing) {
                event.run();
            }
        });
    }
}
