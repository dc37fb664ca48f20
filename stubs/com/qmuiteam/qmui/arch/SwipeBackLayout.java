// Stand-in for QMUI arch (com.qmuiteam:arch): the layout QMUIActivity wraps its content in.
// The edge-swipe-to-go-back gesture itself is not implemented; only its on/off switch is kept.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private boolean enableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
        enableSwipeBack = enable;
    }
}
