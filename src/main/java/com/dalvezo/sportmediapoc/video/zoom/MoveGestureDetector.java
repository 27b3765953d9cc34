package com.dalvezo.sportmediapoc.video.zoom;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the touch focus, the average position of the pointers down, and reports to the listener
 * by how much it moved on each move event.
 */
public class MoveGestureDetector {
    /**
     * The same PointF is filled on each move and handed out by getFocusDelta, so a listener must
     * copy it to keep it past onMove.
     */
    private final SimpleOnMoveGestureListener mListener;
    private final PointF mFocusDelta = new PointF();
    private PointF mPrevFocus;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The pointer going up is left out of the focus, so lifting one finger does not jump it.
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        PointF focus = focusOf(event, skipIndex);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (mPrevFocus != null) {
                    // The delta is measured from the previous event, not the gesture start:
                    // fingers at (100,200) and (300,400) give focus (200,300), and moving both 10
                    // px right gives a delta of (10,0).
                    mFocusDelta.set(focus.x - mPrevFocus.x, focus.y - mPrevFocus.y);
                    mListener.onMove(this);
                }
                mPrevFocus = focus;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPrevFocus = null;
                break;
            default:
                // Down, pointer down and pointer up start a new reference, with no move reported.
                mPrevFocus = focus;
                break;
        }
        return true;
    }

    private static PointF focusOf(MotionEvent event, int skipIndex) {
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skipIndex) continue;
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        // A pointer-up event always has another pointer still down, so count is at least 1 here.
        return new PointF(sumX / count, sumY / count);
    }

    /**
     * The focus movement between the previous touch event and this one.
     */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }
}
