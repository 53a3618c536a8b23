/*
 * Runs on the IntentService worker thread: it creates the public pictures folder, copies the
 * stream from the intent's data URL into a new file named from the current time, and closes the
 * stream even when copying fails. The scanner and the success toast are then posted to the main
 * thread. An IOException while opening or copying posts the connection toast instead.
 */
package to.pho.visagelab.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import to.pho.visagelab.utils.MediaFileScanner;
import to.pho.visagelab.utils.Utils;
import to.pho.visagelab_pro.R;

/**
 * Downloads the image at the intent's data URL into the public pictures folder, has the media
 * scanner add it to the gallery, and tells the user how it went.
 */
public class DownloadToGallery extends IntentService {
    public static final String TAG = Utils.getTag(DownloadToGallery.class);

    public DownloadToGallery() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        // onHandleIntent runs off the main thread, so the toasts and the scanner are posted
        // through a Handler on the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            // The name comes from currentTimeMillis, for example IMG_1700000000000.jpg, so
            // separate downloads get separate files.
            final File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
            final InputStream in = new URL(intent.getData().toString()).openStream();
            try {
                Utils.copyStreamToFile(in, file);
            } finally {
                Utils.closeSilently(in);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The saved path is handed to MediaFileScanner so the picture appears in the
                    // gallery.
                    new MediaFileScanner(context, file.getPath(), null);
                    Utils.showToast(context, R.string.saved_to_gallery, Toast.LENGTH_SHORT);
                }
            });
        } catch (IOException e) {
            Log.w(TAG, "download failed", e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Utils.showToast(context, R.string.check_connection, Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
