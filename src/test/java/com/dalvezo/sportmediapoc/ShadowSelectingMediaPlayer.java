package com.dalvezo.sportmediapoc;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stands in for the device's media player: Robolectric's ShadowMediaPlayer, which also remembers
 * the track that selectTrack chose and answers it from getSelectedTrack, as a device does.
 * Registered for the launcher and the tests in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowSelectingMediaPlayer extends ShadowMediaPlayer {
    /**
     * Stays -1 until selectTrack runs, so getSelectedTrack reports no track before any selection.
     */
    private int selectedTrack = -1;

    @Implementation
    protected void selectTrack(int index) {
        selectedTrack = index;
    }

    @Implementation
    protected int getSelectedTrack(int trackType) {
        return selectedTrack;
    }
}
