/*
 * Static helpers for a photo-processing app: where camera, source and app files live, JPEG
 * previews sized from the display, file and stream copying, display measurements, custom toasts,
 * lifecycle checks and file sharing with other apps. Image paths resolve through getCacheDir,
 * which tries the external cache, then the internal cache, then a fixed directory under the
 * storage root. Preview sizes derive from the display's longer side, read by getDisplaySize and
 * cached after its first call. Two static slots are shared process-wide: the camera photo file set
 * by callers and the cached display size.
 */
package to.pho.visagelab.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import to.pho.visagelab.R;
import to.pho.visagelab.exceptions.ExternalStorageAbsent;

public class Utils {

    /**
     * Locks the activity to portrait only when the boolean resource is true; otherwise its
     * requested orientation is left untouched.
     */
    public static void holdOrientation(@NonNull Activity activity) {
        if (activity.getResources().getBoolean(R.bool.holdPortraitOrientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Process-wide slot written only by setCameraPhotoFile and read by getCameraPhotoFile; it
     * keeps its value until a caller passes null.
     */
    private static File sCameraPhoto;

    /**
     * Holds the app's own files: the preview, the photo sent for processing, the results and the
     * last used photo.
     */
    @NonNull
    public static File getAppFilesDir(@NonNull Context context) {
        return context.getFilesDir();
    }

    /**
     * The file the camera app writes its photo into. It must be on mounted storage, so with none
     * this throws IllegalStateException.
     */
    @NonNull
    public static File getTempFile(@NonNull Context context) {
        // The mount check comes first because getCacheDir would otherwise fall back to internal
        // storage. Here missing storage must fail, and the checked ExternalStorageAbsent is
        // rethrown unchecked for callers.
        try {
            if (!isExternalStorageMounted()) {
                throw new ExternalStorageAbsent();
            }
            return getCameraImagePath(context);
        } catch (ExternalStorageAbsent e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setCameraPhotoFile(@Nullable File file) {
        sCameraPhoto = file;
    }

    @Nullable
    public static File getCameraPhotoFile() {
        return sCameraPhoto;
    }

    /**
     * Decodes the file sampled so that its longer side fits maxSide; null if it can't be read.
     */
    @Nullable
    public static Bitmap decodeFileTo(@NonNull String path, int maxSide) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory.decodeFile returns null for a missing or undecodable file, which is how
        // this method yields null.
        options.inSampleSize = BitmapUtils.getSampleSize(BitmapUtils.getBitmapSize(new File(path)), maxSide, 1);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Preview of the chosen photo (a content, file or plain path Uri) at the preview size.
     */
    @NonNull
    public static Bitmap genPreviewForProcessing(@NonNull Context context, @NonNull Uri uri)
            throws IOException {
        return BitmapUtils.decodeBitmap(context, uri, getPreviewMaxSideSize(context), 1);
    }

    /**
     * Preview rebuilt from the last used photo's thumbnail; null if there is none.
     */
    @Nullable
    public static Bitmap genPreviewFromLastUsedForProcessing(@NonNull Context context) {
        // The file name matches one of the two names that deleteUnusedFiles keeps, so this preview
        // survives cleanups.
        return decodeFileTo(getAppFilesDir(context) + "/last_used_photo.jpeg", getPreviewMaxSideSize(context));
    }

    /**
     * Preview of a bundled model photo.
     */
    @Nullable
    public static Bitmap genPreviewTemplateForProcessing(@NonNull Context context, @DrawableRes int resId) {
        // Unlike the other two preview builders, this decodes the resource at its own
        // density-scaled size, with no cap from getPreviewMaxSideSize.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Writes the bitmap as a JPEG named name into getAppFilesDir; a failure is only printed.
     */
    public static void savePreviewInFolder(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull String name) {
        FileOutputStream fos = null;
        try {
            // An existing file of the same name is overwritten. The data is always JPEG at quality
            // 90, whatever extension name carries.
            fos = new FileOutputStream(new File(getAppFilesDir(context), name));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; closeSilently accepts the null left when the stream
            // could not be opened.
            closeSilently(fos);
        }
    }

    /**
     * Deletes the app's files but the two that the last used tile needs.
     */
    public static void deleteUnusedFiles(@NonNull Context context) {
        // listFiles returns null when the directory can't be listed, hence the check. The result
        // of delete is ignored, so a file that can't be removed is simply left.
        final File[] files = getAppFilesDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                if (!"send.png".equals(file.getName()) && !"last_used_photo.jpeg".equals(file.getName())) {
                    file.delete();
                }
            }
        }
    }

    /**
     * The square centre of the photo, for the last used tile.
     */
    @NonNull
    public static Bitmap createLastUsedPhoto(@NonNull Context context, @NonNull Bitmap bitmap) {
        // Takes the shorter side and centres the crop on the longer one: 4000x3000 gives side 3000
        // with offsets x=500, y=0, so a 3000x3000 square.
        final int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @NonNull
    public static File getCameraImagePath(@NonNull Context context)
            throws ExternalStorageAbsent {
        // Lives in getCacheDir, so it shares that fallback order and throws ExternalStorageAbsent
        // when no cache directory can be created.
        return new File(getCacheDir(context), "camera_image.jpg");
    }

    public static boolean isCameraLocalFile(@Nullable Uri uri) {
        return !isEmpty(uri)
                && ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                && "camera_image.jpg".equals(uri.getLastPathSegment());
    }

    @NonNull
    public static File getSourceImagePath(@NonNull Context context)
            throws ExternalStorageAbsent {
        // Source image path in the same cache directory as the camera image, under its own PNG
        // name.
        return new File(getCacheDir(context), "source_image.png");
    }

    public static boolean isSourceLocalFile(@Nullable Uri uri) {
        // Same test as isCameraLocalFile, keyed on source_image.png.
        return !isEmpty(uri)
                && ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                && "source_image.png".equals(uri.getLastPathSegment());
    }

    /**
     * Last-resort cache path; %s is filled with the package name by getCacheDir.
     */
    @SuppressLint("SdCardPath")
    private final static String RESERVE_APP_FILES_FOLDER = "/mnt/sdcard/Android/data/%s/cache/";

    @NonNull
    public static File getCacheDir(@NonNull Context context)
            throws ExternalStorageAbsent {
        File resFile = null;

        // mkdirs returns false when the directory already exists, so isDirectory is what accepts
        // an existing directory; a directory is used only if one of the two holds.
        if (isExternalStorageMounted()) {
            File externalDir = context.getExternalCacheDir();
            if (externalDir != null &&
                    (externalDir.mkdirs() || externalDir.isDirectory())) {
                resFile = externalDir;
            }
        }

        // Reached when storage isn't mounted or the external cache can't be made. Internal cache
        // is tried next, then the fixed path, and only if all fail does this throw.
        if (resFile == null) {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null &&
                    (cacheDir.mkdirs() || cacheDir.isDirectory())) {
                resFile = cacheDir;
            } else {
                File reserveDir = new File(String.format(RESERVE_APP_FILES_FOLDER,
                        context.getPackageName()));
                if (reserveDir.mkdirs() || reserveDir.isDirectory()) {
                    resFile = reserveDir;
                } else {
                    throw new ExternalStorageAbsent();
                }
            }
        }

        return resFile;
    }

    /**
     * @throws IOException if there is IO exception during copying file
     * @see #copyFile(File, File)
     */
    public static void copyFile(String srcFilePath, String dstFilePath)
            throws IOException {
        copyFile(new File(srcFilePath), new File(dstFilePath));
    }

    /**
     * copyFile for callers that can't handle its exception: a failure is only printed.
     */
    public static void copyFileSilently(String srcFilePath, String dstFilePath) {
        try {
            copyFile(srcFilePath, dstFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @throws IOException if there is IO exception during copying file
     */
    public static void copyFile(File srcFile, File dstFile) throws IOException {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        try {
            // The destination is created or truncated before the first byte is copied, so a failed
            // read can leave it partial.
            fis = new FileInputStream(srcFile);
            bis = new BufferedInputStream(fis);
            fos = new FileOutputStream(dstFile);

            byte[] buf = new byte[8192]; // Read by 8KB
            int len;
            // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the
            // loop stops only at the end.
            while ((len = bis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            // Output is closed first. Closing the buffered stream also closes fis, so the last
            // close has nothing left to do. Any IOException still propagates after the finally
            // block.
            closeSilently(fos);
            closeSilently(bis);
            closeSilently(fis);
        }
    }

    /**
     * Get the state of Internet connection
     *
     * @param context activity context
     * @return true if is connected
     */
    public static boolean checkConnection(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.
                CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no active network. A network still connecting counts
        // as connected here.
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static int getPreviewMaxSideSize(final Context context) {
        // Half the display's longer side, capped by a resource: 1920 px gives 960, and a
        // max_size_preview of 800 then yields 800.
        final int half = getDisplayMaxSideSize(context) >> 1;
        return Math.min(half, context.getResources().getInteger(R.integer.max_size_preview));
    }

    public static boolean isExternalStorageMounted() {
        // Non-removable storage counts as mounted without checking its state; removable storage
        // must report MEDIA_MOUNTED.
        return !Environment.isExternalStorageRemovable() ||
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Copies bytes from an InputStream to a file.
     *
     * @param input your InputStream
     * @param file  your target File
     * @throws java.io.IOException generated by {@link java.io.InputStream#read(byte[])} or
     *                             {@link java.io.FileOutputStream#write(byte[], int, int)} methods
     */
    public static void copyStreamToFile(InputStream input, File file) throws IOException {

        // The caller owns input and must close it; only the output file stream is closed here.
        FileOutputStream output = null;
        try {
            final byte[] buffer = new byte[10 * 1024];
            output = new FileOutputStream(file);
            int len;
            while ((len = input.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
        } finally {
            closeSilently(output);
        }
    }

    public static boolean isEmpty(Uri uri) {
        // Treats both null and Uri.EMPTY as empty, so the checks built on this accept a null Uri.
        return uri == null || Uri.EMPTY.equals(uri);
    }

    @Nullable
    public static Uri parseUri(@Nullable String path) {
        // Both null and "" give null instead of a Uri.
        return TextUtils.isEmpty(path) ? null : Uri.parse(path);
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * volatile is what makes the double-checked lock in getDisplaySize publish a fully built Point
     * to other threads.
     */
    private static volatile Point sDisplaySize;
    private static final Object sDisplaySizeLock = new Object();

    @NonNull
    public static Point getAppDisplaySize(Context context) {
        return getAppDisplaySize(context, new Point());
    }

    @NonNull
    public static Point getDisplaySize(Context context) {
        return getDisplaySize(context, new Point());
    }

    /**
     * The display's width when width is true, else its height.
     */
    public static int getSizeDisplay(Context context, boolean width) {
        final Point size = getDisplaySize(context);
        return width ? size.x : size.y;
    }

    @NonNull
    private static Point getDisplaySize(Context context, @NonNull Point result) {
        // The field is read once into a local so the common path costs a single volatile read. The
        // first caller's metrics fix the value for every later call. result is filled in place so
        // callers can reuse one Point.
        Point displaySize = sDisplaySize;
        if (displaySize == null) {
            // Double-checked locking
            synchronized (sDisplaySizeLock) {
                displaySize = sDisplaySize;
                if (displaySize == null) {
                    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    displaySize = new Point(metrics.widthPixels, metrics.heightPixels);
                    sDisplaySize = displaySize;
                }
            }
        }
        result.set(displaySize.x, displaySize.y);
        return result;
    }

    public static int getAppDisplayMaxSideSize(Context context) {
        return getAppDisplayMaxSideSize(context, new Point());
    }

    /**
     * Unlike getDisplayMaxSideSize, this asks the WindowManager on every call instead of using the
     * cached size.
     */
    public static int getAppDisplayMaxSideSize(Context context, @NonNull Point reusePoint) {
        getAppDisplaySize(context, reusePoint);
        return Math.max(reusePoint.x, reusePoint.y);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @NonNull
    public static Point getAppDisplaySize(Context context, @NonNull Point result) {
        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // With no WindowManager service it falls back to the cached metrics size. Before API 13
        // the older getWidth and getHeight calls supply the same values.
        if (windowManager == null) {
            getDisplaySize(context, result);
        } else {
            final Display display = windowManager.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                display.getSize(result);
            } else {
                result.x = display.getWidth();
                result.y = display.getHeight();
            }
        }
        return result;
    }

    public static int getDisplayMaxSideSize(Context context) {
        return getDisplayMaxSideSize(context, new Point());
    }

    public static int getDisplayMaxSideSize(Context context, @NonNull Point reusePoint) {
        getDisplaySize(context, reusePoint);
        return Math.max(reusePoint.x, reusePoint.y);
    }

    /**
     * Force display Toast with specified text
     *
     * @param context  Context
     * @param resId    Resource ID of text to display it
     * @param duration how long to display the message.
     * @throws android.content.res.Resources.NotFoundException if resource not found
     */
    public static void showToast(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        // getText keeps any styling in the string resource, which the CharSequence overload passes
        // on unchanged.
        showToast(context, context.getResources().getText(resId), duration);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void showToast(Context context, CharSequence text, int duration) {
        makeToast(context, text, duration).show();
    }

    /**
     * Shows the string resId, formatted with formatArgs (null for none), in the middle of the
     * screen.
     */
    public static void showToastMessageGravityCenter(Context context, int resId, @Nullable Object[] formatArgs) {
        Toast toast = makeToast(context, context.getString(resId, formatArgs), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @NonNull
    private static Toast makeToast(Context context, CharSequence text, int duration) {
        // Inflated with a null parent, so root layout params are not applied. The cast requires
        // the layout's root to be a TextView, which replaces the toast's default look.
        TextView toastTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.toast, null,
                false);
        toastTextView.setText(text);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(toastTextView);
        return toast;
    }

    public static int getAntiAliasPadding(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // Rounds density up, so any fractional density gains a pixel: 1.5 gives 2, 2.0 gives 2 and
        // 0.75 gives 1.
        return (int) (Math.ceil(dm.density));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableStrictMode() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isDeadActivity(@Nullable Activity activity) {
        // isDestroyed exists only from API 17, hence the version guard; below it, only isFinishing
        // marks an activity as dead.
        return activity == null || activity.isFinishing()
                || (hasJellyBeanMR1() && activity.isDestroyed());
    }

    public static boolean isDeadFragment(@Nullable Fragment fragment) {
        // A fragment counts as dead when it is null, not added, or its activity is dead by
        // isDeadActivity.
        return fragment == null || !fragment.isAdded()
                || isDeadActivity(fragment.getActivity());
    }

    public static Uri createFileProviderUri(Context c, File target) {
        // Below API 11 a plain file Uri is returned. Otherwise FileProvider needs a provider
        // declared with the authority package name plus ".fileprovider", or getUriForFile throws.
        if (Build.VERSION.SDK_INT < 11) {
            return Uri.fromFile(target);
        } else {
            return FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", target);
        }
    }

    public static Intent grantUriPermission(final Context context, Intent intent, Uri data) {
        // The intent gets the read flag and every activity resolving it gets an explicit grant on
        // data. Any Throwable is printed, and the same intent is still returned, possibly without
        // grants.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                intent.addFlags(modeFlags);

                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, PackageManager
                        .MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, data, modeFlags);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return intent;
    }

    @NonNull
    public static String getTag(@NonNull Class clazz) {
        // Truncates to 23 characters, the Android log tag limit: a 30-character simple name keeps
        // its first 23.
        String tagFullName = clazz.getSimpleName();
        if (tagFullName.length() > 23) {
            tagFullName = tagFullName.substring(0, 23);
        }
        return tagFullName;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeOnGlobalLayoutListener(@Nullable View view, @Nullable ViewTreeObserver
            viewTreeObserver, @NonNull ViewTreeObserver.OnGlobalLayoutListener listener) {
        // A stale or missing observer is replaced by the view's current one. Without a live
        // observer there is nothing to unregister, so it returns silently.
        if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
            if (view == null) {
                return;
            }
            viewTreeObserver = view.getViewTreeObserver();

            if (viewTreeObserver == null || !viewTreeObserver.isAlive()) {
                return;
            }
        }

        // API 16 renamed the removal method; older versions only have
        // removeGlobalOnLayoutListener.
        if (hasJellyBean()) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            //noinspection deprecation
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Catches Throwable, not just IOException, so closing never interrupts a finally block;
     * failures are only printed.
     */
    public static void closeSilently(@Nullable Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Cursor version of closeSilently, with the same null handling and swallowing of any
     * Throwable.
     */
    public static void closeSilently(@Nullable Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * @return true if is advertisement enabled
     */
    public static boolean hasAd() {
        return false;
    }

    /**
     * @param context app context
     * @return local cache image minimal screen size
     * @see #getDisplayImageSizeMin(Context)
     */
    public static Point getLocalCacheImageMinSize(@NonNull Context context) {
        // Grows the 80% display size so its longer side reaches the upload limit, keeping the
        // aspect. For 864x1536 and a limit of 2048: vertical, so x = round(864*2048/1536) = 1152
        // and y = 2048. A limit at or below the longer side leaves the size unchanged.
        final int maxSideSize = getUploadImageMaxSideSize(context);
        final Point screenSize = getDisplayImageSizeMin(context);
        if (screenSize.x > screenSize.y) {
            // Screen is horizontal
            if (maxSideSize > screenSize.x) {
                screenSize.y = Math.round(screenSize.y * (float) maxSideSize / screenSize.x);
                screenSize.x = maxSideSize;
            }
        } else {
            // Screen is vertical
            if (maxSideSize > screenSize.y) {
                screenSize.x = Math.round(screenSize.x * (float) maxSideSize / screenSize.y);
                screenSize.y = maxSideSize;
            }
        }
        return screenSize;
    }

    public static int getUploadImageMaxSideSize(@NonNull Context c) {
        final Resources resources = c.getResources();
        // Integer resource server_max_image_size, read on each call.
        return resources.getInteger(R.integer.server_max_image_size);
    }

    /**
     * @param context app context
     * @return image's minimal screen size
     */
    public static Point getDisplayImageSizeMin(@NonNull Context context) {
        return getDisplayImageSizeMin(context, -1, -1);
    }

    /**
     * @param context       app context
     * @param fullImageXPx full image size
     * @param fullImageYPx full image size
     * @return image's minimal screen size
     */
    public static Point getDisplayImageSizeMin(@NonNull Context context, int fullImageXPx, int
            fullImageYPx) {
        Point imageSize = new Point();
        // Both sizes at most zero means no image is given, so the result is 80% of each display
        // side. Otherwise the image's longer side maps to 80% of the display's longer side.
        if (fullImageXPx <= 0 && fullImageYPx <= 0) {
            getDisplaySize(context, imageSize);
            imageSize.x = Math.round(imageSize.x * 0.8f);
            imageSize.y = Math.round(imageSize.y * 0.8f);
        } else {
            int maxDisplaySize = Math.round(getDisplayMaxSideSize(context) * 0.8f);
            // Example: image 4000x3000, display longer side 1920, so maxDisplaySize = 1536; x is
            // larger, so y = round(1536*3000/4000) = 1152 and x = 1536. Equal sides take the else
            // branch.
            if (fullImageXPx > fullImageYPx) {
                imageSize.y = Math.round(maxDisplaySize * (float) fullImageYPx / fullImageXPx);
                imageSize.x = maxDisplaySize;
            } else {
                imageSize.x = Math.round(maxDisplaySize * (float) fullImageXPx / fullImageYPx);
                imageSize.y = maxDisplaySize;
            }
        }
        return imageSize;
    }

    public static boolean isHttpOrHttps(@Nullable Uri uri) {
        // The scheme comparison ignores case, so "HTTP" and "Https" match too; a null or empty Uri
        // is false.
        return !isEmpty(uri) && (
                "http".equalsIgnoreCase(uri.getScheme()) ||
                        "https".equalsIgnoreCase(uri.getScheme()));
    }
}
