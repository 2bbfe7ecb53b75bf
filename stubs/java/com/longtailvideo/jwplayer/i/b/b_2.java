// Stand-in for the JW Player SDK (obfuscated names kept): listeners for player events.
package com.longtailvideo.jwplayer.i.b;

public interface b_2 {
    // complete
    interface i {
        void a();
    }

    // first frame of content
    interface o {
        void a(int loadTime);
    }

    // player error
    interface n {
        void a(com.longtailvideo.jwplayer.i.n event);
    }

    // setup error
    interface ah {
        void a(String message);
    }
}
