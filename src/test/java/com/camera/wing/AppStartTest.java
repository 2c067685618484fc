/*
 * Robolectric test of app start-up: the splash activity shows a frame layout, starts MainActivity
 * within about five seconds and finishes itself, and MainActivity's layout begins with a banner
 * whose partner ID is 1000.
 */
package com.camera.wing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torvozo.android.sdk.BCADAdView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Returns the root view given to setContentView, which is the first child of the platform
     * content frame.
     */
    static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void splashLeadsToMainActivityWithItsBanner() throws Exception {
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class).setup().get();
        assertTrue(content(space) instanceof FrameLayout);

        Intent next = null;
        // Polls at most 50 times, 100 ms apart, giving the splash about five seconds of real time;
        // idling the main looper runs whatever it has posted meanwhile.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(space).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(space.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BCADAdView banner = (BCADAdView) content(main).getChildAt(0);
        assertEquals("1000", banner.partnerID);
    }
}
