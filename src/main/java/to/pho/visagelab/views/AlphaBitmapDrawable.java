/*
 * Wraps a BitmapDrawable and forwards drawing, bounds, size, padding, opacity, alpha and color
 * filter to it, while changing the bitmap's alpha with the drawable state: fully opaque for
 * enabled and 0x64 (100 of 255) for pressed or selected.
 */
package to.pho.visagelab.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AlphaBitmapDrawable extends Drawable {
    private static final int[] STATES = new int[]{
            android.R.attr.state_pressed,
            android.R.attr.state_selected,
            android.R.attr.state_enabled};
    private final BitmapDrawable inner;

    public AlphaBitmapDrawable(BitmapDrawable inner) {
        // Mutated so the alpha set below is not shared with other users of the same bitmap.
        this.inner = (BitmapDrawable) inner.mutate();
        // Copies the bitmap's current bounds to the wrapper without resetting them on the bitmap.
        super.setBounds(inner.getBounds());
        // Runs onStateChange once at creation; stepping through pressed, selected, then enabled in
        // that order leaves the alpha at 0xFF.
        setState(STATES);
    }

    @Override
    public void draw(Canvas canvas) {
        inner.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        inner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        inner.setColorFilter(colorFilter);
    }

    @Override
    public boolean isStateful() {
        // Returning true lets a host view push its drawable state to this drawable.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // States are applied in array order, so the last matching one decides: for {pressed,
        // enabled} the alpha ends at 0xFF, for {enabled, pressed} it ends at 0x64.
        for (int state : stateSet) {
            switch (state) {
                case android.R.attr.state_enabled:
                    setAlpha(0xFF);
                    invalidateSelf();
                    break;
                case android.R.attr.state_pressed:
                case android.R.attr.state_selected:
                    setAlpha(0x64);
                    invalidateSelf();
                    break;
            }
        }
        // Always reports a change, so the caller redraws after every state update.
        return true;
    }

    @Override
    public Drawable getCurrent() {
        return inner;
    }


    @Override
    public int getOpacity() {
        return inner.getOpacity();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Both are set so the bitmap draws where the wrapper reports its bounds to be.
        inner.setBounds(left, top, right, bottom);
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        inner.setBounds(bounds);
        super.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return inner.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return inner.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return inner.getMinimumWidth();
    }

    @Override
    public int getMinimumHeight() {
        return inner.getMinimumHeight();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return inner.getPadding(padding);
    }
}
