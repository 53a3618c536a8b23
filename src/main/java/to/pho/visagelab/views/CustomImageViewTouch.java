/*
 * Image zoom view whose zoom never drops below 1.0, which tells a listener about size changes,
 * animates a zoom towards a chosen image point with a cubic ease, and on double tap steps the zoom
 * up until the maximum, then back to the default. startZoom posts a Runnable that reposts itself
 * until the duration has passed; each run moves the point to the view centre and zooms about that
 * centre.
 */
package to.pho.visagelab.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

import it.sephiroth.android.library.easing.Cubic;
import it.sephiroth.android.library.easing.Easing;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class CustomImageViewTouch extends ImageViewTouch {
    public interface OnSizeChangeListener {
        void OnSizeChanged(CustomImageViewTouch view, int w, int h);
    }

    private final float MIN_SCALE = 1.0f;
    protected Easing easing = new Cubic();
    private OnSizeChangeListener mOnSizeChangeListener;

    public CustomImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomImageViewTouch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.OnSizeChanged(this, w, h);
        }
    }

    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        mOnSizeChangeListener = onSizeChangeListener;
    }

    public void startZoom(float scale, final float centerX, final float centerY, final long durationMs) {
        if (scale < MIN_SCALE) {
            scale = MIN_SCALE;
        }
        // Every call resets the maximum to twice the requested scale, e.g. a request of 1.5 sets
        // it to 3.0.
        setMaxScale(2.0f * scale);
        // make sure scale is in allowed range
        if (scale > getMaxScale()) {
            scale = getMaxScale();
        }

        // animate the zoom step by step on the UI thread
        final float oldScale = getScale();
        // The difference from oldScale is taken in the easing call.
        final float targetScale = scale;

        final long startTime = System.currentTimeMillis();
        post(new Runnable() {

            final float[] mCoords = new float[2];

            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Clamped so the last step uses exactly durationMs and lands on targetScale, e.g.
                // 450 ms elapsed of 300 gives 300.
                long currentMs = Math.min(durationMs, now - startTime);

                // Eases from oldScale by the difference; going from 1.0 to 2.0 over 300 ms, the
                // scale at 150 ms is 1.5.
                float newScale = (float) easing.easeInOut(
                        currentMs, oldScale, targetScale - oldScale, durationMs
                );

                mCoords[0] = centerX;
                mCoords[1] = centerY;
                mDisplayMatrix.mapPoints(mCoords);

                final float x = mCoords[0];
                final float y = mCoords[1];
                PointF pcenter = getCenter();
                // Shifting the point to the centre before zooming about the centre keeps it fixed
                // there during the zoom.
                postTranslate(pcenter.x - x, pcenter.y - y);
                zoomTo(newScale, pcenter.x, pcenter.y);

                if (currentMs < durationMs) {
                    post(this);
                } else {
                    onZoomAnimationCompleted(getScale());
                    center(true, true);
                }
            }
        });
    }

    @Override
    protected float computeMinZoom() {
        return MIN_SCALE;
    }

    @Override
    protected float onDoubleTapPost(float scale, float maxZoom, float defaultScale) {
        float scaleFactor = getScaleFactor();
        // With scale 1, factor 1 and max 3, taps go to 2, then 3, then back to the default; at the
        // default the step is taken even past maxZoom.
        if (scale + scaleFactor <= maxZoom || scale == defaultScale) {
            return scale + scaleFactor;
        }
        return defaultScale;
    }
}
