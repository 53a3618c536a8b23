/*
 * Builds each custom view from an attribute set made with Robolectric and checks its measured
 * size, padding, rotation or alpha against worked numbers. Most cases wrap one fixed-size child in
 * the view under test and measure without limits, so the measured size is what the view needs to
 * hold that child.
 */
package to.pho.visagelab.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import to.pho.visagelab_pro.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each control built from an XML attribute set, and the rule it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomControlsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A size of 0 with UNSPECIFIED puts no limit on the parent's size.
     */
    private static final int UNSPECIFIED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    private static <T extends ViewGroup> T withChild(T parent, int width, int height) {
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View child = new View(parent.getContext());
        child.setMinimumWidth(width);
        child.setMinimumHeight(height);
        parent.addView(child, new FrameLayout.LayoutParams(width, height));
        // Measured with no limits, so the parent's size is whatever it works out from the child
        // plus its own padding.
        parent.measure(UNSPECIFIED, UNSPECIFIED);
        return parent;
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    @Test
    public void rotatedLayoutsReadTheRotationAndGrowToHoldTheContent() {
        RotatedFrameLayout frame = new RotatedFrameLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.rotation, "-90").build());
        // -90 must come back as the same turn written between 0 and 360.
        assertEquals(270f, frame.getRotationDeg(), 0f);
        frame = withChild(new RotatedFrameLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.rotation, "45").build()), 100, 100);
        // A 100 by 100 child turned 45 degrees spans its diagonal, 100 × √2 ≈ 141.4, which the
        // width rounds up to 142.
        assertEquals(142, frame.getMeasuredWidth());

        RotatedRelativeLayout relative = withChild(new RotatedRelativeLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.rotation, "90").build()), 100, 50);
        // At 90 degrees the sides of the 100 by 50 child swap, giving a view 50 wide and 100 high.
        assertEquals(50, relative.getMeasuredWidth());
        assertEquals(100, relative.getMeasuredHeight());
    }

    @Test
    public void rotatedLayoutsFollowRemeasuresAndRotationChanges() {
        RotatedFrameLayout frame = withChild(new RotatedFrameLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.rotation, "45").build()), 100, 100);
        // Measuring a second time must still give 142, so padding from the first pass is not added
        // again.
        frame.measure(UNSPECIFIED, UNSPECIFIED);
        assertEquals("padding grew on a second measure", 142, frame.getMeasuredWidth());
        activity.setContentView(frame, frame.getLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        frame.setRotationDeg(90);
        // The rotation change must ask for a new layout by itself; running the looper carries that
        // out, and at 90 degrees the square child fits in 100.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no relayout after the rotation changed", 100, frame.getMeasuredWidth());

        RotatedRelativeLayout relative = withChild(new RotatedRelativeLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.rotation, "45").build()), 100, 50);
        relative.setRotationDeg(0);
        relative.measure(UNSPECIFIED, UNSPECIFIED);
        Rect dirty = new Rect(10, 10, 20, 20);
        // With rotation 0 the dirty rect passes through unchanged, and the zero offsets mean only
        // rotation could move it.
        relative.invalidateChildInParent(new int[]{0, 0}, dirty);
        assertEquals("unrotated child's dirty rect moved", new Rect(10, 10, 20, 20), dirty);
    }

    @Test
    public void proportionalFrameHoldsItsRatio() {
        ProportionalFrameLayout frame = new ProportionalFrameLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratio, "2").addAttribute(R.attr.basicSide, "width").build());
        assertEquals(ProportionalFrameLayout.BASIC_WIDTH, frame.getBasicSide(), 0f);
        frame.measure(exactly(400), exactly(400));
        assertEquals(400, frame.getMeasuredWidth());
        // Ratio 2 on a width base gives a height of 400 / 2 = 200, even though 400 was offered
        // exactly.
        assertEquals(200, frame.getMeasuredHeight());

        frame = new ProportionalFrameLayout(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.ratio, "1")
                .addAttribute(R.attr.basicSide, "height").addAttribute(R.attr.managePadding, "true").build());
        frame.measure(exactly(500), exactly(1000));
        assertEquals(1000, frame.getMeasuredHeight());
        assertEquals(250, frame.getPaddingTop());
        // With ratio 1, a height base and managed padding, the 500-wide view keeps its full 1000
        // height and pads the difference evenly: (1000 − 500) / 2 = 250 at top and bottom.
        assertEquals(250, frame.getPaddingBottom());
    }

    @Test
    public void scalableFramePadsWrappedContentForTheScaledUpSize() {
        ScalableOnTouchFrameLayout frame = withChild(new ScalableOnTouchFrameLayout(activity,
                Robolectric.buildAttributeSet().build()), 200, 100);
        assertEquals(3, frame.getPaddingLeft());
        assertEquals(2, frame.getPaddingTop());
        // The padding goes on both sides: 200 + 2 × 3 = 206 and 100 + 2 × 2 = 104.
        assertEquals(206, frame.getMeasuredWidth());
        assertEquals(104, frame.getMeasuredHeight());
    }

    @Test
    public void alphaDrawableDimsWhilePressedOrSelected() {
        BitmapDrawable inner = new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        AlphaBitmapDrawable drawable = new AlphaBitmapDrawable(inner);
        assertEquals(0xFF, inner.getAlpha());
        drawable.setState(new int[]{android.R.attr.state_pressed});
        // Pressed lowers the inner drawable's alpha from 0xFF to 0x64, enabled alone brings full
        // alpha back, and selected dims it the same way as pressed.
        assertEquals(0x64, inner.getAlpha());
        drawable.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(0xFF, inner.getAlpha());
        drawable.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected});
        assertEquals(0x64, inner.getAlpha());
    }
}
