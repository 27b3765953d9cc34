/*
 * Plays a local file onto a TextureView through a FrameSelector thread. The thread is created the
 * first time a surface becomes available and is stopped in releaseSurface. Slider input arrives as
 * absolute positions. changeTime and changeChannel turn the difference from the last position into
 * that many single-frame or single-track steps on the selector. changeTimeStart and
 * changeChannelStart reset the base position, and starting a time drag also pauses the thread.
 * Size and channel count go out through the callback given to the constructor.
 */
package com.dalvezo.player.view.local;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.dalvezo.player.decode.FrameSelector;
import com.dalvezo.player.view.VideoView;
import com.dalvezo.player.view.VideoViewCallback;

public class LocalVideoView extends VideoView implements TextureView.SurfaceTextureListener {

    private final String TAG = this.getClass().getSimpleName();

    private FrameSelector frameSelector;
    private Activity activity;
    private String filePath;
    private VideoViewCallback callback;

    /**
     * Frame index last reached by changeTime. It is re-read from the selector before each step.
     */
    private int currentTimePos = 0;
    /**
     * Channel position in sensitivity-divided units, counted from where the current drag started.
     * Only changeChannel and changeChannelStart change it.
     */
    private int currentChannelPos = 0;

    public LocalVideoView(Activity activity, String filePath, VideoViewCallback callback) {
        super(activity);
        this.activity = activity;
        this.filePath = filePath;
        this.callback = callback;
        this.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        Log.d(TAG, "onSurfaceTextureAvailable width : "  + width + ", height : " + height + ", timestamp : " + surface.getTimestamp());

        // When a surface becomes available again, the saved texture is put back on the view so the
        // existing selector keeps drawing to the Surface it was built with. The first time, the
        // new texture is remembered instead.
        if(savedSurfaceTexture != null) {
            setSurfaceTexture(savedSurfaceTexture);
        }
        else {
            savedSurfaceTexture = surface;
        }

        // Only the first availability builds and starts the selector; later ones reuse it.
        if(frameSelector == null) {
            callback.getSize(width, height);

            //--## FrameSelector start
            frameSelector = new FrameSelector(activity, new Surface(surface), filePath, callback);
            frameSelector.start();

            callback.getChannelCount(frameSelector.getChannelCount());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged width : "  + width + ", height : " + height + ", timestamp : " + surface.getTimestamp());
        callback.getSize(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        if(savedSurfaceTexture == null) {
            Log.d(TAG, "onSurfaceTextureDestroyed savedSurfaceTexture null");
        }
        // Returning false keeps the SurfaceTexture alive for reattachment while one is saved. Once
        // releaseSurface has cleared it, true lets TextureView release the texture.
        return savedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * 진행방향(time).
     */
    @Override
    public void changeTime(int progress)
    {
        Log.d(TAG, "videoView changeTime : " + progress);
        // Until the surface is available there is no decoder to step.
        if(frameSelector == null) return;

        // Syncs to the selector's real frame, since playback may have moved it since the last
        // call.
        currentTimePos = frameSelector.getCurFramePos();

        //--## 이전 TimePos와 현재 TimePos가 다를때만.. 동작
        if(currentTimePos != progress) {

            // Example: at frame 40 with progress 43 the difference is 3, giving three
            // plusTimeFrame calls; progress 38 gives two minusTimeFrame calls.
            int diffFramePos = progress - currentTimePos;
            if (diffFramePos > 0) {
                while (diffFramePos > 0) {
                    frameSelector.plusTimeFrame();
                    diffFramePos--;
                }
            } else if (diffFramePos < 0) {
                while (diffFramePos < 0) {
                    frameSelector.minusTimeFrame();
                    diffFramePos++;
                }
            }

            currentTimePos = progress;

            Log.d(TAG, "=== currentTimePos : " + currentTimePos);
        }
    }

    //--## 채널방향
    @Override
    public void changeChannel(int progress) {
        int setPosition;

        Log.d(TAG, "videoView changeChannel : " + progress);
        if(frameSelector == null) return;

        // Integer division: with a sensitivity of 10, progress 0 to 9 stays position 0 and
        // progress 25 becomes position 2, so there is one track step per 10 units.
        setPosition = progress / sensitivity;

        if (currentChannelPos != setPosition)
        {
            // Moving from position 0 to 2 calls plusTrackID twice. The selector is never asked
            // which track it is on, so steps are relative to the track at drag start.
            int diffChannelPos = setPosition - currentChannelPos;
            if (diffChannelPos > 0) {
                while (diffChannelPos > 0) {
                    frameSelector.plusTrackID();
                    diffChannelPos--;
                }
            }
            else if (diffChannelPos < 0)
            {
                while (diffChannelPos < 0) {
                    frameSelector.minusTrackID();
                    diffChannelPos++;
                }
            }
            currentChannelPos = setPosition;
            Log.d(TAG, "=== currentChannelPos : " + currentChannelPos);
        }
    }

    @Override
    public void changeChannelStart(int progress) {
        Log.d(TAG, "videoView changeChannelStart");
        // The next changeChannel counts from zero, so it counts from whatever track the selector
        // is showing now.
        currentChannelPos = 0;
    }

    @Override
    public void changeTimeStart(int progress) {
        Log.d(TAG, "videoView changeTimeStart");

        currentTimePos = 0;
        if(frameSelector == null) return;

        // Pauses the decoder thread while the user scrubs; play resumes it.
        frameSelector.setPauseThread();
        if(frameSelector.isAlive() == false) {
            Log.d(TAG, "====== FrameSelector dead ======");
        }
    }

    @Override
    public void changeTimeFinish() {
        Log.d(TAG, "videoView changeTimeFinish");
    }

    @Override
    public void play() {
        Log.d(TAG, "videoView play");
        if(frameSelector != null) frameSelector.setPlayThread();
    }

    @Override
    public void pause() {
        Log.d(TAG, "videoView pause");
        if(frameSelector != null) frameSelector.setPauseThread();
    }

    @Override
    public void releaseSurface() {
        super.releaseSurface();

        // The selector is detached, interrupted, flagged to stop and then dropped. A later surface
        // availability therefore builds a fresh one.
        if(frameSelector != null) {

            Log.d(TAG, "playDone releaseSurface local");
            frameSelector.removeCallback();
            frameSelector.interrupt();
            frameSelector.setStopThread(true);
            frameSelector = null;
        }

        savedSurfaceTexture = null;
    }

    //--## 전체 재생시간 return
    @Override
    public long getTotalPlayTime()
    {
        // Returns 0 until a surface has become available and the selector exists.
        long totalTime = 0;
        if(frameSelector != null)
            totalTime = frameSelector.getTotalPlayTime();
        return totalTime;
    }
}
