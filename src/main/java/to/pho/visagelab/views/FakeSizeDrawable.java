/*
 * Reports a chosen intrinsic size for a drawable while drawing the real one stretched to the
 * wrapper's bounds. The scale per axis is real size over fake size: bounds and hotspot bounds
 * passed in are divided by it for the inner drawable, and draw scales the canvas back up by it, so
 * the inner content covers the outer area. Dirty and hotspot bounds read back are multiplied into
 * outer coordinates.
 */
package to.pho.visagelab.views;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class FakeSizeDrawable extends DrawableWrapperBase {
    private final int mFakeWidth;
    private final int mFakeHeight;

    /**
     * Fixed at construction: a 2000×1000 drawable faked as 500×250 gives 4.0 on both axes, and a
     * fake size of 0 yields an infinite float, not an exception.
     */
    private final float mScaleX;
    private final float mScaleY;

    public FakeSizeDrawable(Drawable drawable, int fakeWidth, int fakeHeight) {
        super(drawable);
        mFakeWidth = fakeWidth;
        mFakeHeight = fakeHeight;

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        mScaleX = ((float) width) / fakeWidth;
        mScaleY = ((float) height) / fakeHeight;
    }

    public FakeSizeDrawable(Resources res, Bitmap bitmap, int fakeWidth, int fakeHeight) {
        this(new BitmapDrawable(res, bitmap), fakeWidth, fakeHeight);
    }

    public float[] getScale() {
        return new float[]{mScaleX, mScaleY};
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // With scale 4, outer bounds (0, 0, 500, 250) become (0, 0, 125, 62), since the cast
        // truncates 62.5.
        mDrawable.setBounds(
                (int) (left / mScaleX),
                (int) (top / mScaleY),
                (int) (right / mScaleX),
                (int) (bottom / mScaleY)
        );
    }

    @Override
    public void setBounds(Rect bounds) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Rect getDirtyBounds() {
        Rect residual = mDrawable.getDirtyBounds();
        Rect expanded = new Rect(
                (int) (residual.left * mScaleX),
                (int) (residual.top * mScaleY),
                (int) (residual.right * mScaleX),
                (int) (residual.bottom * mScaleY)
        );
        return expanded;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        mDrawable.setHotspotBounds(
                (int) (left / mScaleX),
                (int) (top / mScaleY),
                (int) (right / mScaleX),
                (int) (bottom / mScaleY)
        );
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void getHotspotBounds(Rect outRect) {
        mDrawable.getHotspotBounds(outRect);
        // Compound assignment narrows the float product back to int, truncating it.
        outRect.left *= mScaleX;
        outRect.top *= mScaleY;
        outRect.right *= mScaleX;
        outRect.bottom *= mScaleY;
    }

    @Override
    public void draw(Canvas canvas) {
        // Save and restore keep the scale from affecting later drawing on the same canvas.
        int saveCount = canvas.save();
        canvas.scale(mScaleX, mScaleY);
        mDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicWidth() {
        return mFakeWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mFakeHeight;
    }

    @Override
    public int getMinimumWidth() {
        int intrinsicWidth = getIntrinsicWidth();
        // A negative intrinsic width, such as -1 for no size, is reported as 0.
        return intrinsicWidth > 0 ? intrinsicWidth : 0;
    }

    @Override
    public int getMinimumHeight() {
        int intrinsicHeight = getIntrinsicHeight();
        return intrinsicHeight > 0 ? intrinsicHeight : 0;
    }
}
