/*
 * Holds at most one LocalVideoView for an activity and forwards playback, seek, zoom and
 * sensitivity calls to it. Most forwarding methods skip the call while no view exists.
 * createVideoView always releases the previous view first, so the old decoder thread and saved
 * surface are let go before a new view is built. setRotationXYCorretion clears the pan offset and
 * writes the scale back.
 */
package com.dalvezo.player.view;

import android.app.Activity;
import android.util.Log;

import com.dalvezo.player.view.local.LocalVideoView;

public class VideoViewManager
{
    private final String TAG = this.getClass().getSimpleName();

    private Activity activity;

    private LocalVideoView localVideoView;

    public VideoViewManager(Activity activity)
    {
        this.activity = activity;
    }

    public void createVideoView(String filePath, VideoViewCallback callback) {
        // Releasing first means the old view's FrameSelector is told to stop before the new view
        // can create its own selector on a fresh surface.
        releaseVideoView();
        localVideoView = new LocalVideoView(activity, filePath, callback);
    }

    public VideoView getVideoView()
    {
        // Null before the first createVideoView and after releaseVideoView.
        return localVideoView;
    }

    public void releaseVideoView() {
        if (localVideoView != null) {
            localVideoView.releaseSurface();
            localVideoView = null;

            Log.d(TAG, "localVideoView release");
        }
    }

    public void recreateVideoView()
    {
        getVideoView().recreate();
    }

    public void changeTime(int progress) {
        if (getVideoView() != null) {
            getVideoView().changeTime(progress);
        }
    }

    public void changeChannel(int progress) {
        if (getVideoView() != null) {
            getVideoView().changeChannel(progress);
        }
    }

    public void changeTimeStart(int progress) {
        if (getVideoView() != null) {
            getVideoView().changeTimeStart(progress);
        }
    }

    public void changeTimeFinish() {
        if (getVideoView() != null) {
            getVideoView().changeTimeFinish();
        }
    }

    public void changeChannelStart(int progress) {
        if (getVideoView() != null) {
            getVideoView().changeChannelStart(progress);
        }
    }

    public void setZoomMax(float value) {
        if (getVideoView() != null) {
            getVideoView().setZoomMax(value);
        }
    }

    public void setZoomMin(float value) {
        if (getVideoView() != null) {
            getVideoView().setZoomMin(value);
        }
    }

    public void setSensitivity() {
        if (getVideoView() != null) {
            getVideoView().setSensitivity();
        }
    }

    public void setKeepZoom(boolean value) {
        if (getVideoView() != null) {
            getVideoView().setKeepZoom(value);
        }
    }

    /**
     * Puts the view back to scale 1 with no translation.
     */
    public void initScale() {
        getVideoView().setScaleFactor(1f);
        getVideoView().setTranslationX(0);
        getVideoView().setTranslationY(0);
    }

    public void play() {
        if (getVideoView() != null) {
            getVideoView().play();
        }
    }

    public void pause() {
        if (getVideoView() != null) {
            getVideoView().pause();
        }
    }

    public void startPacketReceiver() {

    }

    public void stopPacketReceiver() {

    }

    public void setTfVideoInfo(int width, int height, byte[] csd) {

    }

    public long getTotalPlayTime() {
        return getVideoView().getTotalPlayTime();
    }

    public void setRotationXYCorretion() {
        if(getVideoView() == null)
            return;

        // The scale is read before initScale sets it to 1 and is written back afterwards, so only
        // the translation ends up reset.
        float scale = getVideoView().getScaleFactor();
        initScale();
        getVideoView().setScaleFactor(scale);
    }
}
