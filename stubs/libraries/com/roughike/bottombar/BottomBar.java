package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the BottomBar library, which no registry serves. Its child views are the tabs: a
 * tap on one selects it and reports that tab's id, and setting a listener reports the selected tab
 * at once (the first one at start).
 */
public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;
    private View selected;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    select(tab);
                }
            });
        }
        if (getChildCount() > 0) {
            select(getChildAt(0));
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        if (selected != null) {
            listener.onTabSelected(selected.getId());
        }
    }

    private void select(View tab) {
        if (selected != null) {
            selected.setSelected(false);
        }
        selected = tab;
        tab.setSelected(true);
        if (listener != null) {
            listener.onTabSelected(tab.getId());
        }
    }
}
