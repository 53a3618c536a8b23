/*
 * Shows a frameless popup with six retouch checkboxes above an anchor view, with an arrow that
 * points at the anchor. showAsDropUp builds the fragment through create, which stores the starting
 * Retouch in the arguments. It then records the anchor and adds the fragment. onCreateDialog
 * restores the value and onCreateView fills the checkboxes, measures the width and posts the
 * positioning step. onResume fixes the window width. Toggling a box compares it with retouchValue
 * to enable Apply, and onClick hands the new and old values to ResultActivity before dismissing.
 */
package to.pho.visagelab.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import to.pho.visagelab.R;
import to.pho.visagelab.ResultActivity;
import to.pho.visagelab.model.Retouch;
import to.pho.visagelab.utils.Utils;

public class RetouchDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = RetouchDialogFragment.class.getSimpleName();
    /**
     * Bundle keys under which onSaveInstanceState stores dialogOffset, read back in
     * onCreateDialog.
     */
    private static final String EXTRA_DIALOG_OFFSET_X = "dialogOffsetX";
    private static final String EXTRA_DIALOG_OFFSET_Y = "dialogOffsetY";
    /**
     * Window coordinates of the anchor: x is its horizontal center, y its top edge, both set by
     * setAnchorView.
     */
    private final Point anchorPosition = new Point();
    /**
     * Window LayoutParams x/y relative to LEFT|BOTTOM gravity, computed in updateDialogPosition.
     */
    private final Point dialogOffset = new Point();
    /**
     * Natural width measured in onCreateView; while it is 0 updateDialogPosition does nothing.
     */
    private int dialogWidth;
    private View arrow;
    private Button btnApply;
    private CheckBox skin, eye, teeth, shine, wrinkle, color;
    /**
     * Paddings of the optional background view, used as limits for the arrow's left margin; they
     * stay 0 when that view is absent.
     */
    private int backgroundPaddingLeft;
    private int backgroundPaddingRight;
    /**
     * Value the checkboxes are compared against, so a box counts as changed only while it differs
     * from it.
     */
    private Retouch retouchValue;
    /**
     * Set to the same object as retouchValue in onCreateDialog and passed to applyRetouch as the
     * previous value.
     */
    private Retouch retouchOldValue;
    /**
     * One slot per box in the order skin, eye, teeth, shine, wrinkle, color; 1 means that box
     * differs from retouchValue.
     */
    private final int[] changeFlag = new int[]{0, 0, 0, 0, 0, 0};
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.skin: {
                    // XOR is true when the box now differs from the stored value. The button state
                    // is decided before the slot is updated, which the counting in
                    // setActiveStateOfApplyButton relies on.
                    if (retouchValue.skin ^ isChecked) {
                        setActiveStateOfApplyButton(1);
                        changeFlag[0] = 1;
                    } else {
                        setActiveStateOfApplyButton(0);
                        changeFlag[0] = 0;
                    }
                    break;
                }
                case R.id.shine: {
                    if (retouchValue.shine ^ isChecked) {
                        setActiveStateOfApplyButton(1);

                        changeFlag[3] = 1;
                    } else {
                        setActiveStateOfApplyButton(0);
                        changeFlag[3] = 0;
                    }
                    break;
                }
                case R.id.wrinkle: {
                    if (retouchValue.wrinkle ^ isChecked) {
                        setActiveStateOfApplyButton(1);

                        changeFlag[4] = 1;
                    } else {
                        setActiveStateOfApplyButton(0);

                        changeFlag[4] = 0;
                    }
                    break;
                }
                case R.id.eye: {
                    if (retouchValue.eye ^ isChecked) {
                        setActiveStateOfApplyButton(1);

                        changeFlag[1] = 1;
                    } else {
                        setActiveStateOfApplyButton(0);

                        changeFlag[1] = 0;
                    }
                    break;
                }

                case R.id.teeth: {
                    if (retouchValue.teeth ^ isChecked) {
                        setActiveStateOfApplyButton(1);

                        changeFlag[2] = 1;
                    } else {
                        setActiveStateOfApplyButton(0);

                        changeFlag[2] = 0;
                    }
                    break;
                }
                case R.id.color: {
                    if (retouchValue.color ^ isChecked) {
                        setActiveStateOfApplyButton(1);

                        changeFlag[5] = 1;
                    } else {
                        setActiveStateOfApplyButton(0);

                        changeFlag[5] = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // After recreation the value saved in onSaveInstanceState replaces the arguments, so edits
        // applied earlier are kept.
        if (savedInstanceState != null) {
            dialogOffset.set(savedInstanceState.getInt(EXTRA_DIALOG_OFFSET_X),
                    savedInstanceState.getInt(EXTRA_DIALOG_OFFSET_Y));
            retouchValue = savedInstanceState.getParcelable(Retouch.TAG);
        } else {
            retouchValue = getArguments().getParcelable(Retouch.TAG);
        }
        // Both fields hold one reference until onClick assigns a new Retouch to retouchValue.
        retouchOldValue = retouchValue;
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A tap outside the popup closes it without applying anything.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.retouch_popup, container, false);
        btnApply = (Button) contentView.findViewById(R.id.btnApplied);
        btnApply.setOnClickListener(this);
        // Starts disabled because every box initially matches retouchValue.
        btnApply.setEnabled(false);
        skin = (CheckBox) contentView.findViewById(R.id.skin);
        eye = (CheckBox) contentView.findViewById(R.id.eye);
        teeth = (CheckBox) contentView.findViewById(R.id.teeth);
        shine = (CheckBox) contentView.findViewById(R.id.shine);
        wrinkle = (CheckBox) contentView.findViewById(R.id.wrinkle);
        color = (CheckBox) contentView.findViewById(R.id.color);
        // Boxes are set before the listeners are attached below, so this initial state does not
        // fire onCheckedChanged or touch changeFlag.
        skin.setChecked(retouchValue.skin);
        eye.setChecked(retouchValue.eye);
        teeth.setChecked(retouchValue.teeth);
        shine.setChecked(retouchValue.shine);
        wrinkle.setChecked(retouchValue.wrinkle);
        color.setChecked(retouchValue.color);
        skin.setOnCheckedChangeListener(checkedListener);
        eye.setOnCheckedChangeListener(checkedListener);
        teeth.setOnCheckedChangeListener(checkedListener);
        shine.setOnCheckedChangeListener(checkedListener);
        wrinkle.setOnCheckedChangeListener(checkedListener);
        color.setOnCheckedChangeListener(checkedListener);
        arrow = contentView.findViewById(R.id.arrow);
        View backgroundView = contentView.findViewById(android.R.id.background);
        if (backgroundView != null) {
            backgroundPaddingLeft = backgroundView.getPaddingLeft();
            backgroundPaddingRight = backgroundView.getPaddingRight();
        }

        // UNSPECIFIED lets the layout report its natural width, which becomes dialogWidth.
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(measureSpec, measureSpec);
        dialogWidth = contentView.getMeasuredWidth();
        // Posted so positioning runs after layout, when the dialog exists and the arrow has a real
        // width.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                updateDialogPosition();
            }
        });
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {

                // Forces the window to the measured width; the offsets in updateDialogPosition
                // assume this width.
                window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void setAnchorView(View anchor) {
        if (anchor != null) {
            Context context = anchor.getContext();
            if (context != null) {
                int[] position = new int[2];
                anchor.getLocationInWindow(position);
                // Horizontal center: an anchor at left 100 with width 60 gives x = 130.
                anchorPosition.x = position[0] + (anchor.getWidth() >> 1);
                anchorPosition.y = position[1];
                // When called from showAsDropUp there is no dialog yet and dialogWidth is 0, so
                // this returns at once; the call posted in onCreateView applies the position.
                updateDialogPosition();
            }
        }
    }

    private void updateDialogPosition() {
        updateDialogPosition(getDialog());
    }

    private void updateDialogPosition(Dialog dialog) {
        if (dialog != null && dialogWidth > 0) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.AnimationDropDownUp);
                Context context = dialog.getContext();
                Point windowSize = Utils.getAppDisplaySize(context);
                int offset = context.getResources().getDimensionPixelOffset(R.dimen.retouch_popup_display_padding);
                // Rounded-up halves, e.g. a width of 601 gives 301.
                int halfDialogWidth = (dialogWidth + 1) >> 1;
                int windowCenter = (windowSize.x + 1) >> 1;
                int arrowW = arrow.getWidth();
                int arrowCenter = (arrowW >> 1);

                // Center the dialog over the anchor, clamped to the display padding
                int x = offset;

                // Example with a 1080-wide display, a 600-wide dialog and offset 20: half = 300,
                // center = 540. Anchor 900 exceeds 1080-300-20 = 760, so x = 460; anchor 600 gives
                // x = 300. Anchor 400 exceeds 320, so x = 100; anchor 200 keeps x = 20.
                if (anchorPosition.x >= windowCenter) {
                    if (anchorPosition.x <= windowSize.x - halfDialogWidth - offset) {
                        x = anchorPosition.x - halfDialogWidth;
                    } else {
                        x = windowSize.x - dialogWidth - offset;
                    }
                } else {
                    if (anchorPosition.x > halfDialogWidth + offset) {
                        x = anchorPosition.x - halfDialogWidth;
                    }
                }
                dialogOffset.x = x;
                // With BOTTOM gravity, y is the distance from the bottom, so the popup's bottom
                // edge sits at the anchor's top.
                dialogOffset.y = windowSize.y - anchorPosition.y;
                window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                WindowManager.LayoutParams params = window.getAttributes();
                // Attributes are re-applied only when the offset actually changed, avoiding a
                // redundant window update.
                if (params.x != dialogOffset.x || params.y != dialogOffset.y) {
                    params.x = dialogOffset.x;
                    params.y = dialogOffset.y;

                    window.setAttributes(params);
                }
                // Left margin that puts the arrow's center under the anchor: anchor 900, dialog x
                // 460, arrow 40 wide gives 900-460-20 = 420. The result is clamped between the
                // left padding and dialogWidth minus right padding minus arrow width.
                int arrowOffset = anchorPosition.x - dialogOffset.x - arrowCenter;
                if (arrowOffset < backgroundPaddingLeft) {
                    arrowOffset = backgroundPaddingLeft;
                } else {
                    int arrowOffsetMax = dialogWidth - backgroundPaddingRight - arrowW;
                    if (arrowOffset > arrowOffsetMax) {
                        arrowOffset = arrowOffsetMax;
                    }
                }
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow.getLayoutParams();
                // Falls back to fresh wrap-content params when the arrow has none yet, so the
                // margin can still be set.
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                lp.setMargins(arrowOffset, lp.topMargin, lp.rightMargin, lp.bottomMargin);
                arrow.setLayoutParams(lp);
            }
        }
    }

    public static RetouchDialogFragment findFragment(@NonNull FragmentManager fragmentManager) {
        return (RetouchDialogFragment) fragmentManager.findFragmentByTag(TAG);
    }

    @NonNull
    public static RetouchDialogFragment create(Retouch initValue) {

        final RetouchDialogFragment dialog = new RetouchDialogFragment();
        // No frame and the default theme (0); the dialog's own layout draws the background and
        // arrow.
        dialog.setStyle(STYLE_NO_FRAME, 0);
        Bundle arg = new Bundle();
        // Read back in onCreateDialog on a first creation.
        arg.putParcelable(Retouch.TAG, initValue);
        dialog.setArguments(arg);
        return dialog;
    }

    public static void showAsDropUp(@NonNull FragmentManager fragmentManager, View anchorView, Retouch initValue) {
        final RetouchDialogFragment dialog = create(initValue);
        dialog.setAnchorView(anchorView);
        // commitAllowingStateLoss lets this run even after the host saved its state, at the price
        // of the transaction being lost if the state is then restored.
        fragmentManager.beginTransaction().add(dialog, RetouchDialogFragment.TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // The new value is built from the current boxes; the host activity must be a
        // ResultActivity or the cast fails.
        retouchValue = new Retouch(skin.isChecked(), eye.isChecked(), teeth.isChecked(),
                shine.isChecked(), wrinkle.isChecked(), color.isChecked());
        ((ResultActivity) getActivity()).applyRetouch(retouchValue, retouchOldValue);

        dismissAllowingStateLoss();
    }

    /**
     * Called before changeFlag is updated for the box that fired. flag starts at 1 and counts
     * unchanged entries. When a box returns to its start value (changed 0), flag == 6 means it was
     * the only differing box, so the button reverts to disabled.
     */
    private void setActiveStateOfApplyButton(int changed) {
        int flag = 1;

        for (int aChangeFlag : changeFlag) {
            if (aChangeFlag == 0) {
                flag++;
            }
        }
        // Example: skin toggled on then off with nothing else changed leaves [1,0,0,0,0,0], five
        // zeros, flag 6, so the button is disabled. If eye had also changed, flag would be 5 and
        // the button stays enabled.
        if (changed == 1 || flag != 6) {
            btnApply.setEnabled(true);
            btnApply.setText(getResources().getString(R.string.apply));
        } else {
            btnApply.setEnabled(false);
            btnApply.setText(getResources().getString(R.string.applied));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores retouchValue, which after onClick is the applied value rather than the starting
        // one.
        outState.putParcelable(Retouch.TAG, retouchValue);
        outState.putInt(EXTRA_DIALOG_OFFSET_X, dialogOffset.x);
        outState.putInt(EXTRA_DIALOG_OFFSET_Y, dialogOffset.y);
    }
}
