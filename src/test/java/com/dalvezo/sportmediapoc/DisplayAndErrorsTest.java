/*
 * Drives MainActivity under Robolectric through a second display, a screen-off broadcast, and
 * player error and info callbacks, then checks which players exist and their state, file and
 * position. Every test starts from the same setUp, which starts the app and runs two seconds of
 * play. Players are read from the activity's private fields by reflection: through external for
 * the second display and MainActivityTest.players for the phone's list. A test must take any
 * player it keeps before the event that replaces or clears it, because those fields are reassigned
 * or set to null.
 */
package com.dalvezo.sportmediapoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer.EnumMediaState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The second display, screen off and player errors. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAndErrorsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = AppHost.startApp();
        activity = controller.get();
        AppHost.advance(2000);
    }

    @After
    public void tearDown() {
        // The check avoids a second destroy on an activity that an event in the test has already
        // destroyed.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    /**
     * Reads the private externalView field, which is null when no second display is shown; the
     * first test's closing assertion relies on that.
     */
    static ExternalView external(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "externalView");
    }

    @Test
    public void secondDisplayMirrorsTheMainScreenUntilItIsRemoved() throws Exception {
        int displayId = AppHost.addSecondDisplay();
        // The second display's own players need this time to reach Started before they are read.
        AppHost.advance(1000);
        ExternalView external = external(activity);
        assertTrue(external.isShowing());
        CustomMediaPlayer main = external.mainMediaPlayer;
        CustomMediaPlayer pip = external.pipPlayer;
        assertTrue(main.getDataSource().endsWith("4DLive/live/4K.mp4"));
        assertTrue(pip.getDataSource().endsWith("4DLive/live/4K.mp4"));
        assertEquals(EnumMediaState.Started, main.getState());
        assertEquals(EnumMediaState.Started, pip.getState());

        // Choosing a camera on the phone also selects that camera's first track, 2, on the second
        // display's main player and brings its inset view to the front.
        AppHost.click(activity.findViewById(R.id.btn_textureview1));
        assertEquals(2, main.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO));
        assertTrue(AppHost.inFront(external.pipView));

        AppHost.drag(activity.findViewById(R.id.id_textureview), 300, 200, 300, 700);
        // A seek drag on the phone's main view moves the second display's main player to the same
        // position as the phone's main player.
        assertEquals(activity.getMainMediaPlayer().getCurrentPosition(), main.getCurrentPosition());

        AppHost.click(activity.findViewById(R.id.btnPlay));
        assertEquals(EnumMediaState.Paused, main.getState());
        AppHost.click(activity.findViewById(R.id.btnPlay));
        assertEquals(EnumMediaState.Started, main.getState());

        AppHost.click(activity.findViewById(R.id.id_textureview_small));
        assertTrue(AppHost.inFront(external.mainView));

        // Once the display is gone, the presentation is dismissed, the field is cleared, and both
        // of its players end.
        ShadowDisplayManager.removeDisplay(displayId);
        AppHost.idle();
        assertFalse(external.isShowing());
        assertNull(external(activity));
        assertEquals(EnumMediaState.End, main.getState());
        assertEquals(EnumMediaState.End, pip.getState());
    }

    @Test
    public void screenOffReleasesAllPlayers() {
        // The list is taken before the broadcast because the field is null afterwards.
        List<CustomMediaPlayer> players = MainActivityTest.players(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idle();
        assertNull(MainActivityTest.players(activity));
        for (CustomMediaPlayer player : players) assertEquals(EnumMediaState.End, player.getState());
    }

    @Test
    public void playerErrorRestartsThatPlayerWhereTheLivePlayerStood() throws Exception {
        CustomMediaPlayer player = MainActivityTest.players(activity).get(2);
        AppHost.advance(20_000);
        Thread.sleep(300);
        AppHost.idle();
        // playBackPosition is the live position the activity sampled; the restarted player must
        // resume at or after it.
        int sampled = ReflectionHelpers.getField(activity, "playBackPosition");
        assertTrue(sampled > 20_000);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(player.isReady());
        // A second error while the first restart runs starts none of its own.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        AppHost.waitFor(() -> player.isReady() && player.getState() == EnumMediaState.Started);
        // The restart reuses the same object in slot 2 rather than creating a new one, and it
        // plays the HD live file.
        assertSame(player, MainActivityTest.players(activity).get(2));
        assertTrue(player.getCurrentPosition() >= sampled);
        assertTrue(player.getDataSource().endsWith("4DLive/live/HD.mp4"));
    }

    @Test
    public void info805PutsANewPlayerInThatSlot() throws Exception {
        CustomMediaPlayer old = activity.getMainMediaPlayer();
        // Unlike an error, this info code puts a new player object in slot 0 and ends the old one.
        shadowOf(old).invokeInfoListener(805, 0);

        CustomMediaPlayer fresh = MainActivityTest.players(activity).get(0);
        assertNotSame(old, fresh);
        assertSame(fresh, activity.getMainMediaPlayer());
        assertEquals(EnumMediaState.End, old.getState());
        AppHost.waitFor(() -> fresh.getState() == EnumMediaState.Started);
        // The new player keeps the slot's tag, 0, and the activity's main player reference points
        // at it.
        assertEquals(0, fresh.getTag());
        assertTrue(fresh.getDataSource().endsWith("4DLive/live/HD.mp4"));
    }

    @Test
    public void info805OnTheSecondDisplayReplacesItsPlayer() throws Exception {
        AppHost.addSecondDisplay();
        AppHost.advance(1000);
        ExternalView external = external(activity);
        CustomMediaPlayer old = external.pipPlayer;
        shadowOf(old).invokeInfoListener(805, 0);
        CustomMediaPlayer fresh = external.pipPlayer;
        assertNotSame(old, fresh);
        AppHost.waitFor(() -> fresh.getState() == EnumMediaState.Started);
        // The replacement inset player on the second display carries tag 11.
        assertEquals(11, fresh.getTag());
    }
}
