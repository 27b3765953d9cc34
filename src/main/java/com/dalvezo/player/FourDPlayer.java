/*
 * Declares a player interface shaped like android.media.MediaPlayer: choosing a data source,
 * preparing, starting, pausing, stopping, seeking, releasing and resetting, plus track selection
 * and listener registration. Beyond MediaPlayer it exposes the player's state as an EnumMediaState
 * that callers can also set, a ready flag and an integer tag. Its state type comes from a class in
 * another package, not from this package's CustomMediaPlayer.
 */
package com.dalvezo.player;

import android.media.MediaPlayer;
import android.view.Surface;

import com.dalvezo.sportmediapoc.video.CustomMediaPlayer.EnumMediaState;

import java.io.IOException;

public interface FourDPlayer {

    public abstract int getTrack();

    public abstract boolean isReady();

    public abstract int getTag();

    public abstract void setTag(int tag);

    public abstract EnumMediaState getState();

    public abstract MediaPlayer.TrackInfo[] getTrackInfo();

    public abstract Surface getSurface();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    /**
     * Declares the same exceptions as MediaPlayer.setDataSource, so callers must handle the
     * checked IOException.
     */
    public abstract void setDataSource(String dataSource)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    public abstract String getDataSource();

    public abstract void prepareAsync();

    public abstract void prepare();

    public abstract void release();

    public abstract void reset();

    public abstract void seekTo(int position);

    public abstract boolean isPlaying();

    public abstract void setLooping(boolean looping);

    public abstract void stop();

    public abstract void pause();

    public abstract void start();

    public abstract void selectTrack(int track);

    public abstract void setState(EnumMediaState state);

    public abstract int getSelectedTrack(int trackType);

    public abstract void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

    public abstract void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener);

    public abstract void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListner);

    public abstract void setReady(boolean ready);

    public abstract void setSurface(Surface surface);
}
