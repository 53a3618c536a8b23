/*
 * FrameLayout that holds its content to a width-to-height ratio set by the ratio attribute or
 * setRatio. After a normal measure, if the size is off by more than 0.01 px, it either remeasures
 * with exact specs that shorten the too-long side, or, with padding management on, keeps its size
 * and pads the too-long side equally on both ends, remembering that padding in mPadding and
 * restoring it before every measure. A ratio of 0 turns the correction off, and the setters
 * trigger layout only when the value changes.
 */
package to.pho.visagelab.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import to.pho.visagelab.R;

public class ProportionalFrameLayout extends FrameLayout {
    public static final String TAG = ProportionalFrameLayout.class.getSimpleName();

    /**
     * setBasicSide turns any other value into BASIC_DISABLED.
     */
    public static final int BASIC_DISABLED = 0;
    public static final int BASIC_WIDTH = 1;
    public static final int BASIC_HEIGHT = 2;

    /**
     * Width divided by height, e.g. 1.5 for a 300×200 content area.
     */
    private float mRatio = 0;
    private int mBasicSide = BASIC_DISABLED;
    /**
     * Padding worked out by onMeasure; while padding is managed, any padding set from outside is
     * replaced by this on the next measure.
     */
    private final Rect mPadding = new Rect();
    private boolean mManagePadding = false;

    public ProportionalFrameLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ProportionalFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ProportionalFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProportionalFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(
                    attrs, R.styleable.ProportionalFrameLayout, defStyleAttr, defStyleRes
            );
            // Attribute defaults equal the initial field values, so absent attributes trigger no
            // extra layout.
            setBasicSide(ta.getInt(R.styleable.ProportionalFrameLayout_basicSide, BASIC_DISABLED));
            setRatio(ta.getFloat(R.styleable.ProportionalFrameLayout_ratio, 0));
            managePadding(ta.getBoolean(R.styleable.ProportionalFrameLayout_managePadding, false));
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(int originWidthMeasureSpec, int originHeightMeasureSpec) {
        // On the first measure mPadding is still zero, so padding from XML is cleared once
        // management is on.
        if (mManagePadding) {
            if (getPaddingLeft() != mPadding.left ||
                    getPaddingTop() != mPadding.top ||
                    getPaddingRight() != mPadding.right ||
                    getPaddingBottom() != mPadding.bottom
                    ) {
                setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
            }
        }
        // This first pass gives the size the parent allows.
        super.onMeasure(originWidthMeasureSpec, originHeightMeasureSpec);
        if (mRatio != 0) {
            int initialWidth = getMeasuredWidth();
            int initialHeight = getMeasuredHeight();

            // A zero side is still handled: without padding management, height 0 and width 400
            // give an infinite ratio and a corrected width of 0.
            if (initialWidth > 0 || initialHeight > 0) {

                if (mManagePadding) {
                    // Gap between the content width and the content height × ratio under the
                    // padding now applied.
                    float ratioDelta = initialWidth - mPadding.left - mPadding.right
                            - (initialHeight - mPadding.top - mPadding.bottom) * mRatio;
                    if (Math.abs(ratioDelta) > 0.01) {
                        float initialRatio = (float) initialWidth / initialHeight;
                        // Example: 400×200 with ratio 1 gives a gap of 200, so 100 px left and
                        // right; a gap of 201 gives 101 left and 100 right, since right takes the
                        // remainder.
                        if (initialRatio > mRatio) {
                            float requiredPaddingGap = initialWidth - initialHeight * mRatio;
                            mPadding.left = Math.round(requiredPaddingGap / 2);
                            mPadding.right = Math.round(requiredPaddingGap - mPadding.left);
                            mPadding.bottom = mPadding.top = 0;
                        } else {
                            mPadding.right = mPadding.left = 0;
                            // Example: 200×400 with ratio 1 gives 100 px top and bottom.
                            float requiredPaddingGap = initialHeight - initialWidth / mRatio;
                            mPadding.top = Math.round(requiredPaddingGap / 2);
                            mPadding.bottom = Math.round(requiredPaddingGap - mPadding.top);
                        }
                        setPadding(mPadding.left, mPadding.top, mPadding.right, mPadding.bottom);
                        // Measured again so the children fit inside the new padding.
                        super.onMeasure(originWidthMeasureSpec, originHeightMeasureSpec);
                    }
                } else {
                    // Only the too-long side is shortened: 400×200 with ratio 1 becomes 200×200,
                    // measured EXACTLY so the parent's original spec no longer decides.
                    if (Math.abs(initialWidth - initialHeight * mRatio) > 0.01) {
                        int correctedWidth = initialWidth;
                        int correctedHeight = initialHeight;

                        float initialRatio = (float) initialWidth / initialHeight;
                        if (initialRatio > mRatio) {
                            correctedWidth = Math.round(initialHeight * mRatio);
                        } else {
                            correctedHeight = Math.round(initialWidth / mRatio);
                        }
                        super.onMeasure(
                                MeasureSpec.makeMeasureSpec(correctedWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(correctedHeight, MeasureSpec.EXACTLY)
                        );
                    }
                }
            }
        }
    }

    public float getBasicSide() {
        return mBasicSide;
    }

    public void setBasicSide(int basicSide) {
        // Values other than 1 and 2 become 0.
        if (basicSide != BASIC_WIDTH && basicSide != BASIC_HEIGHT) {
            basicSide = BASIC_DISABLED;
        }
        if (mBasicSide != basicSide) {
            mBasicSide = basicSide;
            requestLayout();
            invalidate();
        }
    }

    public float getRatio() {
        return mRatio;
    }

    public void setRatio(float ratio) {
        if (mRatio != ratio) {
            mRatio = ratio;
            requestLayout();
            invalidate();
        }
    }

    public boolean hasManagePadding() {
        return mManagePadding;
    }

    /**
     * @param flag set true if layout is able to manage its own padding. Manage padding means that it's always true that:
     *             {@code layoutWidth - layout.getPaddingRight() - layout.getPaddingLeft() == (layoutHeight - layout.getPaddingTop() - layout.getPaddingBottom()) * ratio}
     */
    public void managePadding(boolean flag) {
        // Turning management off leaves the last applied padding in place, since nothing resets
        // it.
        if (mManagePadding != flag) {
            mManagePadding = flag;
            requestLayout();
            invalidate();
        }
    }
}
