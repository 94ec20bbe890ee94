package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's thumbnail loader (never published to a registry).
 */
public interface YouTubeThumbnailLoader {
    void setVideo(String videoId);
}
