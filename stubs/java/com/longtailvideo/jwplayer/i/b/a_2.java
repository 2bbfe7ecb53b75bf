// Stand-in for the JW Player SDK (obfuscated names kept): listeners for ad events.
package com.longtailvideo.jwplayer.i.b;

public interface a_2 {
    // before play
    interface v {
        void a();
    }

    // ad request
    interface n {
        void a(com.longtailvideo.jwplayer.i.g event);
    }

    // ad impression
    interface h {
        void a(com.longtailvideo.jwplayer.i.d event);
    }

    // ad complete
    interface e {
        void a(com.longtailvideo.jwplayer.i.c_2 event);
    }

    // ad time
    interface t {
        void a(com.longtailvideo.jwplayer.i.j event);
    }

    // ad error
    interface f {
        void a(String tag, String message);
    }
}
