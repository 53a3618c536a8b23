/*
 * Asks the media scanner to index one file path and reports the resulting path and Uri to an
 * optional listener. Connecting starts in the constructor. The scan is issued once the connection
 * is up, and the connection closes when the scan completes. onDestroy closes it early if the owner
 * goes away first.
 */
package to.pho.visagelab.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface ScanCompletedListener {
        void onScanCompleted(String path, Uri uri);
    }

    private final MediaScannerConnection connection;
    private final String scanPath;
    private final ScanCompletedListener scanCompletedListener;

    public MediaFileScanner(Context context, String path, ScanCompletedListener scanCompletedListener) {
        this.scanCompletedListener = scanCompletedListener;
        connection = new MediaScannerConnection(context, this);
        scanPath = path;
        // Connecting here means construction alone starts the scan; callers keep the instance only
        // to call onDestroy.
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        if (!TextUtils.isEmpty(scanPath)) {
            // A null MIME type lets the scanner infer the type. An empty path issues no scan, so
            // the connection stays open until onDestroy.
            connection.scanFile(scanPath, null);
        }
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        // Disconnects before notifying, so the listener sees a finished scanner.
        connection.disconnect();
        if (scanCompletedListener != null) {
            scanCompletedListener.onScanCompleted(path, uri);
        }
    }

    public void onDestroy() {
        // Guarded, so calling this after the scan completed does no second disconnect.
        if (connection.isConnected()) {
            connection.disconnect();
        }
    }
}
