// Stand-in for the JW Player SDK's PlaylistItem: a playlist item and its ad breaks.
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;

import java.util.ArrayList;
import java.util.List;

public class PlaylistItem {
    public final String file;
    public List<AdBreak> adBreaks = new ArrayList<>();

    public PlaylistItem(String file) {
        this.file = file;
    }

    public void setAdSchedule(List<AdBreak> adBreaks) {
        this.adBreaks = adBreaks;
    }
}
