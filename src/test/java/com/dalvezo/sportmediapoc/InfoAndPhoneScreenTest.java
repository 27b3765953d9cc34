/*
 * Starts MainActivity under Robolectric and checks how the replay and info panels, event clips,
 * the info pager, the lower-screen buttons, the bird view and orientation changes set views and
 * players. Each test calls start itself instead of using a Before method, and tearDown always
 * destroys the activity afterwards. Texts are read through Screen, and sizes are read from layout
 * params. rotate changes the resource qualifiers and hands the new configuration to the activity
 * controller. Two tests run with tablet qualifiers to compare the pager and the video height with
 * the phone layout.
 */
package com.dalvezo.sportmediapoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer.EnumMediaState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** Info pages and event clips, phone screens and orientation changes. */
@RunWith(RobolectricTestRunner.class)
public class InfoAndPhoneScreenTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() throws Exception {
        controller = AppHost.startApp();
        activity = controller.get();
        // The tests below begin one second into playback.
        AppHost.advance(1000);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void click(int id) {
        AppHost.click(activity.findViewById(id));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String label() {
        // Reads the camera name shown over the video, searching from the content root.
        return Screen.text(activity.findViewById(android.R.id.content), R.id.tvCameraLogo);
    }

    @Test
    public void infoPageButtonsSwitchBetweenReplayAndInfoPanels() throws Exception {
        start();
        // On the phone layout the replay and info panels share one place: showing one sets the
        // other to GONE.
        click(R.id.btnReplay1);
        assertEquals(View.VISIBLE, visibility(R.id.rlPhoneReplay));
        assertEquals(View.GONE, visibility(R.id.rlPhoneInfo));
        click(R.id.btnInfo2);
        assertEquals(View.VISIBLE, visibility(R.id.rlPhoneInfo));
        assertEquals(View.GONE, visibility(R.id.rlPhoneReplay));
    }

    @Test
    public void replayThumbnailPlaysItsEventClipAndTheSmallViewGoesBackLive() throws Exception {
        start();
        click(R.id.btnReplay1);
        click(R.id.btnReplayImg1);
        // The 4.3 s wait covers loading the clip and about three to four seconds of its play,
        // which the duration pattern 00:00:03 or 00:00:04 allows for.
        AppHost.advance(4300);

        List<CustomMediaPlayer> players = MainActivityTest.players(activity);
        assertTrue(players.get(0).getDataSource().endsWith("4DLive/event/7.mp4"));
        assertTrue(players.get(2).getDataSource().endsWith("4DLive/event/7.mp4"));
        // Only player 1 keeps the live file, so it goes on playing live while the other two play
        // the clip.
        assertTrue(players.get(1).getDataSource().endsWith("4DLive/live/HD.mp4"));
        for (CustomMediaPlayer player : players) assertEquals(EnumMediaState.Started, player.getState());
        assertEquals("Pitcher", label());
        assertTrue(Screen.text(activity.findViewById(android.R.id.content), R.id.tvDuration).matches("00:00:0[34]"));

        // On a clip the Pitcher camera spans tracks 0 to 50 from track 0: 300 of 1536 px step 9 tracks,
        // and the same drag back returns to its first track.
        click(R.id.btn_textureview1);
        CustomMediaPlayer main = activity.getMainMediaPlayer();
        // On a clip the Pitcher camera starts at track 0, whereas during live play it starts at
        // track 2, as MainScreenTest shows.
        assertEquals(0, main.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO));
        View view = activity.findViewById(R.id.id_textureview);
        AppHost.drag(view, 100, 300, 400, 300);
        assertEquals(9, main.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO));
        AppHost.drag(view, 400, 300, 100, 300);
        assertEquals(0, main.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO));

        // The LIVE button, pressed while the live file is still loading, waits for it.
        click(R.id.id_textureview_small);
        click(R.id.ivLive);
        // The wait gives the live file time to load; the main player then plays it under the
        // Broadcast camera.
        AppHost.advance(1000);
        assertTrue(activity.getMainMediaPlayer().getDataSource().endsWith("4DLive/live/HD.mp4"));
        assertEquals(EnumMediaState.Started, activity.getMainMediaPlayer().getState());
        assertEquals("Broadcast", label());
    }

    @Test
    public void phoneInfoPagerHasOnePage() throws Exception {
        start();
        // A phone-sized screen gets one page in the info pager; the tablet test below expects two.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.vpInfo)).getChildCount());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletInfoPagerHasTwoPagesWhoseDotsFollowTheSwipe() throws Exception {
        start();
        ViewGroup pager = activity.findViewById(R.id.vpInfo);
        assertEquals(2, pager.getChildCount());
        assertEquals(View.VISIBLE, pager.getChildAt(0).getVisibility());

        // A swipe from x 600 to x 100 moves to the second page, and the reverse swipe below
        // returns to the first.
        AppHost.touch(pager, MotionEvent.ACTION_DOWN, 600, 20);
        AppHost.touch(pager, MotionEvent.ACTION_UP, 100, 20);
        assertEquals(View.VISIBLE, pager.getChildAt(1).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
        // The selected dot follows the visible page: dot 2 gets pager_circle_select and dot 1 the
        // plain pager_circle.
        assertEquals(R.drawable.pager_circle_select, Screen.backgroundRes(activity.findViewById(R.id.vPagerCircle2)));
        assertEquals(R.drawable.pager_circle, Screen.backgroundRes(activity.findViewById(R.id.vPagerCircle1)));

        AppHost.touch(pager, MotionEvent.ACTION_DOWN, 100, 20);
        AppHost.touch(pager, MotionEvent.ACTION_UP, 600, 20);
        assertEquals(View.VISIBLE, pager.getChildAt(0).getVisibility());
        assertEquals(R.drawable.pager_circle_select, Screen.backgroundRes(activity.findViewById(R.id.vPagerCircle1)));
    }

    @Test
    public void phoneMoreInfoAndCamerasButtonsSwitchTheLowerScreen() throws Exception {
        start();
        View scroll = activity.findViewById(R.id.nested_scroll);
        // More information hides the bird view, offers the cameras button and turns nested
        // scrolling on; the cameras button reverses all three.
        click(R.id.btnMoreInformation);
        assertEquals(View.GONE, visibility(R.id.rlBirdView));
        assertEquals(View.VISIBLE, visibility(R.id.btn_cameras));
        assertTrue(scroll.isNestedScrollingEnabled());

        click(R.id.btn_cameras);
        assertEquals(View.VISIBLE, visibility(R.id.rlBirdView));
        assertEquals(View.GONE, visibility(R.id.btn_cameras));
        assertEquals(View.VISIBLE, visibility(R.id.btnMoreInformation));
        assertTrue(!scroll.isNestedScrollingEnabled());
    }

    @Test
    public void birdViewHidesAfterFiveSecondsAndItsButtonShowsItAgain() throws Exception {
        start();
        click(R.id.btn_textureview1);
        // The bird view hides five seconds after the camera button: it is still shown at 4.9 s and
        // gone at 5.1 s.
        AppHost.advance(4900);
        assertEquals(View.VISIBLE, visibility(R.id.rlBirdView));
        AppHost.advance(200);
        assertEquals(View.GONE, visibility(R.id.rlBirdView));
        assertEquals(View.VISIBLE, visibility(R.id.btnBirdView));

        click(R.id.btnBirdView);
        assertEquals(View.VISIBLE, visibility(R.id.rlBirdView));
        assertEquals(View.GONE, visibility(R.id.btnBirdView));
    }

    private void rotate(String orientation) {
        // A leading + adds the orientation to the current qualifiers instead of replacing them, so
        // the screen size set by Config stays.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // 200 ms lets the activity apply its layout changes before the sizes are read.
        AppHost.advance(200);
    }

    private int textureHeight() {
        // Reads the height the activity assigned to the video area's layout params, not a measured
        // height.
        return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.rlTexture).getLayoutParams()).height;
    }

    @Test
    public void phoneLandscapeHidesTheTopBarAndOpensTheInfoView() throws Exception {
        start();
        rotate("land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
        assertEquals(View.GONE, visibility(R.id.rlTop));
        assertEquals(View.VISIBLE, visibility(R.id.btn_cameras));
        // In phone landscape the video area is 1210 px tall and the main area 2152 px wide;
        // portrait restores 864 and 1536.
        assertEquals(1210, textureHeight());
        assertEquals(2152, activity.findViewById(R.id.rlMainArea).getLayoutParams().width);

        rotate("port");
        assertEquals(View.VISIBLE, visibility(R.id.rlTop));
        assertEquals(864, textureHeight());
        assertEquals(1536, activity.findViewById(R.id.rlMainArea).getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void tabletOrientationSetsItsTextureHeight() throws Exception {
        start();
        // The tablet uses 900 px in portrait and the same 1210 px as the phone in landscape.
        assertEquals(900, textureHeight());
        rotate("land");
        assertEquals(1210, textureHeight());
        assertEquals(View.GONE, visibility(R.id.rlTop));
        rotate("port");
        assertEquals(900, textureHeight());
    }
}
