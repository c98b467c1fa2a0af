/*
 * Prints the first real screen and asserts nothing: the intent started by the activity splash()
 * returns is launched, and its view texts are dumped to standard output.
 */
package com.user.dogoingforgoods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The app's start (README): the backend replacement runs, Welcome opens under Robolectric, the
 * splash is waited out, and the screen it reaches is printed with the texts it shows.
 * Run alone: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppCase {
    @Test
    public void start() throws Exception {
        Activity screen = splash();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Class.forName loads the started intent's target, and asSubclass fails at once if that
        // class is not an Activity.
        screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        System.out.println("\n== " + screen.getClass().getSimpleName() + " ==\n" + texts(screen.getWindow().getDecorView()));
    }
}
