/*
 * Checks MainActivity's start-up and its live loop under Robolectric: the storage permission flow,
 * the missing-file toast, the once-a-second refresh of the score board, seek bar and info page,
 * and the play button. There is no Before method, because several tests install media and answer
 * the permission their own way before launching. For the same reason tearDown must cope with a
 * controller that was never set or an activity that is already destroyed. The players and imageOf
 * helpers are shared with the other test classes in this package.
 */
package com.dalvezo.sportmediapoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer.EnumMediaState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // controller stays null if a test fails before launching, and the activity may already be
        // destroyed.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    static List<CustomMediaPlayer> players(MainActivity activity) {
        // Reads the private player list, which is null until storage is granted and the players
        // are created, and again after screen off.
        return ReflectionHelpers.getField(activity, "mediaPlayerList");
    }

    static int imageOf(ImageView view) {
        // Gives the drawable resource the image was created from, for comparison with R.drawable
        // ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsWithItsViewsBoundAndTheLateInningsBlank() throws Exception {
        AppHost.installMedia(true);
        AppHost.grantStorage();
        controller = AppHost.launch();
        MainActivity activity = controller.get();

        assertNotNull(activity.findViewById(R.id.tvCameraLogo));
        assertNotNull(activity.findViewById(R.id.seekBar));
        assertNotNull(activity.findViewById(R.id.vpInfo));
        for (int id : new int[] {R.id.tvNYMScore5, R.id.tvNYMScore9, R.id.tvSFScore5, R.id.tvSFScore9}) {
            assertEquals("-", Screen.text(activity.findViewById(android.R.id.content), id));
        }
    }

    @Test
    public void asksForStorageAndStartsOnceGranted() throws Exception {
        AppHost.installMedia(true);
        controller = AppHost.launch();
        MainActivity activity = controller.get();
        // Without storage granted, no players exist yet.
        assertNull(players(activity));

        assertTrue(AppHost.answerPermission(activity, true));
        AppHost.advance(1000);

        // Granting leads to three players within a second, with the main one Started.
        assertEquals(3, players(activity).size());
        assertEquals(EnumMediaState.Started, activity.getMainMediaPlayer().getState());
    }

    @Test
    public void closesWhenStorageIsDenied() throws Exception {
        AppHost.installMedia(true);
        controller = AppHost.launch();

        assertTrue(AppHost.answerPermission(controller.get(), false));

        // A denial finishes the activity without creating any players.
        assertTrue(controller.get().isFinishing());
        assertNull(players(controller.get()));
    }

    @Test
    @Config(shadows = ShadowUnmountedCard.class)
    public void showsItsToastWithoutTheLiveFile() throws Exception {
        AppHost.installMedia(false);
        controller = AppHost.launch();
        AppHost.answerPermission(controller.get(), true);
        AppHost.advance(2000);

        // Without the live file the activity shows this toast and stays open.
        assertEquals("재생 파일이 존재하지 않습니다", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void livePlaybackFillsTheBoardAndInfoPageEachSecond() throws Exception {
        controller = AppHost.startApp();
        MainActivity activity = controller.get();
        AppHost.advance(40_000);

        List<CustomMediaPlayer> players = players(activity);
        for (CustomMediaPlayer player : players) {
            assertEquals(EnumMediaState.Started, player.getState());
            assertTrue(player.getDataSource().endsWith("4DLive/live/HD.mp4"));
        }
        // Player 2 carries tag 2, its index in the list.
        assertEquals(2, players.get(2).getTag());
        android.view.View root = activity.findViewById(android.R.id.content);
        assertEquals("Broadcast", Screen.text(root, R.id.tvCameraLogo));
        int second = players.get(1).getCurrentPosition() / 1000;
        // The seek bar shows the live second as a whole percent of 302 s: at second 40, 40 * 100 /
        // 302 = 13, and the duration text appends the same second to 03:10:, giving 03:10:40.
        assertEquals(second * 100 / 302, ((SeekBar) root.findViewById(R.id.seekBar)).getProgress());
        assertEquals("03:10:" + second, Screen.text(root, R.id.tvDuration));
        assertEquals("2", Screen.text(root, R.id.tvNYMScore3));
        assertEquals("P:00", Screen.text(root, R.id.tvInfoPitching));
        assertEquals("60 Hunter Strickland", Screen.text(root, R.id.tvInfoPersonName1));
        assertEquals("27 Matt Kemp", Screen.text(root, R.id.tvInfoPersonName2));

        // Calling draw with 240 updates the pitch count to P:82 at once, without four more minutes
        // of play.
        activity.signboard.draw(240);
        assertEquals("P:82", Screen.text(root, R.id.tvInfoPitching));
    }

    @Test
    public void aDragBeforeThePlayersArePreparedChangesNothing() throws Exception {
        controller = AppHost.startApp();
        MainActivity activity = controller.get();
        // The main player is still null right after start, so the drag has no player to seek.
        assertNull(activity.getMainMediaPlayer());

        AppHost.drag(activity.findViewById(R.id.id_textureview), 300, 200, 300, 700);
        AppHost.advance(1000);
        assertEquals(EnumMediaState.Started, activity.getMainMediaPlayer().getState());
        // A position under 1000 ms after one second of play shows the player began from the start,
        // untouched by the earlier drag.
        assertTrue(activity.getMainMediaPlayer().getCurrentPosition() < 1000);
    }

    @Test
    public void leavingTheAppEndsItsOneSecondRefresh() throws Exception {
        controller = AppHost.startApp();
        AppHost.advance(2000);
        controller.pause().stop().destroy();
        AppHost.advance(10_000);
        // Duration.ZERO means nothing is left queued on the main looper, so the repeating refresh
        // did not outlive destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void playButtonTogglesPlaybackAndItsImage() throws Exception {
        controller = AppHost.startApp();
        MainActivity activity = controller.get();
        AppHost.advance(2000);
        ImageView ivPlay = activity.findViewById(R.id.ivPlay);

        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(EnumMediaState.Paused, activity.getMainMediaPlayer().getState());
        // Pausing shows the play image, and playing again shows the pause image.
        assertEquals(R.drawable.p_play, imageOf(ivPlay));

        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals(EnumMediaState.Started, activity.getMainMediaPlayer().getState());
        assertEquals(R.drawable.p_pause, imageOf(ivPlay));
    }
}
