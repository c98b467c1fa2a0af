/*
 * Keeps one process-wide list of the activities that callers register, holding each one weakly.
 */
package com.user.dogoingforgoods.application;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录打开过的界面。Weak references, so a closed screen is not kept alive by this list.
 */
public class ExitApplication {

    private static ExitApplication instance;
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    private ExitApplication() {
    }

    /**
     * Synchronized so that two threads can't each create an instance.
     */
    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Drops entries whose activity has already been collected before adding, so dead
        // references don't pile up.
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        // Registering the same activity twice gives two entries.
        activities.add(new WeakReference<Activity>(activity));
    }
}
