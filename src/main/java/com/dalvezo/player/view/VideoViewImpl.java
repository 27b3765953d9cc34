/*
 * Playback contract that VideoViewManager drives through VideoView: time and channel seeking in
 * start, step and finish phases, play, pause, rotation correction and total play time.
 */
package com.dalvezo.player.view;

public interface VideoViewImpl {
    void setRotationXYCorretion(float rotation, float payCutomOffset, boolean isKeepZoom);

    void changeTime(int progress);

    void changeChannel(int progress);

    void changeTimeStart(int progress);

    void changeTimeFinish();

    void changeChannelStart(int progress);

    void play();

    void pause();

    long getTotalPlayTime();

}
