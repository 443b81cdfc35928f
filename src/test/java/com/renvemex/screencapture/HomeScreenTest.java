package com.renvemex.screencapture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.renvemex.screencapture.activities.Start_Application_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launcherOpensHomeScreenReadingStart() {
        Start_Application_Activity activity = Robolectric.buildActivity(Start_Application_Activity.class).setup().get();
        assertEquals("Start", ((TextView) activity.findViewById(R.id.on_name_screenshort)).getText().toString());
    }
}
