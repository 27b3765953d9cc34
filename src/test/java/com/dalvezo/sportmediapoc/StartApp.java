/*
 * Launches MainActivity through AppHost after installing media, answers the storage permission
 * prompt, lets AppHost advance by the chosen number of seconds, then prints the screen's
 * description and writes a PNG screenshot to target/screen.png. System properties choose the
 * qualifiers, the answer, a second display and the run length, and the activity is paused, stopped
 * and destroyed at the end.
 */
package com.dalvezo.sportmediapoc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host as a user would and shows what the screen holds after a while:
 * mvn -B test -Dtest=StartApp [-Dseconds=80] [-Ddeny=true] [-Dqualifiers=sw800dp-land] [-Ddisplay=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        // Qualifiers are set before launch so that the activity is created with that
        // configuration.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        AppHost.installMedia(true);

        ActivityController<MainActivity> controller = AppHost.launch();
        MainActivity activity = controller.get();
        // Boolean.getBoolean reads a system property, so the permission is granted unless
        // -Ddeny=true is given.
        boolean asked = AppHost.answerPermission(activity, !Boolean.getBoolean("deny"));
        System.out.println("Storage permission asked: " + asked);
        // A denial can finish the activity, and the run then stops before advancing time or
        // drawing.
        if (activity.isFinishing()) {
            System.out.println("Permission denied: the activity closed.");
            return;
        }

        if (Boolean.getBoolean("display")) AppHost.addSecondDisplay();

        long seconds = Long.getLong("seconds", 80);
        // Seconds become milliseconds: the default 80 gives 80000.
        AppHost.advance(seconds * 1000);
        System.out.println("After " + seconds + " s:");
        System.out.println(Screen.describe(activity));

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so this needs the decor view to
        // have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
