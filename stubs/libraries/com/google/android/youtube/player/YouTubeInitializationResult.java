package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's initialization result (never published to a
 * registry).
 */
public enum YouTubeInitializationResult {
}
