// Stand-in for the JW Player SDK (obfuscated names kept): the player view. Playing an item runs
// its pre-roll ad (request, impression, time, complete) and then the content, until stopped.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.i.c_2;
import com.longtailvideo.jwplayer.i.d;
import com.longtailvideo.jwplayer.i.g;
import com.longtailvideo.jwplayer.i.j;
import com.longtailvideo.jwplayer.media.ads.b_2;

public class a_2 extends FrameLayout {
    private static final double AD_DURATION = 15;

    private com.longtailvideo.jwplayer.media.f.d item;
    private boolean playing;
    private com.longtailvideo.jwplayer.i.b.a_2.n adRequestListener;
    private com.longtailvideo.jwplayer.i.b.a_2.h adImpressionListener;
    private com.longtailvideo.jwplayer.i.b.a_2.e adCompleteListener;
    private com.longtailvideo.jwplayer.i.b.a_2.f adErrorListener;
    private com.longtailvideo.jwplayer.i.b.a_2.v beforePlayListener;
    private com.longtailvideo.jwplayer.i.b.a_2.t adTimeListener;
    private com.longtailvideo.jwplayer.i.b.b_2.i completeListener;
    private com.longtailvideo.jwplayer.i.b.b_2.o firstFrameListener;
    private com.longtailvideo.jwplayer.i.b.b_2.n errorListener;
    private com.longtailvideo.jwplayer.i.b.b_2.ah setupErrorListener;

    public a_2(Context context) {
        super(context);
    }

    public void setup(com.longtailvideo.jwplayer.e.a_2 config) {
        if (config.playlist != null && !config.playlist.isEmpty()) {
            item = config.playlist.get(0);
        }
        if (config.autostart) {
            a();
        }
    }

    // load an item
    public void a(com.longtailvideo.jwplayer.media.f.d item) {
        this.item = item;
    }

    // play
    public void a() {
        if (item == null || playing) {
            return;
        }
        playing = true;
        send(() -> { if (beforePlayListener != null) beforePlayListener.a(); });
        for (b_2 adBreak : item.adBreaks) {
            if (adBreak.source.tags.length == 0) {
                continue;
            }
            final String tag = adBreak.source.tags[0];
            send(() -> { if (adRequestListener != null) adRequestListener.a(new g(tag)); });
            send(() -> { if (adImpressionListener != null) adImpressionListener.a(new d(tag)); });
            for (int quarter = 1; quarter <= 4; quarter++) {
                final double position = AD_DURATION * quarter / 4;
                send(() -> { if (adTimeListener != null) adTimeListener.a(new j(AD_DURATION, position)); });
            }
            send(() -> { if (adCompleteListener != null) adCompleteListener.a(new c_2(tag)); });
        }
        send(() -> { if (firstFrameListener != null) firstFrameListener.a(0); });
        send(() -> {
            playing = false;
            if (completeListener != null) completeListener.a();
        });
    }

    // stop
    public void b() {
        playing = false;
    }

    // destroy
    public void c() {
        playing = false;
        item = null;
    }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.n l) { adRequestListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.h l) { adImpressionListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.e l) { adCompleteListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.f l) { adErrorListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.v l) { beforePlayListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.a_2.t l) { adTimeListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.b_2.i l) { completeListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.b_2.o l) { firstFrameListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.b_2.n l) { errorListener = l; }

    public void a(com.longtailvideo.jwplayer.i.b.b_2.ah l) { setupErrorListener = l; }

    // Each event is delivered from the main looper, and only while the player is still playing.
    private void send(final Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playing) {
                event.run();
            }
        });
    }
}
