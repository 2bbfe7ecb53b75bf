// Stand-in for the JW Player SDK's PlayerConfig and its builder.
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Only a playlist and autostart are kept; the SDK's other config options are absent.
 */
public class PlayerConfig {
    public final List<PlaylistItem> playlist;
    public final boolean autostart;

    PlayerConfig(List<PlaylistItem> playlist, boolean autostart) {
        this.playlist = playlist;
        this.autostart = autostart;
    }

    public static class Builder {
        private List<PlaylistItem> playlist;
        private boolean autostart;

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = playlist;
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(playlist, autostart);
        }
    }
}
