package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's listener, which no registry serves.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
