/*
 * Runs a Play licensing check for an activity and reports allow or deny to one callback. While the
 * check runs, it covers the screen with a transparent non-cancelable dialog. The LicenseChecker
 * answers through a MyLicenseCheckerCallback. Each answer is posted to the main looper, where it
 * reaches the current callback, shows an error dialog on denial, and removes the progress dialog.
 * A newer doCheck or onDestroy replaces or clears mCallback, and answers that belong to an earlier
 * request are then dropped.
 */
package to.pho.visagelab.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import to.pho.visagelab.R;

public class LicensingHelper {

    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    // Generate 20 random bytes, and put them here
    private static final byte[] SALT = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private final Activity mActivity;
    private final Handler mHandler;
    private final LicenseChecker mChecker;

    @TargetApi(17)
    public LicensingHelper(@NonNull Activity activity) throws Exception {
        mActivity = activity;
        mHandler = new Handler(Looper.getMainLooper());
        mChecker = new LicenseChecker(activity, getServerManagedPolicy(activity), BASE64_PUBLIC_KEY);
    }

    private static ServerManagedPolicy getServerManagedPolicy(Context activity) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new ServerManagedPolicy(activity,
                new AESObfuscator(SALT, activity.getPackageName(), deviceId));
    }

    /**
     * The callback of the latest doCheck. Its identity marks which checker answer is still wanted.
     */
    private LicenseResultCallback mCallback;

    public void doCheck(@Nullable LicenseResultCallback callback) throws Exception {
        showProgress();
        // showProgress runs before the assignment inside this expression, so it tests the callback
        // held before this call. The new callback is also captured by the checker callback for the
        // later isActual comparison.
        mChecker.checkAccess(new MyLicenseCheckerCallback(mCallback = callback));
    }

    /**
     * Non-null only while the blocking dialog is showing. The null check in showProgress keeps
     * repeated calls from stacking dialogs.
     */
    protected Dialog mProgress;

    @TargetApi(17)
    public void showProgress() {
        if (mCallback != null) {
            synchronized (this) {
                try {
                    if (!Utils.isDeadActivity(mActivity)) {
                        mActivity.setProgressBarIndeterminateVisibility(true);
                        if (mProgress == null) {
                            // A translucent full-screen dialog holding a transparent view. It
                            // intercepts touches while adding nothing visible, and back cannot
                            // cancel it.
                            mProgress = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
                            View v = new View(mActivity);
                            v.setBackgroundColor(Color.TRANSPARENT);
                            mProgress.setContentView(v, new ViewGroup.LayoutParams(-1, -1));
                            mProgress.setCancelable(false);
                            mProgress.show();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @TargetApi(17)
    public void hideProgress() {
        if (mCallback != null) {
            // Shares the lock with showProgress, so creating and dismissing mProgress never
            // interleave.
            synchronized (this) {
                try {
                    if (!Utils.isDeadActivity(mActivity)) {
                        mActivity.setProgressBarIndeterminateVisibility(false);
                        if (mProgress != null) {
                            mProgress.cancel();
                            mProgress = null;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    @TargetApi(17)
    private void displayResult(final boolean result) {
        if (mCallback != null && !Utils.isDeadActivity(mActivity)) {
            // Posted to the main looper so the callback and dialogs run on the UI thread whatever
            // thread delivers the checker result.
            mHandler.post(new Runnable() {
                public void run() {
                    // Checked again inside the runnable, because onDestroy or a newer check may
                    // run between the post and its execution.
                    if (mCallback != null && !Utils.isDeadActivity(mActivity)) {
                        mActivity.setProgressBarIndeterminateVisibility(false);
                        mCallback.onResult(result);
                        if (!result) {
                            // On denial or error, the message dialog appears after the callback
                            // has run. The user can dismiss it by back or by touching outside.
                            createErrorDialog().show();
                        }
                        hideProgress();
                    }
                }
            });
        }
    }

    private Dialog createErrorDialog() {
        AlertDialog errorDialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.error_licence)
                .setCancelable(true)
                .create();
        errorDialog.setCanceledOnTouchOutside(true);
        return errorDialog;
    }

    /**
     * Maps allow to true, and both dontAllow and applicationError to false, for the request it was
     * created for.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        private final LicenseResultCallback mMyCallback;

        public MyLicenseCheckerCallback(LicenseResultCallback callback) {
            mMyCallback = callback;
        }

        public void allow(int policyReason) {
            if (isActual()) {
                displayResult(true);
            }
        }

        public void dontAllow(int policyReason) {
            if (isActual()) {
                displayResult(false);
            }
        }

        public void applicationError(int errorCode) {
            if (isActual()) {
                displayResult(false);
            }
        }

        @TargetApi(17)
        private boolean isActual() {
            // Reference comparison: a newer doCheck or onDestroy makes this false, and the answer
            // is ignored.
            return mCallback == mMyCallback && !Utils.isDeadActivity(mActivity);
        }

    }

    public interface LicenseResultCallback {
        void onResult(boolean result);
    }

    public void onDestroy() {
        // Cleared first so that any pending or posted result is discarded by isActual and the
        // runnable's check.
        mCallback = null;
        hideProgress();
        mChecker.onDestroy();
    }

}
