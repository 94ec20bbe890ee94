package com.github.fafaldo.fabtoolbar.widget;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the FAB toolbar library, which no registry serves. It holds a floating button and
 * a toolbar (every other child): the toolbar starts hidden, show() turns the button into the
 * toolbar and hide() turns it back.
 */
public class FABToolbarLayout extends FrameLayout {

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hide();
    }

    public void show() {
        showToolbar(true);
    }

    public void hide() {
        showToolbar(false);
    }

    private void showToolbar(boolean toolbar) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isButton = child instanceof FloatingActionButton;
            child.setVisibility(isButton != toolbar ? View.VISIBLE : View.GONE);
        }
    }
}
