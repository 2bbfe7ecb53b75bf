package com.priratix.model;

/**
 * A trending GIF, filled by Gson; url is the animation to play.
 */
public class GiphyGif {

    private String url;

    public String getUrl() {
        return url;
    }
}
