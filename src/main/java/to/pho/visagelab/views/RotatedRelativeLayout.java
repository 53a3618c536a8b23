/*
 * A RelativeLayout that draws its children rotated about its center by an angle in degrees, taken
 * from the rotation styleable attribute or from setRotationDeg. When the angle is nonzero,
 * onMeasure lets the children take their natural size. updateRotationPadding then rotates that
 * area to find how far its bounding box differs on each axis, and the measured size changes by
 * twice that amount. dispatchDraw rotates the canvas about the center saved by onSizeChanged and
 * shifts it by the same padding, and invalidateChildInParent maps dirty rects through the matrix
 * from the last rotated measure. On Honeycomb and later, the layout gets a hardware layer, and so
 * does each child added through addView that has no layer yet.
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
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;

import to.pho.visagelab.utils.Utils;
import to.pho.visagelab_pro.R;

public class RotatedRelativeLayout extends RelativeLayout {
    /**
     * A zero-size unspecified spec, so super.onMeasure sizes the children with no limit from the
     * parent.
     */
    private static final int UNSPECIFIED_MEASURE_SPEC
            = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    /**
     * Per-side change on each axis that the rotated content needs, set by updateRotationPadding
     * and used both to resize the measured view and to shift drawing; it can be negative.
     */
    private final Point mRotationPadding = new Point();
    private final PointF mCenterPointF = new PointF();
    /**
     * Rotation about the unpadded content center, rebuilt on each rotated measure pass and reused
     * as is by invalidateChildInParent.
     */
    private final Matrix mRotationMatrix = new Matrix();
    private final RectF mRotationRect = new RectF();
    private float mRotation;

    public RotatedRelativeLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RotatedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RotatedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (Utils.hasHoneycomb()) {
            // The paint flags smooth edges and filter bitmaps when the layer is drawn rotated.
            setLayerType(LAYER_TYPE_HARDWARE, new Paint(Paint.ANTI_ALIAS_FLAG |
                            Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG
            ));
        }
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RotatedRelativeLayout, defStyle, 0);
            // The rotation is in degrees.
            setRotationDeg(ta.getFloat(R.styleable.RotatedRelativeLayout_rotation, 0));
            ta.recycle();
        }
    }

    @Override
    public void addView(@NotNull View child) {
        super.addView(child);
        fixChild(child);
    }

    @Override
    public void addView(@NotNull View child, int index) {
        super.addView(child, index);
        fixChild(child);
    }

    @Override
    public void addView(@NotNull View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        fixChild(child);
    }

    @Override
    public void addView(@NotNull View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        fixChild(child);
    }

    @Override
    public void addView(@NotNull View child, int width, int height) {
        super.addView(child, width, height);
        fixChild(child);
    }

    /**
     * Only children with no layer are changed, so a child that already has a software or hardware
     * layer keeps it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void fixChild(View child) {
        if (Utils.hasHoneycomb() && child != null
                && child.getLayerType() == View.LAYER_TYPE_NONE) {
            child.setLayerType(LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRotation != 0) {
            super.onMeasure(UNSPECIFIED_MEASURE_SPEC, UNSPECIFIED_MEASURE_SPEC);
            final int widthSize = getMeasuredWidth();
            final int heightSize = getMeasuredHeight();
            // If either measured side is zero, this falls through to a normal measure with the
            // parent's real specs.
            if (widthSize > 0 && heightSize > 0) {
                updateRotationPadding(widthSize - getPaddingLeft() - getPaddingRight(),
                        heightSize - getPaddingTop() - getPaddingBottom());
                // Example: 100 by 50 content with no padding at 90 degrees maps to a 50 by 100
                // box, so the padding is (-25, 25) and the view measures 50 by 100.
                final int width = widthSize + (mRotationPadding.x << 1);
                final int height = heightSize + (mRotationPadding.y << 1);
                // resolveSize uses the parent's size under EXACTLY, caps this size under AT_MOST,
                // and keeps it under UNSPECIFIED.
                setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                        resolveSize(height, heightMeasureSpec));
                return;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer halves of the new size; dispatchDraw adds the padding offsets to get the pivot.
        mCenterPointF.set(w / 2, h / 2);
    }

    @Override
    protected void dispatchDraw(@NotNull Canvas canvas) {
        if (mRotation != 0) {
            final int saveCount = canvas.save();
            // The pivot moves by half the padding difference so it sits at the center of the
            // padded content area.
            canvas.rotate(mRotation, mCenterPointF.x + (getPaddingLeft() - getPaddingRight()) / 2,
                    mCenterPointF.y + (getPaddingTop() - getPaddingBottom()) / 2);
            // Shifts the children by the rotation padding so content measured at natural size sits
            // centered in the resized view.
            canvas.translate(mRotationPadding.x, mRotationPadding.y);
            super.dispatchDraw(canvas);
            // Restores the canvas so the rotation does not affect anything drawn after the
            // children.
            canvas.restoreToCount(saveCount);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, @NotNull final Rect dirty) {
        // Moves location into the rect's frame, maps the rect through the last rotation matrix,
        // then moves location back by the mapped corner. Unrotated children, like dispatchDraw,
        // are left as they are. Left and top round down so the rect covers every touched pixel.
        if (mRotation != 0 && location != null && location.length == 2 && dirty != null) {
            location[0] += dirty.left;
            location[1] += dirty.top;
            mRotationRect.set(dirty);
            mRotationMatrix.mapRect(mRotationRect);
            dirty.left = (int) Math.floor(mRotationRect.left);
            dirty.top = (int) Math.floor(mRotationRect.top);
            dirty.right = (int) Math.ceil(mRotationRect.right);
            dirty.bottom = (int) Math.ceil(mRotationRect.bottom);
            location[0] -= dirty.left;
            location[1] -= dirty.top;
        }
        return super.invalidateChildInParent(location, dirty);
    }

    public float getRotationDeg() {
        return mRotation;
    }

    void setRotationDeg(float deg) {
        // Normalizes to the range 0 up to 360: -90 becomes 270 and 450 becomes 90, and an angle
        // equal to the current one after this step causes no relayout.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (mRotation != deg) {
            mRotation = deg;
            // Both calls are needed, because the measured size and the drawing both depend on the
            // angle.
            requestLayout();
            invalidate();
        }
    }

    private Point updateRotationPadding(final int widthSize, final int heightSize) {
        if (widthSize > 0 && heightSize > 0 && mRotation != 0) {
            mRotationMatrix.reset();
            // Rotates about the integer center of the unpadded content; mapRect then turns the
            // rectangle into the axis-aligned bounding box of its rotated corners.
            mRotationMatrix.postRotate(mRotation, widthSize / 2, heightSize / 2);
            mRotationRect.set(0, 0, widthSize, heightSize);
            mRotationMatrix.mapRect(mRotationRect);
            // The padding is half the change in box size on each axis, rounded up. At 45 degrees,
            // a 100 by 100 area maps to about 141.4 square, giving ceil(20.7) = 21 per side.
            mRotationPadding.set(
                    (int) Math.ceil((mRotationRect.width() - widthSize) / 2),
                    (int) Math.ceil((mRotationRect.height() - heightSize) / 2));
        } else {
            // A zero angle or an empty size needs no extra space.
            mRotationPadding.set(0, 0);
        }
        return mRotationPadding;
    }
}
