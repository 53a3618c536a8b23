/*
 * A bottom-anchored dialog lets the user toggle six retouch checkboxes and sends the chosen set to
 * the hosting ResultActivity. show() packs the starting Retouch and a vertical offset into the
 * fragment arguments. onCreateView reads them back, positions the window, fills the checkboxes and
 * attaches one shared listener. That listener compares each box with its opening value and records
 * one change flag per box in changeFlag. setActiveStateOfApplyButton then enables the apply button
 * only while some box differs. Pressing the button builds a new Retouch from the boxes, hands both
 * the new and the opening value to the activity, and closes the dialog.
 */
package to.pho.visagelab.fragments;

import android.app.Dialog;
import android.os.Bundle;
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

import to.pho.visagelab.ResultActivity;
import to.pho.visagelab.model.Retouch;
import to.pho.visagelab_pro.R;

public class RetouchDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Used as the fragment-manager tag when show() adds the dialog.
     */
    public static final String TAG = RetouchDialog.class.getSimpleName();

    private CheckBox skin;
    private CheckBox eye;
    private CheckBox teeth;
    private CheckBox shine;
    private CheckBox wrinkle;
    private CheckBox color;

    /**
     * Offset of the dialog window from the bottom edge, in pixels as WindowManager.LayoutParams.y
     * expects; kept so onSaveInstanceState can store it.
     */
    private int yOffset;

    private Button btnApply;

    /**
     * One entry per checkbox in the order skin, eye, teeth, shine, wrinkle, color: 1 while that
     * box differs from its opening value, 0 while it matches; all start at 0 because the boxes
     * start at the opening values.
     */
    private final int[] changeFlag = {0, 0, 0, 0, 0, 0};

    /**
     * retouchValue is what the boxes are compared against and, after Apply, holds the new
     * selection; retouchOldValue keeps the opening value so it can be passed to the activity
     * alongside the new one.
     */
    private Retouch retouchValue;
    private Retouch retouchOldValue;

    /**
     * One listener serves all six boxes, told apart by view id; each case updates the button
     * before writing its own flag, which the counting in setActiveStateOfApplyButton relies on.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.skin:
                    // !(a ^ b) is true when the box matches its opening value; for example,
                    // unticking skin when retouchValue.skin is true gives isChecked false, the XOR
                    // is true, so the else branch sets changeFlag[0] to 1.
                    if (!(retouchValue.skin ^ isChecked)) {
                        setActiveStateOfApplyButton(0);
                        changeFlag[0] = 0;
                    } else {
                        setActiveStateOfApplyButton(1);
                        changeFlag[0] = 1;
                    }
                    break;
                case R.id.eye:
                    if (!(retouchValue.eye ^ isChecked)) {
                        setActiveStateOfApplyButton(0);
                        changeFlag[1] = 0;
                    } else {
                        setActiveStateOfApplyButton(1);
                        changeFlag[1] = 1;
                    }
                    break;
                case R.id.teeth:
                    if (!(retouchValue.teeth ^ isChecked)) {
                        setActiveStateOfApplyButton(0);
                        changeFlag[2] = 0;
                    } else {
                        setActiveStateOfApplyButton(1);
                        changeFlag[2] = 1;
                    }
                    break;
                case R.id.shine:
                    if (!(retouchValue.shine ^ isChecked)) {
                        setActiveStateOfApplyButton(0);
                        changeFlag[3] = 0;
                    } else {
                        setActiveStateOfApplyButton(1);
                        changeFlag[3] = 1;
                    }
                    break;
                case R.id.wrinkle:
                    if (!(retouchValue.wrinkle ^ isChecked)) {
                        setActiveStateOfApplyButton(0);
                        changeFlag[4] = 0;
                    } else {
                        setActiveStateOfApplyButton(1);
                        changeFlag[4] = 1;
                    }
                    break;
                case R.id.color:
                    if (!(retouchValue.color ^ isChecked)) {
                        setActiveStateOfApplyButton(0);
                        changeFlag[5] = 0;
                    } else {
                        setActiveStateOfApplyButton(1);
                        changeFlag[5] = 1;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The framework recreates the fragment through this empty constructor, so state must come from
     * the arguments or the saved bundle rather than from fields set in show().
     */
    public RetouchDialog() {
    }

    public static void show(FragmentManager manager, int yOffset, Retouch retouchValue) {
        RetouchDialog fragment = new RetouchDialog();
        // STYLE_NO_FRAME draws no dialog frame, leaving all drawing to the view returned by
        // onCreateView.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        fragment.yOffset = yOffset;
        Bundle arg = new Bundle();
        arg.putParcelable(Retouch.TAG, retouchValue);
        // yOffset also goes into the arguments because onCreateView reads it from there and
        // overwrites the field set above.
        arg.putInt("yOffset", yOffset);
        fragment.setArguments(arg);
        fragment.show(manager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // A recreated dialog reads the bundle written by onSaveInstanceState, which uses the same
        // Retouch.TAG and "yOffset" keys, so the reads below work for either source.
        final Bundle arguments = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        retouchValue = arguments.getParcelable(Retouch.TAG);
        yOffset = arguments.getInt("yOffset");
        // The opening value is captured once per view creation and is what onClick reports as the
        // previous value.
        retouchOldValue = retouchValue;
        window.setWindowAnimations(R.style.AnimationDropDownUp);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        // With BOTTOM gravity, y counts upward from the bottom edge, so the dialog sits yOffset
        // pixels above it.
        params.y = yOffset;
        window.setAttributes(params);

        final View contentView = inflater.inflate(R.layout.retouch_popover, container, false);
        btnApply = (Button) contentView.findViewById(R.id.btnApplied);
        btnApply.setOnClickListener(this);
        // Starts disabled because nothing differs from the opening value yet.
        btnApply.setEnabled(false);
        skin = (CheckBox) contentView.findViewById(R.id.skin);
        eye = (CheckBox) contentView.findViewById(R.id.eye);
        teeth = (CheckBox) contentView.findViewById(R.id.teeth);
        shine = (CheckBox) contentView.findViewById(R.id.shine);
        wrinkle = (CheckBox) contentView.findViewById(R.id.wrinkle);
        color = (CheckBox) contentView.findViewById(R.id.color);

        // Boxes get their values before the listeners are attached, so these initial settings
        // never reach checkedListener or touch changeFlag.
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

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Only btnApply registers this click listener, so any click means apply; the host activity
        // must be a ResultActivity or the cast below throws ClassCastException.
        retouchValue = new Retouch(skin.isChecked(), eye.isChecked(), teeth.isChecked(), shine.isChecked(), wrinkle.isChecked(), color.isChecked());
        ((ResultActivity) getActivity()).applyRetouch(retouchValue, retouchOldValue);
        // dismissAllowingStateLoss still closes the dialog after the activity has saved its state,
        // where dismiss() would throw.
        dismissAllowingStateLoss();
    }

    /**
     * changed is 1 when the toggled box now differs from its opening value, and 0 when it matches
     * again.
     */
    private void setActiveStateOfApplyButton(int changed) {

        // starts at 1: the flag of the box being toggled is updated only after this call
        int change = 1;
        // Trace: skin was toggled once (changeFlag[0] is 1) and is now toggled back, so changed is
        // 0; the other five flags are 0, change ends at 6, and the button is disabled with the
        // "applied" text. If eye still differed too, change would be 5 and the button stays
        // enabled.
        for (int aChangeFlag : changeFlag) {
            if (aChangeFlag == 0)
                change++;
        }

        // changed == 1 covers the box just moved away from its opening value; change != 6 covers
        // some other box that still differs.
        if (changed == 1 || change != 6) {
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
        // Stores the current selection and offset under the keys onCreateView reads, so a
        // recreated dialog starts from them.
        outState.putParcelable(Retouch.TAG, retouchValue);
        outState.putParcelable("retouchOld", retouchOldValue);
        outState.putInt("yOffset", yOffset);
    }

}
