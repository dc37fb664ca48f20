// Stand-in for QMUI arch (com.qmuiteam:arch): keeps the stack of live activities of the application.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class QMUISwipeBackActivityManager implements Application.ActivityLifecycleCallbacks {

    private static QMUISwipeBackActivityManager sInstance;

    private final Application application;
    private final List<Activity> activities = new ArrayList<>();

    private QMUISwipeBackActivityManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized void init(Application application) {
        if (sInstance == null || sInstance.application != application) {
            sInstance = new QMUISwipeBackActivityManager(application);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
