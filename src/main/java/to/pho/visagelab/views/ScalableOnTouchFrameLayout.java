/*
 * Grows a frame layout by 2.5% around its center while a finger is down and shrinks it back on
 * release. onMeasure reserves room so the enlarged content stays within the space it was given. A
 * match-parent axis is measured smaller by an offset, and dispatchDraw translates the children by
 * that offset. Any other axis gets padding of about 2.5% of its content. onTouchEvent consumes the
 * whole gesture and starts inAnimation or outAnimation.
 */
package to.pho.visagelab.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

public class ScalableOnTouchFrameLayout extends FrameLayout {
    public static final long DURATION = 100;
    public static final float SCALE_FACTOR = 1.025f;

    /**
     * Scales from 1 to SCALE_FACTOR about the view's center over DURATION ms; fill-after holds the
     * enlarged size until outAnimation replaces it.
     */
    private final ScaleAnimation inAnimation = new ScaleAnimation(1f, SCALE_FACTOR, 1f, SCALE_FACTOR, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    {
        inAnimation.setDuration(DURATION);
        inAnimation.setFillAfter(true);
    }

    /**
     * Scales back to 1 and, without fill-after, ends at the view's normal size.
     */
    private final ScaleAnimation outAnimation = new ScaleAnimation(SCALE_FACTOR, 1f, SCALE_FACTOR, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    {
        outAnimation.setDuration(DURATION);
    }

    /**
     * Per-axis offset for match-parent sizes, read by dispatchDraw.
     */
    private final Point mContentOffset = new Point();

    public ScalableOnTouchFrameLayout(Context context) {
        super(context);
        init();
    }

    public ScalableOnTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScalableOnTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScalableOnTouchFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    /**
     * Offset per side for a match-parent axis: the gap between size and size / SCALE_FACTOR,
     * rounded up to even and halved. Size 200 gives floor(195.12) = 195, a gap of 5, rounded to 6,
     * so the offset is 3.
     */
    private int getMatchParentPadding(int size) {
        int newSize = (int) Math.floor(size / SCALE_FACTOR);
        int paddingSum = size - newSize;
        if (paddingSum % 2 == 1) {
            paddingSum += 1;
        }
        return paddingSum >> 1;
    }

    /**
     * Padding per side for any other axis: 2.5% of the content size, rounded up to even and
     * halved, or −1 when that sum already equals the current padding. Content of 200 with no
     * padding gives ceil(about 5.0) = 5, rounded to 6, so 3 per side. Measured again at 206, the
     * content is still 200 and the sum 6 matches, so it returns −1 and the padding settles.
     */
    private int resolveWrapContentPadding(int size, int paddingFirst, int paddingLast) {
        int contentSize = size - paddingFirst - paddingLast;
        int newPaddingSum = (int) Math.ceil(contentSize * (SCALE_FACTOR - 1f));
        if (newPaddingSum % 2 == 1) {
            newPaddingSum += 1;
        }
        if (newPaddingSum != paddingFirst + paddingLast) {
            return newPaddingSum >> 1;
        } else {
            return -1;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Cleared so only axes that are match-parent in this pass keep an offset.
        mContentOffset.set(0, 0);

        final ViewGroup.LayoutParams lp = getLayoutParams();
        int newWidthMeasureSpec = widthMeasureSpec;
        int newHeightMeasureSpec = heightMeasureSpec;

        if (lp != null) {
            if (lp.width == LayoutParams.MATCH_PARENT) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                mContentOffset.x = getMatchParentPadding(width);
                // The spec keeps its mode and loses twice the offset: 200 becomes 194.
                newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width - (mContentOffset.x << 1), MeasureSpec.getMode(widthMeasureSpec));
            }
            if (lp.height == LayoutParams.MATCH_PARENT) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                mContentOffset.y = getMatchParentPadding(height);
                newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height - (mContentOffset.y << 1), MeasureSpec.getMode(heightMeasureSpec));
            }
        }

        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);


        if (lp != null) {
            int newPaddingHorizontal = -1;
            int newPaddingVertical = -1;

            // The size is resolved against the possibly shrunk spec. Because the measured size
            // includes the current padding, resolveWrapContentPadding strips it off to get the
            // content size.
            if (lp.width != LayoutParams.MATCH_PARENT) {
                int width = resolveSize(getMeasuredWidth(), newWidthMeasureSpec);

                newPaddingHorizontal = resolveWrapContentPadding(width,
                        getPaddingLeft(),
                        getPaddingRight());
            }
            if (lp.height != LayoutParams.MATCH_PARENT) {
                int height = resolveSize(getMeasuredHeight(), newHeightMeasureSpec);

                newPaddingVertical = resolveWrapContentPadding(height,
                        getPaddingTop(),
                        getPaddingBottom());
            }

            // Padding is rewritten when either axis gets a new value; an axis without one, such as
            // a match-parent axis, keeps its padding. The view is measured again because the sizes
            // depend on it.
            if (newPaddingHorizontal >= 0 || newPaddingVertical >= 0) {
                final int newPaddingLeft = (newPaddingHorizontal >= 0) ? newPaddingHorizontal : getPaddingLeft();
                final int newPaddingTop = (newPaddingVertical >= 0) ? newPaddingVertical : getPaddingTop();
                final int newPaddingRight = (newPaddingHorizontal >= 0) ? newPaddingHorizontal : getPaddingRight();
                final int newPaddingBottom = (newPaddingVertical >= 0) ? newPaddingVertical : getPaddingBottom();

                setPadding(newPaddingLeft, newPaddingTop, newPaddingRight, newPaddingBottom);

                super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        // Children are drawn shifted by the match-parent offset; with no offset the canvas is left
        // alone.
        if (mContentOffset.x != 0 || mContentOffset.y != 0) {
            int saveCount = canvas.save();
            canvas.translate(mContentOffset.x, mContentOffset.y);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The base class handles clicks and state first. Returning true on every event keeps this
        // view receiving the rest of the gesture, so the release that starts outAnimation arrives.
        // DOWN enlarges; UP, CANCEL and OUTSIDE shrink back; any other action changes nothing.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onFingerDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                onFingerUp();
                break;
        }
        return true;
    }

    private void onFingerUp() {
        startAnimation(outAnimation);
    }

    private void onFingerDown() {
        startAnimation(inAnimation);
    }
}
