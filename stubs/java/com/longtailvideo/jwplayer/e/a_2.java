// Stand-in for the JW Player SDK (obfuscated names kept): player configuration and its builder.
package com.longtailvideo.jwplayer.e;

import com.longtailvideo.jwplayer.media.f.d;

import java.util.List;

public class a_2 {
    public final List<d> playlist;
    public final boolean autostart;

    a_2(List<d> playlist, boolean autostart) {
        this.playlist = playlist;
        this.autostart = autostart;
    }

    public static class a_3 {
        private List<d> playlist;
        private boolean autostart;

        public a_3 a(List<d> playlist) {
            this.playlist = playlist;
            return this;
        }

        public a_3 a(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public a_2 a() {
            return new a_2(playlist, autostart);
        }
    }
}
