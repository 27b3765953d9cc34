/*
 * Exercises the main video view's controls under Robolectric: camera buttons, taps, one-finger
 * drags that seek or step tracks, two-finger pinches that zoom, one-finger pans, seek bar releases
 * and event markers. Each test starts two seconds into live play, with main holding the large
 * texture view. Gestures go through AppHost or are built here as MotionEvents and dispatched to
 * the view. Assertions read the selected video track, the main player's position and state, the
 * view's scale and transform, and which view is in front.
 */
package com.dalvezo.sportmediapoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer.EnumMediaState;
import com.dalvezo.sportmediapoc.video.CustomTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Cameras, gestures and events on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CustomTextureView main;

    @Before
    public void setUp() throws Exception {
        controller = AppHost.startApp();
        activity = controller.get();
        main = activity.findViewById(R.id.id_textureview);
        AppHost.advance(2000);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String label() {
        return Screen.text(activity.findViewById(android.R.id.content), R.id.tvCameraLogo);
    }

    private int selectedTrack() {
        // Reads the video track the main player has selected; each camera covers a range of
        // tracks.
        return activity.getMainMediaPlayer().getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
    }

    private boolean smallViewInFront() {
        return AppHost.inFront(activity.findViewById(R.id.id_textureview_small));
    }

    private boolean mainViewInFront() {
        return AppHost.inFront(main);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        AppHost.drag(main, fromX, fromY, toX, toY);
    }

    @Test
    public void cameraButtonsSwitchTrackLabelAndFrontView() {
        int[] buttons = {R.id.btn_textureview8, R.id.btn_textureview9, R.id.btn_textureview1, R.id.btn_textureview2,
                R.id.btn_textureview3, R.id.btn_textureview4, R.id.btn_textureview5};
        String[] labels = {"Second - Third", "First - Second", "Pitcher", "Hitter", "First base", "Second base", "Third base"};
        for (int i = 0; i < buttons.length; i++) {
            AppHost.click(activity.findViewById(buttons[i]));
            assertEquals(labels[i], label());
            // Camera button i selects the first track of track-list entry i + 3 and sends the
            // small view to the front.
            assertEquals(activity.getTrackList().get(i + 3)[0], selectedTrack());
            assertTrue(smallViewInFront());
        }

        // Tapping the small view returns to the Broadcast camera on track 0, with the main view in
        // front.
        AppHost.click(activity.findViewById(R.id.id_textureview_small));
        assertEquals("Broadcast", label());
        assertEquals(0, selectedTrack());
        assertTrue(mainViewInFront());
    }

    @Test
    public void tapTogglesTheMediaController() {
        View progress = activity.findViewById(R.id.rlProgress);
        View title = activity.findViewById(R.id.rlCameraTitle);
        assertEquals(View.GONE, progress.getVisibility());

        // A plain tap, with no MOVE, as a device often sends it; then a tap that moved a little.
        AppHost.touch(main, MotionEvent.ACTION_DOWN, 300, 300);
        AppHost.touch(main, MotionEvent.ACTION_UP, 300, 300);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, title.getVisibility());

        // A tap that moves 3 by 2 px still counts as a tap, so it hides the controls again.
        drag(300, 300, 303, 302);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void verticalDragSeeksByItsLengthWithinTheFile() {
        CustomMediaPlayer player = activity.getMainMediaPlayer();
        int before = player.getCurrentPosition();

        drag(300, 200, 300, 700);
        // A 500 px drag down moves the position 500 ms forward, one millisecond per pixel.
        assertEquals(before + 500, player.getCurrentPosition());

        // Drags back up seek back, until one would pass the start of the file: that one is dropped.
        int position = before + 500;
        // Each 800 px drag up seeks 800 ms back. For example, from 2500 the position goes to 1700,
        // 900 and then 100, and the final 850 ms seek from 100 would fall below zero.
        while (position > 850) {
            drag(300, 850, 300, 50);
            position -= 800;
            assertEquals(position, player.getCurrentPosition());
        }
        drag(300, 850, 300, 0);
        assertEquals(position, player.getCurrentPosition());
    }

    @Test
    public void horizontalDragStepsTracksWithinTheCameraRange() {
        AppHost.click(activity.findViewById(R.id.btn_textureview1));
        // During live play the Pitcher camera starts at track 2.
        assertEquals(2, selectedTrack());

        // 300 of 1536 px over the 46 tracks 2 to 47 steps 8 tracks, twice from where the first ended.
        drag(100, 300, 400, 300);
        assertEquals(10, selectedTrack());
        drag(100, 300, 400, 300);
        assertEquals(18, selectedTrack());

        // A step below track 2 is dropped.
        drag(1400, 300, 100, 300);
        // The 1300 px drag left would step about 1300 * 46 / 1536 ≈ 38 tracks back, from 18 to
        // below 2, so the track stays at 18.
        assertEquals(18, selectedTrack());
    }

    /**
     * Builds one two-finger event centred on x 700 and y 400; both fingers share downTime so they
     * belong to one gesture, and action may carry a pointer index.
     */
    private static MotionEvent twoFingers(long downTime, int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits spread px left of 700 and finger 1 spread px right of it: a spread of
            // 300 puts them at 400 and 1000, 600 px apart.
            coords[i].x = 700 + (i == 0 ? -spread : spread);
            coords[i].y = 400;
        }
        // Pointer count 2, no meta or button state, precision 1, and device, edge flags, source
        // and flags all 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void pinch(float fromSpread, float toSpread) {
        long down = SystemClock.uptimeMillis();
        // Pointer index 1 shifted into the action makes this the second finger's down, and the up
        // below its lift.
        main.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fromSpread));
        // Ten moves step the spread evenly from fromSpread to toSpread, 10 ms apart on the clock.
        for (int step = 1; step <= 10; step++) {
            SystemClock.sleep(10);
            main.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, fromSpread + (toSpread - fromSpread) * step / 10));
        }
        main.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), toSpread));
        AppHost.idle();
    }

    @Test
    public void pinchZoomsWithinOneToFourAndOneFingerPansInsideTheView() {
        pinch(300, 450);
        float zoomed = main.getScaleFactor();
        // A spread of 300 to 450 means finger distances of 600 to 900, a ratio of 1.5, which must
        // land above 1.2.
        assertTrue(zoomed > 1.2f && zoomed < 4f);

        for (int i = 0; i < 3; i++) pinch(200, 650);
        // Three pinches from 400 to 1300 px, each a ratio of 3.25, would pass 4, so the scale is
        // held at exactly 4.
        assertEquals(4f, main.getScaleFactor(), 0f);

        // Panning far right and down is held at the view's top-left edge.
        for (int i = 0; i < 6; i++) drag(100, 100, 1400, 800);
        float[] values = new float[9];
        main.getTransform(new Matrix()).getValues(values);
        assertEquals(0f, values[Matrix.MTRANS_X], 0f);
        assertEquals(0f, values[Matrix.MTRANS_Y], 0f);

        // Panning far left and up is held at its bottom-right edge.
        for (int i = 0; i < 6; i++) drag(1400, 800, 100, 10);
        main.getTransform(new Matrix()).getValues(values);
        // At scale 4 the translation is held between size * (1 - 4) and 0 on each axis: a 1000 px
        // wide view can shift left by at most 3000 px.
        assertEquals(main.getWidth() * (1 - 4f), values[Matrix.MTRANS_X], 0.5f);
        assertEquals(main.getHeight() * (1 - 4f), values[Matrix.MTRANS_Y], 0.5f);

        for (int i = 0; i < 3; i++) pinch(650, 200);
        // Three reverse pinches bring the scale back to exactly 1, its lower bound.
        assertEquals(1f, main.getScaleFactor(), 0f);
    }

    private void releaseSeekBarAt(int progress) {
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        seekBar.setProgress(progress);
        // setProgress alone does not run the release callback, so the listener is read from the
        // SeekBar's private field and called directly.
        SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(seekBar, "mOnSeekBarChangeListener");
        listener.onStopTrackingTouch(seekBar);
        AppHost.idle();
    }

    @Test
    public void eventMarkersEnterTheirEventOnceTheLivePositionHasPassedIt() {
        CustomMediaPlayer player = activity.getMainMediaPlayer();
        releaseSeekBarAt(22);
        // Early in live play the live position has not yet reached the event, so neither the seek
        // nor the marker enters it; play stays live with the main view in front.
        AppHost.touch(activity.findViewById(R.id.rlMarkerThum1), MotionEvent.ACTION_DOWN, 5, 5);
        AppHost.advance(12_000);
        assertEquals(EnumMediaState.Started, player.getState());
        assertTrue(mainViewInFront());

        AppHost.advance(50_000);
        // About 64 s into live play (2 + 12 + 50), releasing the bar at 21 enters the event, which
        // starts at 62 000 ms.
        releaseSeekBarAt(21);
        assertTrue(smallViewInFront());
        assertEquals(62_000, player.getCurrentPosition());

        // The event plays to its end and pauses there; play replays it from its start on all but the live player.
        AppHost.advance(10_000);
        assertEquals(EnumMediaState.Started, player.getState());
        AppHost.advance(2_000);
        // The event lasts between 10 and 12 s: the player is still playing 10 s in and is paused
        // at the event's end 2 s later.
        assertEquals(EnumMediaState.Paused, player.getState());
        AppHost.click(activity.findViewById(R.id.btnPlay));
        assertEquals(EnumMediaState.Started, player.getState());
        assertEquals(62_000, player.getCurrentPosition());
        assertEquals(62_000, MainActivityTest.players(activity).get(2).getCurrentPosition());
        // Player 1 is the live player; it kept running and is past 62 000 + 12 000 ms.
        assertTrue(MainActivityTest.players(activity).get(1).getCurrentPosition() > 74_000);

        // LIVE goes back to the live position.
        AppHost.click(activity.findViewById(R.id.ivLive));
        assertEquals(EnumMediaState.Started, player.getState());
        // LIVE seeks the main player to the live player's position, and it keeps playing past the
        // event's old end.
        assertEquals(MainActivityTest.players(activity).get(1).getCurrentPosition(), player.getCurrentPosition());
        AppHost.advance(12_000);
        assertEquals(EnumMediaState.Started, player.getState());
    }

    @Test
    public void markerThumbnailEntersTheLastEvent() {
        CustomMediaPlayer player = activity.getMainMediaPlayer();
        // With setUp's 2 s, this puts live play at 243 s, past the event at 242 000 ms.
        AppHost.advance(241_000);
        AppHost.touch(activity.findViewById(R.id.rlMarkerThum3), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(242_000, player.getCurrentPosition());
        AppHost.advance(12_000);
        // After 12 s the event has ended and paused; play then restarts it at 242 000 ms.
        assertEquals(EnumMediaState.Paused, player.getState());
        AppHost.click(activity.findViewById(R.id.btnPlay));
        assertEquals(242_000, player.getCurrentPosition());
    }
}
