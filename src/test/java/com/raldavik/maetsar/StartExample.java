package com.raldavik.maetsar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (Robolectric stands in for the device) and prints what the screen shows.
 * Left out of `mvn test`; run it by name: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the assets are unpacked on a thread of their own; the main looper runs what it hands back
        for (int i = 0; i < 1000 && shadowOf(MainActivity.hallView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup preloading = activity.preloadingProxy;
        for (int i = 0; i < preloading.getChildCount(); i++) {
            View child = preloading.getChildAt(i);
            if (child instanceof TextView) {
                System.out.println("Preloading screen: " + ((TextView) child).getText());
            }
        }
        System.out.println("Hall view loaded: " + shadowOf(MainActivity.hallView).getLastLoadedUrl());
    }
}
