// Stand-in for the JW Player SDK (obfuscated name kept): a playlist item and its ad breaks.
package com.longtailvideo.jwplayer.media.f;

import com.longtailvideo.jwplayer.media.ads.b_2;

import java.util.ArrayList;
import java.util.List;

public class d {
    public final String file;
    public List<b_2> adBreaks = new ArrayList<>();

    public d(String file) {
        this.file = file;
    }

    // set the ad schedule
    public void a(List<b_2> adBreaks) {
        this.adBreaks = adBreaks;
    }
}
