/*
 * Listener base class with empty methods for playback events: total and current play time, channel
 * position and count, playback end, and view size. Callers override only the events they need.
 */
package com.dalvezo.player.view;

public class VideoViewCallback
{
    public interface callback {

    }

    public void getTotalPlayTime(long playTime)
    {
    }

    public void getCurrentPlayTime(long currentPlayTime, int currentTrackIdx)
    {

    }

    public void getCurrentChannelPos(int track)
    {

    }

    public void changeChannel()
    {

    }

    public void playDone()
    {

    }

    public void getSize(int width, int height)
    {

    }

    public void getChannelCount(int count)
    {

    }

}
