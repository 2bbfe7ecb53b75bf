/*
 * Holds one video-watching entry as mapped from JSON, using the keys given in the SerializedName
 * annotations: banner URL, offerwall name, header texts, playlist IDs and a video limit. Setters
 * exist for everything except the banner URL. getBanner turns the offerwall name into a bundled
 * drawable resource and falls back to a default banner for any name it does not list.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;
import com.priratix.rewardabletv.R;

import java.io.Serializable;
import java.util.ArrayList;

public class WatchTask implements Serializable {

    /**
     * The JSON key for the banner URL is camelCase, while the other keys are snake_case.
     */
    @SerializedName("bannerImageUrl")
    private String bannerImageUrl;
    @SerializedName("offerwall_name")
    private String offerwallName;
    @SerializedName("header")
    private String header;
    @SerializedName("subheader")
    private String subheader;
    @SerializedName("playlist_ids")
    private ArrayList<String> playlistIds;
    @SerializedName("max_video_limit")
    private int maxVideoLimit;

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSubheader() {
        return subheader;
    }

    public void setSubheader(String subheader) {
        this.subheader = subheader;
    }

    public String getOfferwallName() {
        return offerwallName;
    }

    public void setOfferwallName(String offerwallName) {
        this.offerwallName = offerwallName;
    }

    public int getMaxVideoLimit() {
        return maxVideoLimit;
    }

    public void setMaxVideoLimit(int maxVideoLimit) {
        this.maxVideoLimit = maxVideoLimit;
    }

    public ArrayList<String> getPlaylistIds() {
        return playlistIds;
    }

    public void setPlaylistIds(ArrayList<String> playlistIds) {
        this.playlistIds = playlistIds;
    }

    public int getBanner(){
        // Switching on a String dereferences it, so a null offerwallName throws a
        // NullPointerException instead of reaching the default case.
        switch (offerwallName) {
            case "watch_trending_videos":
                return R.drawable.banner_trending_videos;
            case "watch_movie_trailer_theater":
                return R.drawable.banner_cleverclips;
            case "watch_gifs_gone_viral":
                return R.drawable.banner_drake;
            case "watch_todays_top_news":
                return R.drawable.banner_news;
            case "watch_sports_top_ten":
                return R.drawable.banner_sports;
            case "watch_comedy_top_ten":
                return R.drawable.banner_comedy;
            case "watch_all_things_gaming":
                return R.drawable.banner_gaming;
            case "watch_healthier_living":
                return R.drawable.banner_health;
            default:
                return R.drawable.banner_priratix;
        }
    }
}
