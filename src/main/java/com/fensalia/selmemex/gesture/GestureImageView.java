/*
 * Shows a picture through an image matrix that the view builds and edits itself. fitImage sets the
 * matrix to the fitted, centred scale whenever the view size or drawable changes, which also
 * resets the zoom. After that, pinches multiply in the clamped scale factor around the pinch
 * focus, and one-finger moves add the finger's travel as a translation. mZoom tracks the zoom
 * relative to the fitted scale rather than the matrix's absolute scale, so the same clamp works
 * for any picture size.
 */
package com.fensalia.selmemex.gesture;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture the user can pinch to zoom and drag. It starts fitted and centred in the view; the zoom
 * stays between the fitted size and MAX_ZOOM times it.
 */
public class GestureImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mZoom = 1f;
    private float mLastX;
    private float mLastY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    public GestureImageView(Context context) {
        super(context);
        // MATRIX makes the view draw through setImageMatrix; any other scale type ignores the
        // matrix.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Example: at mZoom 3.5, a factor of 1.5 would give 5.25, which is clamped to 4,
                // so the factor applied becomes 4 / 3.5 ≈ 1.14 and the picture stops exactly at
                // the limit.
                float zoom = Math.max(1f, Math.min(mZoom * factor, MAX_ZOOM));
                factor = zoom / mZoom;
                mZoom = zoom;
                // Scaling around the focus keeps the point under the fingers in place, and the
                // scale composes with the fit already in the matrix.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit needs the view size, so it is redone once the size is known.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    /**
     * Scales the picture to fit the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Before layout the size is 0, and a drawable without an intrinsic size reports -1; either
        // would give a division by zero or a negative scale, so the matrix is left as it is.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 400×200 picture in an 800×800 view gives min(2, 4) = 2, so it is drawn at
        // 800×400 and moved down by (800 − 400) / 2 = 200.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        // The fitted scale counts as zoom 1, the lower bound of the pinch clamp.
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the scale detector first so it can track the pinch; the drag
        // handling below still runs on the same event.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                // The drag follows one finger by pointer id, because pointer indexes shift as
                // other fingers go down or up.
                mActivePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(mActivePointerId);
                // The tracked finger is not in this event, for example after ACTION_UP cleared the
                // id, so the move is ignored.
                if (index < 0) {
                    break;
                }
                float x = event.getX(index);
                float y = event.getY(index);
                // While pinching, the focus point moves the picture instead.
                if (!mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    setImageMatrix(mMatrix);
                }
                // Updated even while pinching, so the drag does not jump when the pinch ends.
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // When the dragging finger lifts, another one takes over.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointerId) {
                    // If the lifted finger was at index 0 the next one is index 1, otherwise index
                    // 0; only these two indexes are considered.
                    int newIndex = index == 0 ? 1 : 0;
                    mLastX = event.getX(newIndex);
                    mLastY = event.getY(newIndex);
                    mActivePointerId = event.getPointerId(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        // Consumes every event so the rest of the gesture keeps coming to this view.
        return true;
    }
}
