package to.pho.visagelab.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import to.pho.visagelab.exceptions.InvalidImageException;

public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Only before Honeycomb and for a non-recycled image, returns a copy with transparent padding
     * on every side, e.g. 100x80 with padding 2 gives 104x84. Returns null otherwise. If drawing
     * onto the new bitmap fails, that bitmap is recycled and null is returned.
     */
    @Nullable
    public static Bitmap newWithAntiAliasPadding(@NonNull Context context, @NonNull Bitmap image) {
        if (!Utils.hasHoneycomb() && !image.isRecycled()) {

            Bitmap antiAliasBitmap = null;

            final int antiAliasPadding = Utils.getAntiAliasPadding(context);

            antiAliasBitmap = Bitmap.createBitmap(
                    image.getWidth() + antiAliasPadding + antiAliasPadding,
                    image.getHeight() + antiAliasPadding + antiAliasPadding,
                    Bitmap.Config.ARGB_8888);
            try {
                final Canvas resultCanvas = new Canvas(antiAliasBitmap);
                resultCanvas.drawBitmap(image, antiAliasPadding, antiAliasPadding, null);
            } catch (Throwable e) {
                antiAliasBitmap.recycle();
                antiAliasBitmap = null;
            }

            return antiAliasBitmap;
        }
        return null;
    }

    /**
     * Decodes only the header, so no pixel memory is allocated. http and https URIs are read over
     * the network, plain paths from the file, all others through the content resolver. A null
     * stream throws InvalidImageException, and an undecodable stream yields -1 for both sizes.
     */
    @NonNull
    public static Point getBitmapSize(@NonNull Context context, @NonNull Uri uri) throws IOException {
        final InputStream is = openStream(context, uri);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            Utils.closeSilently(is);
        }

        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * A Uri with no scheme is taken as a file path.
     */
    @NonNull
    private static InputStream openStream(@NonNull Context context, @NonNull Uri uri) throws IOException {
        InputStream is;
        if (Utils.isHttpOrHttps(uri)) {
            is = new URL(uri.toString()).openStream();
        } else if (uri.getScheme() == null) {
            is = new FileInputStream(uri.getPath());
        } else {
            is = context.getContentResolver().openInputStream(uri);
        }

        if (is == null) {
            throw new InvalidImageException();
        }
        return is;
    }

    /**
     * Decodes the file at path, sampled so that its longer side fits the integer resource
     * maxSideResId.
     */
    @NonNull
    public static Bitmap decodeBitmap(@NonNull Context context, @NonNull String path,
                                      @IntegerRes int maxSideResId, int minSampleSize) throws IOException {
        return decodeBitmap(context, Uri.fromFile(new File(path)),
                context.getResources().getInteger(maxSideResId), minSampleSize);
    }

    /**
     * Decodes the image with the smallest power-of-two sample size, from minSampleSize up, that
     * fits its longer side into maxSide. An image that can't be decoded throws
     * InvalidImageException.
     */
    @NonNull
    public static Bitmap decodeBitmap(@NonNull Context context, @NonNull Uri uri, int maxSide,
                                      int minSampleSize) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = getSampleSize(getBitmapSize(context, uri), maxSide, minSampleSize);

        final Bitmap bitmap;
        final InputStream is = openStream(context, uri);
        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } finally {
            Utils.closeSilently(is);
        }
        if (bitmap == null) {
            throw new InvalidImageException();
        }
        return bitmap;
    }

    /**
     * Doubles sampleSize until the longer side divided by it fits maxSide, e.g. 3000x2000 into
     * 1024 gives 4.
     */
    public static int getSampleSize(@NonNull Point size, int maxSide, int sampleSize) {
        while (Math.max(size.x, size.y) / sampleSize > maxSide) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    /**
     * Header-only decode of a file; a missing or undecodable file yields -1 for both sizes.
     */
    @NonNull
    public static Point getBitmapSize(@NonNull File file) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        return new Point(options.outWidth, options.outHeight);
    }


    /**
     * Автоматически увеличить размер изображения с учетом размеров
     *
     * @param bitmap - исходная картинка
     * @param maxX   - максимальная ширина
     * @param maxY   - максимальная высота
     */
    @NonNull
    public static Point increaseSizeProportional(@NonNull Bitmap bitmap, final int maxX, final int maxY) {
        return increaseSizeProportional(bitmap.getWidth(), bitmap.getHeight(), maxX, maxY);
    }

    /**
     * Автоматически увеличить размер изображения с учетом размеров
     *
     * @param x    - ширина изображения
     * @param y    - высота
     * @param maxX - максимальная ширина
     * @param maxY - максимальная высота
     */
    @NonNull
    public static Point increaseSizeProportional(final int x, final int y, final int maxX, final int maxY) {
        if (x <= 0 || y <= 0) {
            throw new IllegalArgumentException("Invalid input size!");
        }
        if (maxX <= 0 || maxY <= 0) {
            throw new IllegalArgumentException("Invalid input limit size!");
        }

        final float srcRatio = (float) x / y;
        final float dstRatio = (float) maxX / maxY;

        final Point result = new Point();

        if (srcRatio > dstRatio) {
            // изображение шире ограничения - подгоняем по ширине
            result.y = (int) (maxX / srcRatio);
            result.x = maxX;
        } else {
            // иначе подгоняем по высоте
            result.x = (int) (maxY * srcRatio);
            result.y = maxY;
        }

        return result;
    }

}
