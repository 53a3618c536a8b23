/*
 * Shows an error screen whose text comes from the "error" intent extra, with a button that returns
 * to the existing VisageMain. The static getError turns a caught throwable into a localized
 * message that callers can pass as that extra. For ImageUrlNotFound it also clears the stored
 * last-used value.
 */
package to.pho.visagelab;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.jetbrains.annotations.NotNull;

import to.pho.visagelab.exceptions.BadImage;
import to.pho.visagelab.exceptions.ExternalStorageAbsent;
import to.pho.visagelab.exceptions.ImageIsTooLarge;
import to.pho.visagelab.exceptions.ImageUrlNotFound;
import to.pho.visagelab.exceptions.InvalidRectangle;
import to.pho.visagelab.exceptions.NoFace;
import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab_pro.R;

public class Oops extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oops);
        String error = getIntent().getStringExtra("error");

        ((TextView) findViewById(R.id.textOops)).setText(error);
        findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Oops.this, VisageMain.class);
                // CLEAR_TOP removes any activities above an existing VisageMain, and SINGLE_TOP
                // reuses that instance instead of creating a new one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                finish();
            }
        });

    }

    /**
     * The first matching branch wins, so the order of the checks sets the precedence. A null
     * throwable fails every instanceof test and gets the generic error_ocurred message.
     */
    public static String getError(@NotNull Context context, Throwable throwable) {
        Resources resources = context.getResources();
        String errorMessage = null;
        if (throwable instanceof InvalidRectangle || throwable instanceof NoFace) {
            errorMessage = resources.getString(R.string.oops_face_has_not_been_detected);
        } else if (throwable instanceof ConnectException || throwable instanceof NetworkErrorException
                || throwable instanceof UnknownHostException
                || throwable instanceof SocketException) {
            errorMessage = resources.getString(R.string.not_connection);
        } else if (throwable instanceof ImageUrlNotFound) {
            // Clearing the stored last-used value here is a side effect of building the message,
            // so calling getError for this exception also changes preferences.
            new VisagePreferences(context).saveLastUsed("");
            errorMessage = resources.getString(R.string.url_not_found);
        } else if (throwable instanceof BadImage) {
            // ImageIsTooLarge is reached only when it is also a BadImage, because this test sits
            // inside the BadImage branch.
            if (throwable instanceof ImageIsTooLarge) {
                errorMessage = resources.getString(R.string.photo_not_readimg);
            } else {
                errorMessage = resources.getString(R.string.choose);
            }
        } else if (throwable instanceof ExternalStorageAbsent) {
            errorMessage = resources.getString(R.string.no_sd_card);
        } else {
            errorMessage = resources.getString(R.string.error_ocurred);
        }
        return errorMessage;
    }

}
