/*
 * Draws a frame layout's children turned by an angle in degrees, and sets symmetric padding so the
 * turned content fits the measured box. setRotationDeg normalizes the angle. On Honeycomb or later
 * outside edit mode it rotates the whole view through setRotation; otherwise dispatchDraw rotates
 * the canvas and invalidateChildInParent rotates dirty rectangles to match. onMeasure turns the
 * angle into padding, and onSizeChanged caches the center used as the drawing pivot. Every addView
 * overload passes the new child to configureRotatedChild. mRotationMatrix and mTempRectF are
 * scratch objects shared by measuring and invalidation, and each is reset before use.
 */
package to.pho.visagelab.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import to.pho.visagelab.R;
import to.pho.visagelab.utils.Utils;

public class RotatedFrameLayout extends FrameLayout {
    /**
     * Indexes into the two-element location array passed to invalidateChildInParent: the child's
     * left offset, then its top offset.
     */
    private static final int CHILD_LEFT_INDEX = 0;
    private static final int CHILD_TOP_INDEX = 1;

    public static final String TAG = RotatedFrameLayout.class.getSimpleName();

    /**
     * Filtering flags so rotated bitmaps are smoothed; the nine-patch set below leaves out
     * anti-aliasing.
     */
    public static final int PAINT_ROTATION_FLAGS = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;
    public static final int PAINT_9PATCH_ROTATION_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;

    /**
     * A zero-size unspecified spec, which lets the first measure in onMeasure report the content's
     * natural size.
     */
    private final static int UNSPECIFIED_MEASURE_SPEC = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /**
     * Current angle in degrees, kept in [0, 360) by setRotationDeg; 0 skips all padding and canvas
     * rotation work.
     */
    private float mRotation;
    /**
     * Padding computed by onMeasure: x for left and right, y for top and bottom.
     */
    private final Point mRotationPadding = new Point();
    private final Matrix mRotationMatrix = new Matrix();
    private final PointF mCenterPointF = new PointF();
    private final RectF mTempRectF = new RectF();
    private final Point mSize = new Point();

    public RotatedFrameLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public RotatedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public RotatedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RotatedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (Utils.hasHoneycomb()) {
            setLayerType(View.LAYER_TYPE_HARDWARE, new Paint(PAINT_ROTATION_FLAGS));
        }
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RotatedLayout, defStyleAttr, defStyleRes);
            // The rotation is in degrees, and a missing value means 0.
            setRotationDeg(ta.getFloat(R.styleable.RotatedLayout_rotation, 0f));
            ta.recycle();
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        configureRotatedChild(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        configureRotatedChild(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        configureRotatedChild(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        configureRotatedChild(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        configureRotatedChild(child);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void configureRotatedChild(View child) {
        if (child != null) {
            if (Utils.hasHoneycomb()) {
                if (child.getLayerType() == LAYER_TYPE_NONE) {
                    child.setLayerType(LAYER_TYPE_HARDWARE, null);
                }
            } else {
                final android.graphics.drawable.Drawable d = child.getBackground();
                configureRotatedDrawable(d);

                if (child instanceof ViewGroup) {

                    if (child instanceof FrameLayout) {
                        configureRotatedDrawable(((FrameLayout)child).getForeground());
                    }

                    final ViewGroup group = (ViewGroup) child;
                    for (int i = group.getChildCount() - 1; i >= 0; i--) {
                        final View groupChild = group.getChildAt(i);
                        configureRotatedChild(groupChild);
                    }
                } else if (child instanceof ImageView) {
                    configureRotatedDrawable(((ImageView) child).getDrawable());
                }
            }
        }
    }

    /**
     * Acts only before Honeycomb and only on bitmap and nine-patch drawables; any other drawable,
     * or null, falls through both instanceof checks untouched. setFlags replaces the paint's whole
     * flag set.
     */
    public static void configureRotatedDrawable(android.graphics.drawable.Drawable d) {
        if (!Utils.hasHoneycomb()) {
            if (d instanceof BitmapDrawable) {
                final BitmapDrawable bd = (BitmapDrawable) d;
                bd.getPaint().setFlags(PAINT_ROTATION_FLAGS);
            } else if (d instanceof NinePatchDrawable) {
                final NinePatchDrawable npd = (NinePatchDrawable) d;
                npd.getPaint().setFlags(PAINT_9PATCH_ROTATION_FLAGS);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (mRotation != 0) {
            // The first measure is unconstrained so the padding is based on the content's natural
            // size without the current padding, which is then resolved against the real specs.
            super.onMeasure(UNSPECIFIED_MEASURE_SPEC, UNSPECIFIED_MEASURE_SPEC);
            final int width;
            final int height;

            width = resolveSize(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), widthMeasureSpec);
            height = resolveSize(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), heightMeasureSpec);
            final ViewGroup.LayoutParams lp = getLayoutParams();
            if (width > 0 && height > 0 && lp != null) {

                mRotationMatrix.reset();
                // Integer division: a width of 101 gives a pivot of 50, not 50.5.
                final float centerX = width / 2;
                final float centerY = height / 2;
                mRotationMatrix.postRotate(mRotation, centerX, centerY);

                mTempRectF.set(0, 0, width, height);

                // Match-parent on both axes keeps the layout's size, so the content is shrunk to
                // fit; any other case grows the padding around the content instead.
                if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {

                    mRotationMatrix.mapRect(mTempRectF);

                    if (mTempRectF.width() != 0 && mTempRectF.height() != 0) {
                        // Shrink the content so that its rotated bounds fit into the layout
                        final float scale = Math.min(width / mTempRectF.width(), height / mTempRectF.height());

                        // The matrix maps p to R(p − c) + c. Translating by −c, scaling, and
                        // rotating back about the origin leaves s·(p − c), so the two mapped
                        // corners differ by exactly scale·width and scale·height. Example: 100×100
                        // at 45° has a 141.42 bounding box and scale 0.7071. That gives a 70-pixel
                        // content side and padding (100 − 70 + 1) >> 1 = 15.
                        mRotationMatrix.postTranslate(-centerX, -centerY);
                        mRotationMatrix.postScale(scale, scale);
                        mRotationMatrix.postRotate(-mRotation);

                        final float[] points = {0f, 0f, width, height};
                        mRotationMatrix.mapPoints(points);

                        // Adding 1 before the shift rounds an odd leftover up, so the two sides
                        // together cover it.
                        mRotationPadding.x = (width - (int) (points[2] - points[0]) + 1) >> 1;
                        mRotationPadding.y = (height - (int) (points[3] - points[1]) + 1) >> 1;

                        updatePadding();
                    }
                } else {
                    mRotationMatrix.mapRect(mTempRectF);
                    // The padding is half the growth of the bounding box, rounded up: 100×100 at
                    // 45° gives ceil(41.42 / 2) = 21 on every side.
                    mRotationPadding.x = (int) Math.ceil((mTempRectF.width() - width) / 2);
                    mRotationPadding.y = (int) Math.ceil((mTempRectF.height() - height) / 2);

                    updatePadding();
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Compares all four sides and calls setPadding only when one differs, so a measure that
     * arrives at the same padding leaves it untouched.
     */
    private void updatePadding() {
        if (getPaddingLeft() != mRotationPadding.x
                || getPaddingRight() != mRotationPadding.x
                || getPaddingTop() != mRotationPadding.y
                || getPaddingBottom() != mRotationPadding.y) {
            setPadding(mRotationPadding.x, mRotationPadding.y, mRotationPadding.x, mRotationPadding.y);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Center cached for dispatchDraw and invalidateChildInParent; integer division drops a
        // half pixel on odd sizes.
        mSize.set(w, h);
        mCenterPointF.set(w / 2, h / 2);
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // The canvas is rotated only when the view does not rotate itself, which is before
        // Honeycomb or in the layout editor. The pivot is the center shifted by half the
        // difference between opposite paddings, which is zero with the symmetric padding onMeasure
        // sets. Restoring to the saved count also drops any saves left behind by children.
        if ((!Utils.hasHoneycomb() || isInEditMode()) && mRotation != 0) {
            final int saveCount = canvas.save();
            canvas.rotate(mRotation, mCenterPointF.x + (getPaddingLeft() - getPaddingRight()) / 2, mCenterPointF.y + (getPaddingTop() - getPaddingBottom()) / 2);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, @NonNull Rect dirty) {
        // With a rotated canvas, a child's dirty rectangle must be rotated too, or the repaint
        // would miss the turned pixels. The rectangle is shifted by the child's offset into this
        // layout's coordinates and rotated about the same pivot as dispatchDraw. It is then
        // widened to whole pixels with floor and ceil and shifted back before the base class
        // continues. A location that is null or not two elements skips the mapping.
        if ((!Utils.hasHoneycomb() || isInEditMode()) && mRotation != 0 && location != null && location.length == 2) {
            final int x = location[CHILD_LEFT_INDEX];
            final int y = location[CHILD_TOP_INDEX];
            mTempRectF.left = dirty.left + x;
            mTempRectF.top = dirty.top + y;
            mTempRectF.right = dirty.right + x;
            mTempRectF.bottom = dirty.bottom + y;
            mRotationMatrix.reset();
            mRotationMatrix.postRotate(mRotation, mCenterPointF.x + (getPaddingLeft() - getPaddingRight()) / 2, mCenterPointF.y + (getPaddingTop() - getPaddingBottom()) / 2);
            mRotationMatrix.mapRect(mTempRectF);
            dirty.left = (int) Math.floor(mTempRectF.left) - x;
            dirty.top = (int) Math.floor(mTempRectF.top) - y;
            dirty.right = (int) Math.ceil(mTempRectF.right) - x;
            dirty.bottom = (int) Math.ceil(mTempRectF.bottom) - y;
        }
        return super.invalidateChildInParent(location, dirty);
    }

    public float getRotationDeg() {
        return mRotation;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setRotationDeg(float rotation) {
        // Normalizes to [0, 360): −90 becomes 270 and 450 becomes 90, so the equality check below
        // catches equivalent angles.
        rotation = rotation % 360;
        if (rotation < 0) {
            rotation += 360f;
        }
        if (mRotation != rotation) {
            mRotation = rotation;
            // Both paths request layout, so that onMeasure recomputes the padding for the new
            // angle before the content is drawn rotated.
            if (Utils.hasHoneycomb() && !isInEditMode()) {
                // setRotation turns the view about its pivot, which defaults to its center.
                setRotation(mRotation);
                requestLayout();
            } else {
                requestLayout();
                invalidate();
            }
        }
    }
}
