/*
 * Shows content in a TextureView that the user can pinch to zoom between 1x and 4x and drag to
 * pan, and wraps its SurfaceTexture in a Surface as it comes and goes. Each event passed to
 * onTouch goes to a scale detector and a move detector, whose listeners update a shared scale
 * factor and focus point; doTransform then turns these into a matrix that keeps the scaled content
 * covering the whole view. The surface callbacks hold one Surface at a time, releasing the old one
 * before wrapping a new texture.
 */
package com.dalvezo.sportmediapoc.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dalvezo.sportmediapoc.video.zoom.MoveGestureDetector;

public class CustomTextureView extends TextureView implements View.OnTouchListener, TextureView.SurfaceTextureListener {

    /**
     * Pinches keep this within 1 to 4; setScaleFactor does not.
     */
    private float mScaleFactor = 1.f;
    /**
     * Focus point in view pixels, moved by drags and pulled back by doTransform so that no edge of
     * the content comes inside the view.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;

    private ScaleGestureDetector mScaleDetector;
    private MoveGestureDetector mMoveDetector;

    private Matrix mMatrix;
    private Surface mSurface;

    private TextureView textureViewToCopy;

    public CustomTextureView(Context context) {
        super(context);
        startTexture(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startTexture(context);
    }

    public CustomTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        startTexture(context);
    }

    public void setTextureViewToCopy(TextureView textureViewToCopy) {
        this.textureViewToCopy = textureViewToCopy;
    }


    private void startTexture(Context context) {
        mMatrix = new Matrix();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mMoveDetector = new MoveGestureDetector(context, new MoveListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, so a two-finger gesture can zoom and pan at once.
        mScaleDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        doTransform();

        // Consumes every event it is given.
        return true;
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors multiply: a running 3.0 times a pinch step of 1.5 gives 4.5, which the next
            // line cuts to 4.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 4.f));

            return true;
        }
    }

    private class MoveListener
            extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            // Drag deltas accumulate; doTransform clamps the total.
            mFocusX += d.x;
            mFocusY += d.y;

            return true;
        }
    }

    private void doTransform() {
        float dx = 0.f, dy = 0.f;
        float w = getWidth() * mScaleFactor / 2.f;
        float h = getHeight() * mScaleFactor / 2.f;

        // Rebuilt from identity each time, so the result depends only on the current scale and
        // focus.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);

        dx = mFocusX - w;
        dy = mFocusY - h;

        // Example: width 1000 and scale 2 give w 1000 and a lower bound of -1000, so dx stays in
        // -1000 to 0 and mFocusX in 0 to 1000; at scale 1 both bounds are 0 and the content cannot
        // move.
        if (dx < getWidth() * (1.f - mScaleFactor)) {

            dx = getWidth() * (1.f - mScaleFactor);
            mFocusX = w + dx;
        }

        if (dy < getHeight() * (1.f - mScaleFactor)) {
            dy = getHeight() * (1.f - mScaleFactor);
            mFocusY = h + dy;
        }

        // A positive shift would bare the left or top edge; a scale below 1, reachable only
        // through setScaleFactor, makes the lower bound positive too, and this check then sets 0.
        if (dx > 0) {
            dx = 0.f;
            mFocusX = w + dx;
        }

        if (dy > 0) {
            dy = 0.f;
            mFocusY = h + dy;
        }

        mMatrix.postTranslate(dx, dy);

        // The scale is about the origin, and the translation then moves the scaled content left
        // and up.
        setTransform(mMatrix);
        setAlpha(1.f);
    }

    /**
     * Skips the 1 to 4 clamp of the pinch listener and applies the new scale at once.
     */
    public void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
        doTransform();
    }

    public float getScaleFactor() {
        return mScaleFactor;
    }

    public MoveGestureDetector getmMoveDetector() {
        return mMoveDetector;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return super.getSurfaceTexture();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Releases the Surface of an earlier texture before wrapping the new one.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
