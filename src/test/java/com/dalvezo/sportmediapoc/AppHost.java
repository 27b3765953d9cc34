package com.dalvezo.sportmediapoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's host under Robolectric, shared by the launcher (StartApp) and the tests: the device's
 * storage with the media files, the display system that hands TextureViews their surfaces, the
 * user who answers the permission request, and the clock.
 */
public final class AppHost {
    /**
     * Durations in ms that the media player shadow reports for these files.
     */
    private static final int LIVE_MS = 302_000;
    private static final int EVENT_MS = 10_000;
    /**
     * A prepareAsync completes only after the main looper's clock moves 50 ms.
     */
    private static final int PREPARATION_DELAY_MS = 50;

    private AppHost() {
    }

    /** Writes the app's media files on external storage and registers them with the media player stand-in. */
    public static void installMedia(boolean withLiveFile) throws IOException {
        if (withLiveFile) addMedia("4DLive/live/HD.mp4", LIVE_MS);
        addMedia("4DLive/live/4K.mp4", LIVE_MS);
        for (int i = 1; i <= 7; i++) addMedia("4DLive/event/" + i + ".mp4", EVENT_MS);
        // AsyncTasks run their work in order, as the device's serial executor does, on this thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    private static void addMedia(String name, int durationMs) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file only has to exist; its duration comes from the registered media info.
            out.write(new byte[16]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, PREPARATION_DELAY_MS));
    }

    /** Builds MainActivity, resumes it, and gives its TextureViews their surfaces. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Surfaces go to every TextureView under the content root.
        giveSurfaces(controller.get().findViewById(android.R.id.content));
        idle();
        return controller;
    }

    /** Starts the app as its user does: media on the device, launch, the permission granted. */
    public static ActivityController<MainActivity> startApp() throws IOException {
        installMedia(true);
        ActivityController<MainActivity> controller = launch();
        answerPermission(controller.get(), true);
        return controller;
    }

    /** Answers the pending permission request as the user would; returns false when none was asked. */
    public static boolean answerPermission(MainActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No pending request, as when nothing was asked, gives false.
        if (request == null) return false;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granting in the application too makes later permission checks match the result passed
        // below.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return true;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Gives each TextureView under root that has none a SurfaceTexture, and tells its listener,
     * where it has one, that the surface is available.
     */
    public static void giveSurfaces(View root) {
        if (root instanceof TextureView) {
            TextureView view = (TextureView) root;
            // Views that already have a texture are skipped, so calling again does not repeat
            // onSurfaceTextureAvailable.
            if (view.getSurfaceTexture() == null) {
                SurfaceTexture surface = new SurfaceTexture(0);
                view.setSurfaceTexture(surface);
                if (view.getSurfaceTextureListener() != null) {
                    // Passes the view's size at this moment, which is 0 before layout.
                    view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                }
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) giveSurfaces(group.getChildAt(i));
        }
    }

    /**
     * Connects a second display, as the display system does: it is announced to the app, and the
     * presentation that the app shows on it gets its surfaces. Returns the display's id.
     */
    public static int addSecondDisplay() {
        int displayId = ShadowDisplayManager.addDisplay("w1920dp-h1080dp", Display.TYPE_EXTERNAL);
        // Lets the app hear of the display and show its presentation.
        idle();
        Dialog presentation = ShadowDialog.getLatestDialog();
        // The newest dialog is taken as the presentation. When the app showed none, nothing is
        // done.
        if (presentation != null) giveSurfaces(presentation.getWindow().getDecorView());
        idle();
        return displayId;
    }

    /** Runs the main looper in small steps until the condition holds, while the app's threads work; fails after 5 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms real time and 10 ms of clock: about 5 s of each.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            advance(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("the condition did not come true");
    }

    /** Sends one single-pointer touch event to the view, at view coordinates. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // downTime equals eventTime and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so views must not keep it.
        event.recycle();
        idle();
    }

    /** Drags one finger across the view, DOWN, one MOVE and UP, at view coordinates. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // A single MOVE gives a move detector one delta, from the DOWN point to the MOVE point.
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Clicks the view and lets the main looper run what the click posted, such as seeks. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Whether the view is drawn over its siblings: the last child of its parent. */
    public static boolean inFront(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // The last child is drawn last, on top of the others.
        return parent.getChildAt(parent.getChildCount() - 1) == view;
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on by ms in small steps, so that the app's Handlers and players run between them. */
    public static void advance(long ms) {
        // advance(250) runs steps of 100, 100 and 50 ms.
        for (long done = 0; done < ms; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
        }
    }
}
