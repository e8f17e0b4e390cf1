/*
 * Builds the apps screen under Robolectric, clicks each of its three buttons and checks, with the
 * player test's shared assertStorePage, that each click starts the store-page view intent for its
 * own app.
 */
package com.km.effects.waterdrops.ui;

import static com.km.effects.waterdrops.ui.WaterPlayerTest.assertStorePage;
import static org.robolectric.Shadows.shadowOf;

import com.km.effects.waterdrops.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsScreenTest {
    @Test
    public void eachButtonOpensItsAppsStorePage() {
        AppsScreen screen = Robolectric.buildActivity(AppsScreen.class).setup().get();

        // Each click is checked before the next one, so getNextStartedActivity pairs every intent
        // with the button that caused it.
        screen.findViewById(R.id.home_btn1).performClick();
        assertStorePage(shadowOf(screen).getNextStartedActivity(), "com.km.house.broke");
        screen.findViewById(R.id.home_btn2).performClick();
        assertStorePage(shadowOf(screen).getNextStartedActivity(), "com.km.house.burn");
        screen.findViewById(R.id.home_btn3).performClick();
        assertStorePage(shadowOf(screen).getNextStartedActivity(), "com.km.house.ghost");
    }
}
