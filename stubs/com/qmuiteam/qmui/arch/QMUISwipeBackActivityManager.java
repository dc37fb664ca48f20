// Stand-in for QMUI arch (com.qmuiteam:arch): the real manager tracks activities for the swipe-back gesture,
// which this build's SwipeBackLayout doesn't draw, so there is nothing to track.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

    private QMUISwipeBackActivityManager() {
    }

    public static void init(Application application) {
    }
}
