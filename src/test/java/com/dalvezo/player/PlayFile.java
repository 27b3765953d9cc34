/*
 * Plays a four-channel, 90-frame file through VideoViewManager as a caller would and prints the
 * callbacks it receives. The view is laid out at 1280x720 and given its surface, and the file
 * plays for about a second. It is then paused, stepped to frame 10 and channel 2, and resumed
 * until playDone sets the shared flag. Finally the decoder's count and the channel of its last
 * frame are printed.
 */
package com.dalvezo.player;

import android.app.Activity;
import android.os.Environment;
import android.widget.FrameLayout;

import com.dalvezo.player.view.VideoViewCallback;
import com.dalvezo.player.view.VideoViewManager;
import com.dalvezo.sportmediapoc.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The player library's example: plays a four-channel file of 3 s the way a caller would, steps
 * frames and channels while paused, and prints the callbacks that it receives:
 * mvn -B test -Dtest=PlayFile
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFile {
    @Test
    public void run() throws Exception {
        String path = new File(Environment.getExternalStorageDirectory(), "multi.mp4").getPath();
        // At 30 fps, 90 frames make 90 * 1000 / 30 = 3000 ms, which getTotalPlayTime prints.
        LibraryHost.Decoded decoded = LibraryHost.addFile(path, 4, 90);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This is a one-element array because the anonymous callback can only capture effectively
        // final locals. playDone writes it and waitFor polls it.
        final boolean[] done = {false};

        VideoViewManager manager = new VideoViewManager(activity);
        manager.createVideoView(path, new VideoViewCallback() {
            @Override public void getSize(int width, int height) { System.out.println("size " + width + "x" + height); }
            @Override public void getTotalPlayTime(long playTime) { System.out.println("total play time " + playTime + " ms"); }
            @Override public void getChannelCount(int count) { System.out.println("channels " + count); }
            @Override public void getCurrentChannelPos(int track) { System.out.println("channel " + track); }
            @Override public void playDone() { System.out.println("play done"); done[0] = true; }
            @Override public void getCurrentPlayTime(long time, int frame) {
                // Only every tenth frame is printed, so 90 frames give at most nine lines.
                if (frame % 10 == 0) System.out.println("play time " + time / 1000 + " ms, frame " + frame);
            }
        });
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(manager.getVideoView(), new FrameLayout.LayoutParams(1280, 720));
        // The main looper first runs what creation and layout posted, and only then does the view
        // get its surface. The tests show that controls sent before the surface do nothing.
        AppHost.idle();
        AppHost.giveSurfaces(manager.getVideoView());

        // This lets about a third of the 3 s file play on the player's threads before pausing.
        Thread.sleep(1000);
        manager.pause();
        System.out.println("paused; step to frame 10, then to channel 2");
        // Each change is opened by its Start call before the value is sent, the same pairing the
        // tests use.
        manager.changeTimeStart(0);
        manager.changeTime(10);
        manager.changeChannelStart(0);
        manager.changeChannel(2);
        manager.play();
        LibraryHost.waitFor(() -> done[0]);
        System.out.println("frames decoded " + decoded.frames.get() + ", last on channel " + decoded.track.get());
        manager.releaseVideoView();
    }
}
