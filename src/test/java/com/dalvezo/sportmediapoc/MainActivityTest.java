package com.dalvezo.sportmediapoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void startsWithItsViewsBoundAndTheLateInningsBlank() {
        AppHost.grantStorage();
        controller = AppHost.launch();
        MainActivity activity = controller.get();

        assertNotNull(activity.findViewById(R.id.tvCameraLogo));
        assertNotNull(activity.findViewById(R.id.seekBar));
        assertNotNull(activity.findViewById(R.id.vpInfo));
        for (int id : new int[] {R.id.tvNYMScore5, R.id.tvNYMScore9, R.id.tvSFScore5, R.id.tvSFScore9}) {
            assertEquals("-", ((TextView) activity.findViewById(id)).getText().toString());
        }
    }
}
