// Stand-in for the JW Player SDK's ErrorEvent: a player error.
package com.longtailvideo.jwplayer.events;

public class ErrorEvent {
}
