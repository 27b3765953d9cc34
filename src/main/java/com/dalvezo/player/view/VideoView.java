/*
 * Base TextureView for the player views. It keeps a saved SurfaceTexture that can be put back on
 * the view, a keep-zoom flag, and title and thumbnail strings. Every VideoViewImpl call and the
 * sensitivity, zoom and scale hooks have empty defaults here. LocalVideoView overrides the
 * playback and seek calls, and VideoViewManager reaches the protected hooks from the same package.
 */
package com.dalvezo.player.view;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.widget.LinearLayout;

public class VideoView extends TextureView implements VideoViewImpl
{
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Kept while the view's surface comes and goes so recreate can attach it again; null once
     * releaseSurface runs.
     */
    protected SurfaceTexture savedSurfaceTexture;

    /**
     * Divisor that subclasses apply to channel slider progress. It stays 1 here because
     * setSensitivity is empty, so progress maps one to one onto channel steps.
     */
    protected int sensitivity = 1;

    private final int SENSITIVITY_HIGH = 10;
    private final int SENSITIVITY_MEDIUM = 30;
    private final int SENSITIVITY_LOW = 50;
    private final int SENSITIVITY_NONE = 1;

    private Activity activity;
    private LinearLayout llContainer;
    private ScaleGestureDetector scaleDetector;

    private String title;
    private String thumbnailUrl;

    private boolean isKeepZoom;

    public VideoView(Activity activity)  {
        super(activity);
        this.activity = activity;
        this.setFocusable(true);
        // Runs from the constructor, so a subclass override executes before that subclass's own
        // field initialisers and constructor body.
        setSensitivity();
    }

    public void setContainerLayout(LinearLayout llContainer)
    {
        this.llContainer = llContainer;
    }

    protected void recreate()
    {
        // Does nothing when no texture was saved, for example after releaseSurface.
        if(savedSurfaceTexture != null)
            setSurfaceTexture(savedSurfaceTexture);
    }
    // VideoView destroy 처리되고 surfacetexture 만 남았을 때 surfacetexture release
    protected void releaseSurface()
    {
        savedSurfaceTexture = null;
    }

    protected void setSensitivity()
    {
    }

    protected void setZoomMax(float scale)
    {
    }

    protected void setZoomMin(float scale)
    {
    }

    /**
     * The base scale is always 0, so code that saves and restores the scale through this pair gets
     * 0 unless a subclass overrides both.
     */
    public float getScaleFactor()
    {
        return 0;
    }

    protected void setScaleFactor(float scale)
    {
    }

    protected void setKeepZoom(boolean keepZoom)
    {
        this.isKeepZoom = keepZoom;
    }

    protected boolean getKeepZoom()
    {
        return this.isKeepZoom;
    }

    @Override
    public long getTotalPlayTime() {
        return 0;
    }

    @Override
    public void setRotationXYCorretion(float rotation, float payCutomOffset, boolean isKeepZoom) {

    }

    @Override
    public void changeTime(int progress) {

    }

    @Override
    public void changeChannel(int progress) {

    }

    @Override
    public void changeTimeStart(int progress) {

    }

    @Override
    public void changeTimeFinish() {

    }

    @Override
    public void changeChannelStart(int progress) {

    }

    @Override
    public void play() {

    }

    @Override
    public void pause() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnailUrl(String value) {
        thumbnailUrl = value;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
