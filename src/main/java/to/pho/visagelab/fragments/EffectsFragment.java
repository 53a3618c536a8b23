/*
 * Shows a bottom-anchored dialog where the user picks an effect category with four radio buttons
 * and an effect from a horizontal list, and reports each pick to the hosting ResultActivity. The
 * fragment keeps the current category in mGroupPosition and, in mEffectPositions, one remembered
 * item index per category. setGroupPosition loads that category's effects into the adapter,
 * setEffectPosition records a pick, and both end in selectEffect, which marks the remembered item
 * for the current category. The starting selection comes from the arguments written by show, or
 * after recreation from onSaveInstanceState, and dismissal is reported back to a live activity.
 */
package to.pho.visagelab.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import to.pho.visagelab.R;
import to.pho.visagelab.ResultActivity;
import to.pho.visagelab.adapter.EffectAdapter;
import to.pho.visagelab.adapter.OnItemClickListener;
import to.pho.visagelab.model.Effect;
import to.pho.visagelab.model.EffectsArrays;
import to.pho.visagelab.utils.Utils;

/**
 * Effect fragment
 */

public class EffectsFragment extends DialogFragment {
    public static final String TAG = EffectsFragment.class.getSimpleName();

    private static final String GROUP_POSITION = "groupPosition";
    private static final String EFFECT_POSITION = "effectPositions";

    /**
     * The index in this array is the category position, so the switch in enchCategoryChanged and
     * this order must agree.
     */
    private final int[] GROUP_RADIO_BUTTON_IDS = new int[]{
            R.id.radioButton1,
            R.id.radioButton2,
            R.id.radioButton3,
            R.id.radioButton4};
    /**
     * One slot per category, the same length as GROUP_RADIO_BUTTON_IDS; -1 means no effect is
     * remembered for that category.
     */
    private final int[] mEffectPositions = new int[4];

    private EffectAdapter mEffectsAdapter;
    /**
     * Stays -1 until the first setGroupPosition call; setEffectPosition and selectEffect index
     * mEffectPositions with it, so they must not run before a category is set.
     */
    private int mGroupPosition = -1;

    /**
     * Creates the dialog without a frame, using the theme that style implies, and shows it under
     * TAG so find can look it up later.
     */
    public static void show(FragmentManager fragmentManager,
                            int groupPosition,
                            int effectPosition) {
        Bundle arg = new Bundle();
        arg.putInt(GROUP_POSITION, groupPosition);
        arg.putInt(EFFECT_POSITION, effectPosition);

        EffectsFragment fragment = new EffectsFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        fragment.setArguments(arg);
        fragment.show(fragmentManager, TAG);
    }

    @Nullable
    public static EffectsFragment find(@Nullable FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            if (fragment instanceof EffectsFragment) {
                return (EffectsFragment) fragment;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        // Pins the window to the bottom edge across the full width, with the slide-up animation
        // used as it appears and leaves.
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.AnimationSlideUp);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.effects_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();

        RecyclerView effectsRecyclerView = (RecyclerView) view.findViewById(R.id.effects);
        effectsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        mEffectsAdapter = new EffectAdapter(context);
        effectsRecyclerView.setAdapter(mEffectsAdapter);

        RadioGroup group = (RadioGroup) view.findViewById(R.id.effectsCategories);

        // A fresh start takes the category and effect from the arguments; the category must be set
        // first because setEffectPosition writes into the slot for mGroupPosition.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            setGroupPosition(args.getInt(GROUP_POSITION));
            setEffectPosition(args.getInt(EFFECT_POSITION));
        } else {
            // After recreation the saved per-category array is copied back before
            // setGroupPosition, so the reloaded list marks the remembered item.
            mGroupPosition = savedInstanceState.getInt(GROUP_POSITION);
            System.arraycopy(savedInstanceState.getIntArray(EFFECT_POSITION), 0, mEffectPositions, 0, mEffectPositions.length);
            setGroupPosition(mGroupPosition);
        }

        // The listener is attached only after the starting state is applied, so checking a radio
        // button during setup does not call back into setGroupPosition.
        group.setOnCheckedChangeListener(enchCategoryChanged);
        mEffectsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull RecyclerView.ViewHolder vh) {
                // NO_POSITION means the holder is no longer tied to an item; tapping the effect
                // already selected in this category is ignored as well.
                int position = vh.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION &&
                        position != mEffectPositions[mGroupPosition]) {

                    Effect data = mEffectsAdapter.getItemData(position);
                    if (data != null) {
                        data.isPro();

                        ((ResultActivity) getActivity())
                                .applyEffect(data, mGroupPosition, position);
                        // Recorded only after the activity has applied the effect, and the host
                        // must be a ResultActivity for that cast to succeed; a nonzero position
                        // here drops the remembered picks of every other category.
                        setEffectPosition(position);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after the dialog has been shown, so the full-width, content-high size is set on the
        // live window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the whole per-category array, not just the current pick, so every category's
        // selection survives recreation.
        outState.putInt(GROUP_POSITION, mGroupPosition);
        outState.putIntArray(EFFECT_POSITION, mEffectPositions);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Activity activity = getActivity();
        // Notifies the activity only while it is still alive; isDestroyed exists only from API 17,
        // so that part is evaluated only when Utils.hasJellyBeanMR1() is true.
        if (activity instanceof ResultActivity &&
                !activity.isFinishing() &&
                (!Utils.hasJellyBeanMR1() || !activity.isDestroyed())) {
            ((ResultActivity) activity).onDismissEffectsFragment();
        }
    }

    private final RadioGroup.OnCheckedChangeListener enchCategoryChanged = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            int groupPosition;

            // Maps the checked radio id to a category index in GROUP_RADIO_BUTTON_IDS order; any
            // other id, including the -1 a RadioGroup sends when cleared, is ignored.
            switch (id) {
                case R.id.radioButton1: {
                    groupPosition = 0;
                    break;
                }
                case R.id.radioButton2: {
                    groupPosition = 1;
                    break;
                }
                case R.id.radioButton3: {
                    groupPosition = 2;
                    break;
                }
                case R.id.radioButton4: {
                    groupPosition = 3;
                    break;
                }
                default: {
                    return;
                }
            }

            setGroupPosition(groupPosition);
        }
    };

    /**
     * Stores the category, then, while the view exists, checks its radio button, loads
     * EffectsArrays.getEffectsData(position) into the adapter and marks the remembered effect
     * again.
     */
    public void setGroupPosition(int position) {
        if (position < 0 &&
                position >= GROUP_RADIO_BUTTON_IDS.length) {
            throw new IllegalArgumentException("Illegal group position value: " + position);
        }
        mGroupPosition = position;

        View view = getView();
        if (view != null) {
            int newCheckedGroupRadioButtonId = GROUP_RADIO_BUTTON_IDS[position];
            RadioButton newCheckedGroupRadioButton = (RadioButton) view.findViewById(newCheckedGroupRadioButtonId);
            // When called from code with a new category, checking the button fires
            // enchCategoryChanged once the listener is attached, which calls this method again
            // with the same position.
            if (!newCheckedGroupRadioButton.isChecked()) {
                newCheckedGroupRadioButton.setChecked(true);
            }

            if (mEffectsAdapter != null) {
                mEffectsAdapter.setEffects(EffectsArrays.getEffectsData(position));
                selectEffect();
            }
        }
    }

    /**
     * Throws when the position is past the adapter's current list, so the category's effects must
     * already be loaded. Position 0 is stored for every category, while any other value is kept
     * only for the current one and the rest become -1. Example: in category 2, position 5 gives
     * [-1, -1, 5, -1], so switching to category 0 selects -1; position 0 gives [0, 0, 0, 0].
     */
    public void setEffectPosition(int effectPosition) {
        if (mEffectsAdapter != null &&
                effectPosition >= mEffectsAdapter.getItemCount()) {
            throw new IllegalArgumentException("Illegal effect position value: " + effectPosition);
        }

        if (effectPosition == 0) {
            // zero need for all
            for (int i = mEffectPositions.length - 1; i >= 0; i--) {
                mEffectPositions[i] = 0;
            }
        } else {
            for (int i = mEffectPositions.length - 1; i >= 0; i--) {
                mEffectPositions[i] = -1;
            }
            mEffectPositions[mGroupPosition] = effectPosition;
        }

        selectEffect();
    }

    /**
     * Passes the remembered index for the current category, which may be -1, to the adapter's
     * setItemSelected.
     */
    private void selectEffect() {
        if (mEffectsAdapter != null) {
            int position = mEffectPositions[mGroupPosition];
            mEffectsAdapter.setItemSelected(position);
        }
    }

}
