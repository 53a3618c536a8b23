/*
 * Gives a view a press effect by installing itself as the view's touch listener. A down event
 * plays a 100 ms scale, about the view's center, up to 2.5 percent larger, and up or cancel plays
 * the reverse. onTouch always returns false, so the view's own touch handling still gets every
 * event.
 */
package to.pho.visagelab.views;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import to.pho.visagelab.utils.Utils;

public class ScaleViewAttacher implements View.OnTouchListener {
    private static final float SCALE_FACTOR = 1.025f;
    private static final long DURATION = 100;
    private final ScaleAnimation inAnimation = new ScaleAnimation(1, SCALE_FACTOR, 1,
            SCALE_FACTOR, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
    private final ScaleAnimation outAnimation = new ScaleAnimation(SCALE_FACTOR, 1, SCALE_FACTOR,
            1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ScaleViewAttacher(View view) {
        if (Utils.hasHoneycomb() && !Utils.hasJellyBeanMR1()) {
            view.setRotation(0);
        }
        view.setOnTouchListener(this);
        inAnimation.setDuration(DURATION);
        // Fill-after keeps the view enlarged while the finger stays down. The out animation has no
        // fill-after, so once it ends the view draws at its normal size again.
        inAnimation.setFillAfter(true);
        outAnimation.setDuration(DURATION);
    }

    private void onFingerUp(View view) {
        view.startAnimation(outAnimation);
    }

    private void onFingerDown(View view, float x, float y) {
        view.startAnimation(inAnimation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onFingerDown(v, e.getX(), e.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onFingerUp(v);
                break;
        }
        return false;
    }
}
