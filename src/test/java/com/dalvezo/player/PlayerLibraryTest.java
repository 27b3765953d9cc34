/*
 * Exercises the player library under Robolectric against files registered through LibraryHost,
 * whose samples carry their track in the first byte, so decoded.track shows which channel reached
 * the decoder. Most tests build a VideoViewManager through play(), and the callback records setup
 * events in order while keeping the latest frame and channel in volatile fields. Those fields are
 * written on the player's threads and read on the test thread. Other tests drive both FourDPlayer
 * implementations through their state rules, or use FrameSelector, DecoderTask and
 * PreferenceHelper directly. Because decoding runs on other threads, waits poll real time through
 * LibraryHost.waitFor.
 */
package com.dalvezo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;
import android.widget.FrameLayout;

import com.dalvezo.player.decode.DecoderTask;
import com.dalvezo.player.decode.FrameSelector;
import com.dalvezo.player.utils.PreferenceHelper;
import com.dalvezo.player.view.VideoViewCallback;
import com.dalvezo.player.view.VideoViewManager;
import com.dalvezo.sportmediapoc.AppHost;
import com.dalvezo.sportmediapoc.video.CustomMediaPlayer.EnumMediaState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class PlayerLibraryTest {
    /**
     * Every test registers this same path, so each addFile call replaces its track and frame
     * counts.
     */
    private final String path = new File(Environment.getExternalStorageDirectory(), "multi.mp4").getPath();
    /**
     * This is a CopyOnWriteArrayList so that callbacks on other threads can append while an
     * assertion reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile int frame = -1;
    private volatile int channel = -1;
    private volatile boolean done;
    /**
     * Only size, total time and channel count go into events, so one list check covers their order
     * and that each came once. Per-frame reports overwrite fields instead.
     */
    private final VideoViewCallback callback = new VideoViewCallback() {
        @Override public void getSize(int width, int height) { events.add("size " + width + "x" + height); }
        @Override public void getTotalPlayTime(long playTime) { events.add("total " + playTime); }
        @Override public void getChannelCount(int count) { events.add("channels " + count); }
        @Override public void getCurrentChannelPos(int track) { channel = track; }
        @Override public void getCurrentPlayTime(long time, int frameIdx) { frame = frameIdx; }
        @Override public void playDone() { done = true; }
    };
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Each test that registers a file sets this, so the lambdas given to waitFor read the counters
     * of that file's decoder.
     */
    private LibraryHost.Decoded decoded;

    /**
     * Registers a four-channel file, then builds the manager, lays its view out at 640x360, runs
     * the main looper and gives the view its surface. Without that last step the callback gets
     * nothing, as controlsSentBeforeTheSurfaceAreIgnored shows.
     */
    private VideoViewManager play(int frames) {
        decoded = LibraryHost.addFile(path, 4, frames);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoViewManager manager = new VideoViewManager(activity);
        manager.createVideoView(path, callback);
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(manager.getVideoView(), new FrameLayout.LayoutParams(640, 360));
        AppHost.idle();
        AppHost.giveSurfaces(manager.getVideoView());
        return manager;
    }

    @Test
    public void videoViewPlaysTheFileAndReportsItsProgress() throws Exception {
        VideoViewManager manager = play(30);
        LibraryHost.waitFor(() -> done);
        // At 30 fps, 30 frames make 30 * 1000 / 30 = 1000 ms. The size is the layout's 640x360,
        // not the track format's 1920x1080.
        assertEquals(List.of("size 640x360", "total 1000", "channels 4"), events);
        // Frames count from 0, so the last of 30 is 29.
        assertEquals(29, frame);
        assertTrue(decoded.frames.get() >= 10);
        // No start channel is stored, so playback stays on channel 0, as the first byte of each
        // decoded sample shows.
        assertEquals(0, decoded.track.get());
        manager.releaseVideoView();
    }

    @Test
    public void pausedViewStepsFramesAndChannelsWithinTheFile() throws Exception {
        // 300 frames make a 10 s file, long enough that it cannot end while the test steps through
        // it.
        VideoViewManager manager = play(300);
        LibraryHost.waitFor(() -> frame >= 5);
        assertEquals(10_000, manager.getTotalPlayTime());

        // Starting a time change holds playback. The frame is read after 50 ms so that any report
        // already in flight lands first, and it must not move during the next 100 ms.
        manager.changeTimeStart(0);
        Thread.sleep(50);
        int paused = frame;
        Thread.sleep(100);
        assertEquals(paused, frame);
        // Stepping is synchronous: the reported frame equals the target as soon as changeTime
        // returns, both forward by 4 and back by 1.
        manager.changeTime(paused + 4);
        assertEquals(paused + 4, frame);
        manager.changeTime(paused - 1);
        assertEquals(paused - 1, frame);

        // Channel changes use the same Start-then-value pair. The reported channel updates at
        // once, while the decoder's switch to track 2 has to be awaited.
        manager.changeChannelStart(0);
        manager.changeChannel(2);
        assertEquals(2, channel);
        LibraryHost.waitFor(() -> decoded.track.get() == 2);
        manager.changeChannelStart(0);
        // Channel 5 is past the last of four tracks (0 to 3), so it is held to 3.
        manager.changeChannel(5);
        assertEquals(3, channel);

        // Resuming from paused - 1, the frame has to pass paused + 5, which proves playback
        // advances again.
        manager.play();
        LibraryHost.waitFor(() -> frame > paused + 5);

        // recreate puts the saved surface back on a view that was given a new one.
        SurfaceTexture saved = manager.getVideoView().getSurfaceTexture();
        manager.getVideoView().setSurfaceTexture(new SurfaceTexture(0));
        manager.recreateVideoView();
        // recreateVideoView must restore the saved texture, not keep the one set just before.
        assertSame(saved, manager.getVideoView().getSurfaceTexture());

        // After release the view is gone and frame reports stop. The first 200 ms lets queued
        // reports settle, and during the second 200 ms none may arrive.
        manager.releaseVideoView();
        assertNull(manager.getVideoView());
        Thread.sleep(200);
        int released = frame;
        Thread.sleep(200);
        assertEquals(released, frame);
    }

    /** Takes a FourDPlayer of a 10 s file from Idle to Started; a call in the wrong state changes nothing. */
    private void startThroughItsStates(FourDPlayer player) throws Exception {
        // Duration stays 0 until Prepared, even once a source is set. A start in Idle is ignored,
        // and so is a second setDataSource, so the first path is kept.
        assertEquals(0, player.getDuration());
        player.start();
        assertEquals(EnumMediaState.Idle, player.getState());
        player.setDataSource(path);
        player.setDataSource("other.mp4");
        assertEquals(EnumMediaState.Initialized, player.getState());
        assertEquals(path, player.getDataSource());
        assertEquals(0, player.getDuration());
        player.setSurface(new Surface(new SurfaceTexture(0)));
        player.prepareAsync();
        assertEquals(EnumMediaState.Preparing, player.getState());
        player.start();
        assertEquals(EnumMediaState.Preparing, player.getState());
        // Runs what is due on the main looper after prepareAsync, before the state is moved by
        // hand.
        AppHost.idle();
        // The caller moves the player to Prepared, as FourDPlayerImpl's comments say.
        player.setState(EnumMediaState.Prepared);
        // The 10 s come from the media each caller registers: 300 frames for the library player,
        // or 10_000 ms of media info for the platform one.
        assertEquals(10_000, player.getDuration());
        player.start();
        assertEquals(EnumMediaState.Started, player.getState());
    }

    /** From Started: pause, start, stop and release; a reset after release is refused. */
    private static void pauseStopAndRelease(FourDPlayer player) {
        player.pause();
        assertEquals(EnumMediaState.Paused, player.getState());
        player.start();
        assertEquals(EnumMediaState.Started, player.getState());
        player.stop();
        assertEquals(EnumMediaState.Stopped, player.getState());
        player.release();
        assertEquals(EnumMediaState.End, player.getState());
        player.reset();
        assertEquals(EnumMediaState.End, player.getState());
    }

    @Test
    public void fourDPlayerFollowsItsStateRules() throws Exception {
        // 300 frames keep decoding running while the track is switched and the states are walked.
        decoded = LibraryHost.addFile(path, 4, 300);
        FourDPlayer player = new CustomMediaPlayer(context);
        // A pause before anything is prepared is ignored too.
        player.pause();
        startThroughItsStates(player);
        LibraryHost.waitFor(() -> decoded.frames.get() > 0);
        // The track is checked twice: the getter at once, and the decoder's samples from track 2
        // once its thread catches up.
        player.selectTrack(2);
        assertEquals(2, player.getTrack());
        LibraryHost.waitFor(() -> decoded.track.get() == 2);
        // The selector thread is fetched before release so that its end can be awaited afterwards.
        FrameSelector selector = ReflectionHelpers.getField(player, "frameSelector");
        pauseStopAndRelease(player);
        LibraryHost.waitFor(() -> !selector.isAlive());
    }

    @Test
    public void prepareReadiesTheDecodingAndPreparingAgainEndsTheOldOne() throws Exception {
        decoded = LibraryHost.addFile(path, 4, 300);
        FourDPlayer player = new CustomMediaPlayer(context);
        player.setDataSource(path);
        player.setSurface(new Surface(new SurfaceTexture(0)));
        // Unlike prepareAsync in startThroughItsStates, prepare lets start reach Started with no
        // looper step and no setState call.
        player.prepare();
        player.start();
        assertEquals(EnumMediaState.Started, player.getState());
        LibraryHost.waitFor(() -> decoded.frames.get() > 0);

        // After a reset and a new prepareAsync, the first preparation's selector thread must end
        // rather than keep running beside the new one.
        FrameSelector first = ReflectionHelpers.getField(player, "frameSelector");
        player.reset();
        player.setDataSource(path);
        player.prepareAsync();
        LibraryHost.waitFor(() -> !first.isAlive());
        player.release();
    }

    @Test
    public void platformFourDPlayerFollowsTheSameRules() throws Exception {
        // The platform player reads its 10_000 ms duration and a preparation delay of 0 from this
        // media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10_000, 0));
        com.dalvezo.sportmediapoc.test.CustomMediaPlayer player = new com.dalvezo.sportmediapoc.test.CustomMediaPlayer(context);
        // The device's player goes into its error state when called in a state that it rejects.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        String missing = new File(Environment.getExternalStorageDirectory(), "missing.mp4").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        // A source that throws leaves the player in Idle, so the state walk that follows still
        // starts from there.
        assertThrows(IOException.class, () -> player.setDataSource(missing));
        assertEquals(EnumMediaState.Idle, player.getState());

        startThroughItsStates(player);
        assertTrue(player.isPlaying());
        // Stopped while paused, it is stopped, and a start plays it again.
        player.pause();
        player.stop();
        assertEquals(EnumMediaState.Stopped, player.getState());
        player.start();
        assertTrue(player.isPlaying());
        pauseStopAndRelease(player);
    }

    @Test
    public void controlsSentBeforeTheSurfaceAreIgnored() {
        // This test skips play(), so the view never gets a surface. None of the controls below
        // produces a callback event, including channel 60, which is far past the four tracks.
        LibraryHost.addFile(path, 4, 30);
        VideoViewManager manager = new VideoViewManager(Robolectric.buildActivity(Activity.class).setup().get());
        manager.createVideoView(path, callback);
        manager.changeTimeStart(0);
        manager.changeTime(5);
        manager.changeChannelStart(0);
        manager.changeChannel(60);
        manager.pause();
        manager.play();
        assertEquals(List.of(), events);
        manager.releaseVideoView();
    }

    @Test
    public void aSelectorWhoseDecoderCannotStartEndsWithoutFailing() throws Exception {
        LibraryHost.addFile(path, 4, 30);
        // This decoder is registered after addFile's, so the selector's decoder throws when it is
        // configured.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalStateException("no decoder for this format");
            }
        }));
        FrameSelector selector = new FrameSelector(context, new Surface(new SurfaceTexture(0)), path, callback);
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        // The handler records anything thrown out of the thread. After waiting up to 5 s, an empty
        // list means nothing escaped in that time.
        selector.setUncaughtExceptionHandler((thread, e) -> failures.add(e));
        selector.start();
        selector.join(5000);
        assertEquals(List.of(), failures);
    }

    @Test
    public void aFrameTooLargeForTheDecoderIsDroppedAndLaterFramesStillDecode() throws Exception {
        decoded = LibraryHost.addFile(path, 4, 30);
        // The decoder is created after addFile, so it is the pass-through one with 64-byte buffers
        // that counts into decoded.
        MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), new Surface(new SurfaceTexture(0)), null, 0);
        codec.start();
        Queue<byte[]> queue = new LinkedBlockingQueue<>();
        DecoderTask task = new DecoderTask(codec, queue, callback);
        // At 100 bytes this frame exceeds the 64-byte input buffer, so it cannot be queued whole.
        queue.add(new byte[100]);
        task.start();
        // The large frame is fed again each 100 ms while nothing new arrives.
        Thread.sleep(1500);
        // The first byte, 2, becomes decoded.track only if this later frame still gets through
        // after the large one.
        queue.add(new byte[] {2, 0, 1});
        LibraryHost.waitFor(() -> decoded.track.get() == 2);
        task.stopDecoder();
    }

    @Test
    public void preferencesAreReadBackOrDefault() {
        // With nothing stored, the defaults are no replay, channel 0 and a zoom maximum of 300.
        assertEquals(PreferenceHelper.REPLAY_NONE, PreferenceHelper.getReplayOption(context));
        assertEquals(0, PreferenceHelper.getStartChannel(context));
        assertEquals(300, PreferenceHelper.getZoomMax(context));
        assertEquals("", PreferenceHelper.getVodServerAddress(context));
        // Each value set here must be read back unchanged by its getter.
        PreferenceHelper.setReplayOption(context, PreferenceHelper.AUTO_REPLAY);
        PreferenceHelper.setStartChannel(context, 3);
        PreferenceHelper.setZoomMax(context, 250);
        PreferenceHelper.setVodServerAddress(context, "localhost");
        PreferenceHelper.setUsingMobileData(context, true);
        assertEquals(PreferenceHelper.AUTO_REPLAY, PreferenceHelper.getReplayOption(context));
        assertEquals(3, PreferenceHelper.getStartChannel(context));
        assertEquals(250, PreferenceHelper.getZoomMax(context));
        assertEquals("localhost", PreferenceHelper.getVodServerAddress(context));
        assertTrue(PreferenceHelper.isUsingMobileData(context));
    }

    @Test
    public void frameSelectorStartsOnTheStoredChannelHeldToTheLastTrack() throws Exception {
        // Channel 9 is past the last of four tracks, so the selector starts on track 3, as the
        // first byte of its samples shows.
        PreferenceHelper.setStartChannel(context, 9);
        decoded = LibraryHost.addFile(path, 4, 300);
        FrameSelector selector = new FrameSelector(context, new Surface(new SurfaceTexture(0)), path, callback);
        selector.start();
        LibraryHost.waitFor(() -> decoded.frames.get() > 0);
        assertEquals(3, decoded.track.get());
        selector.setStopThread(true);
    }

    /**
     * Plays a 15-frame file (half a second) until playDone, then waits 300 ms more so that the end
     * handling has run before the caller starts counting.
     */
    private FrameSelector playToTheEnd() throws Exception {
        decoded = LibraryHost.addFile(path, 4, 15);
        FrameSelector selector = new FrameSelector(context, new Surface(new SurfaceTexture(0)), path, callback);
        selector.start();
        LibraryHost.waitFor(() -> done);
        Thread.sleep(300);
        return selector;
    }

    @Test
    public void withoutReplayTheEndPausesOnTheLastFrame() throws Exception {
        FrameSelector selector = playToTheEnd();
        // The decoder lives on and shows the last frame again.
        int frames = decoded.frames.get();
        Thread.sleep(300);
        assertTrue(decoded.frames.get() > frames);
        selector.setStopThread(true);
    }

    @Test
    public void withAReplayOptionTheEndStopsTheDecoder() throws Exception {
        // With AUTO_REPLAY, the count taken after the end must not grow over the next 300 ms,
        // unlike the case without replay, where the last frame keeps being decoded.
        PreferenceHelper.setReplayOption(context, PreferenceHelper.AUTO_REPLAY);
        playToTheEnd();
        int frames = decoded.frames.get();
        assertTrue(frames > 0);
        Thread.sleep(300);
        assertEquals(frames, decoded.frames.get());
    }
}
