/*
 * Shows a cancelable, transparent-background loading dialog with an optional title, managed
 * through static helpers that all use one fragment tag. show stores a session id and the title
 * resource in the arguments and adds the fragment. find and hide look it up by that tag. When the
 * user cancels, the stored session id is passed to the registered OnCancelListener.
 */
package to.pho.visagelab.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import to.pho.visagelab.R;
import to.pho.visagelab.utils.Utils;

public class WaitDialog extends DialogFragment {
    public static final String TAG = Utils.getTag(WaitDialog.class);
    private static final String EXTRA_TITLE_RES_ID = "title_res_id";
    private OnCancelListener onCancelListener;

    public WaitDialog() {
    }

    public static WaitDialog show(double sessionId, @NonNull FragmentManager fragmentManager, int titleResId) {
        final WaitDialog instance = new WaitDialog();
        final Bundle args = new Bundle();
        args.putDouble("session_id", sessionId);
        args.putInt(EXTRA_TITLE_RES_ID, titleResId);
        instance.setArguments(args);
        // The add is committed asynchronously, so find called right after show may not see the
        // fragment yet.
        fragmentManager.beginTransaction().add(instance, TAG).commitAllowingStateLoss();
        return instance;
    }

    @Nullable
    public static WaitDialog find(@Nullable FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            final Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            // Another fragment type registered under the same tag yields null instead of a failed
            // cast.
            if (fragment instanceof WaitDialog) {
                return (WaitDialog) fragment;
            }
        }
        return null;
    }

    /**
     * Returns true only when a dialog was found and its removal committed.
     */
    public static boolean hide(@NonNull FragmentManager fragmentManager) {
        final Fragment waitDialog = find(fragmentManager);
        if (waitDialog != null) {
            fragmentManager.beginTransaction().remove(waitDialog).commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getContext();
        final int titleResId = getArguments().getInt(EXTRA_TITLE_RES_ID);
        final View view = LayoutInflater.from(context).inflate(R.layout.wait_dialog, null, false);
        // getInt returns 0 when no title was given, and then the title view is left untouched.
        if (titleResId != 0) {
            final TextView txtTitle = (TextView) view.findViewById(R.id.txtLoading);
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(context.getString(titleResId));
        }
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        // Back press or an outside tap cancels the dialog, which leads to onCancel.
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (onCancelListener != null) {
            final Bundle args = getArguments();
            if (args != null) {
                // A missing id is reported as -1.
                final double sessionId = args.getDouble("session_id", -1d);
                onCancelListener.onCancel(sessionId);
            }
        }
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public interface OnCancelListener {
        void onCancel(double sessionId);
    }
}
