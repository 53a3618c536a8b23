/*
 * Button that fades its top compound icon on press or select by wrapping it in
 * AlphaBitmapDrawable, and can draw an extra drawable, taken from the first AlphaButton attribute,
 * behind its text. That drawable fills the text area widened by the drawable's own padding and
 * takes on the button's drawable state whenever it changes.
 */
package to.pho.visagelab.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;

import to.pho.visagelab.R;

public class AlphaButton extends StylizedButton {
    /**
     * Stays null with the one-argument constructor, which reads no attributes.
     */
    private Drawable labelDrawable;
    private Rect paddingRect;

    public AlphaButton(Context context) {
        super(context);
    }

    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomAttributes(context, attrs);
    }

    public AlphaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomAttributes(context, attrs);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Only a top BitmapDrawable is wrapped; other drawables pass through unchanged.
        if (top instanceof BitmapDrawable) {
            top = new AlphaBitmapDrawable(((BitmapDrawable) top));
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        if (labelDrawable != null) {
            int paddingLeft = getCompoundPaddingLeft();
            int paddingTop = getExtendedPaddingTop();
            // Right and bottom edges in view coordinates, e.g. a 200 px wide button with 16 px
            // compound right padding gives 184.
            int paddingRight = getRight() - getLeft() - getCompoundPaddingRight();
            int paddingBottom = getBottom() - getTop() - getExtendedPaddingBottom();

            // Scroll offsets are added so the drawable stays over the visible text area when the
            // text scrolls.
            int left = paddingLeft + getScrollX();
            int top = paddingTop + getScrollY();
            int right = paddingRight + getScrollX();
            int bottom = paddingBottom + getScrollY();

            // Each edge moves outward by the drawable's padding, e.g. a left padding of 8 puts the
            // left edge 8 px left of the text area.
            labelDrawable.setBounds(
                    left - paddingRect.left,
                    top - paddingRect.top,
                    right + paddingRect.right,
                    bottom + paddingRect.bottom
            );
            labelDrawable.draw(canvas);
        }
        // Super draws afterwards, so the text paints over the label drawable.
        super.onDraw(canvas);
    }

    private void setCustomAttributes(Context context, AttributeSet set) {
        TypedArray values = context.obtainStyledAttributes(set, R.styleable.AlphaButton);

        // A null value means the attribute is absent, and labelDrawable and paddingRect then stay
        // null.
        TypedValue value = values.peekValue(0);
        if (value != null) {
            labelDrawable = values.getDrawable(0);
            paddingRect = new Rect();
            labelDrawable.getPadding(paddingRect);
        }
        values.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (labelDrawable != null) {
            int[] state = getDrawableState();
            labelDrawable.setState(state);
        }
    }
}
