/*
 * Stand-in for the search library's video entry (outside code that can't be had). Only the
 * members the app calls; the duration is in seconds.
 */
package com.android.appsupport.ytbdata.model;

public class VideoInfoItem {
    private final String videoId;
    private final String title;
    private final long duration;
    private final long viewCount;
    private final boolean playable;

    public VideoInfoItem(String videoId, String title, long duration, long viewCount, boolean playable) {
        this.videoId = videoId;
        this.title = title;
        this.duration = duration;
        this.viewCount = viewCount;
        this.playable = playable;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public long getViewCount() {
        return viewCount;
    }

    public boolean isPlayable() {
        return playable;
    }
}
