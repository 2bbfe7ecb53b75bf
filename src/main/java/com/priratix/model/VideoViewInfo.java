package com.priratix.model;

import java.util.Map;

/**
 * What the screen between GIFs and ads shows: its text, how long it waits and how long the next
 * GIF plays, in seconds. Also the answer to a watched-video report, read from its "response" map.
 */
public class VideoViewInfo {

    private int waitTime;
    private int gifPlayTime;
    private String text;

    public VideoViewInfo() {
    }

    public VideoViewInfo(Map<String, Object> map) {
        Object value = map.get("waitTime");
        waitTime = value instanceof Number ? ((Number) value).intValue() : 0;
        value = map.get("gifPlayTime");
        gifPlayTime = value instanceof Number ? ((Number) value).intValue() : 0;
        text = (String) map.get("text");
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public int getGifPlayTime() {
        return gifPlayTime;
    }

    public void setGifPlayTime(int gifPlayTime) {
        this.gifPlayTime = gifPlayTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "VideoViewInfo{waitTime=" + waitTime + ", gifPlayTime=" + gifPlayTime + ", text=" + text + "}";
    }
}
