/*
 * Asks the user to rate the app in a dialog: the positive button writes -1 through
 * VisagePreferences.saveRateCounter and opens the Play Store rating screen built by IntentUtils,
 * while the negative button only cancels.
 */
package to.pho.visagelab.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.View;

import to.pho.visagelab.R;
import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab.utils.IntentUtils;
import to.pho.visagelab.utils.Utils;

public class RateDialogFragment extends DialogFragment {
    public static final String TAG = Utils.getTag(RateDialogFragment.class);

    /**
     * commitAllowingStateLoss lets this run even after the activity has saved its state, at the
     * cost that the dialog may not come back if that state is restored.
     */
    public static void show(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
                .add(new RateDialogFragment(), TAG).commitAllowingStateLoss();
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        // When Utils.hasHoneycomb() is true the builder gets a Holo dialog theme without an action
        // bar; otherwise the fragment's context is used unchanged.
        if (Utils.hasHoneycomb()) {
            context = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        }

        return new AlertDialog.Builder(context)
                .setTitle(R.string.title_of_dialog)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Context context = getContext();
                        // The preference is written before the intent starts, so it stays written
                        // even if startActivity throws.
                        new VisagePreferences(context).saveRateCounter(-1);

                        startActivity(IntentUtils.getPlayStoreRateIntent(context));
                    }
                })
                .setNegativeButton(R.string.rate_us_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // tint the platform title divider, if the dialog has one
        try {
            // The divider id is looked up by name in the platform package at runtime;
            // getIdentifier returns 0 when no such id exists, and the null check and the catch
            // keep the dialog showing either way.
            int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = getDialog().findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.default_active_crimson));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
