/*
 * Finds a face rectangle in a bitmap. It first parses a point list string and takes bounds over
 * fixed point indexes. If that yields nothing, it runs the platform FaceDetector on the bitmap,
 * but only when Utils.hasJellyBeanMR1() is true. Both paths return null rather than throwing when
 * they fail.
 */
package to.pho.visagelab.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class FacePointsUtils {

    private FacePointsUtils() {
    }

    @Nullable
    public static Rect getFaceRect(@Nullable Bitmap bitmap, @Nullable String facePoints) {
        // Parsed points take priority; detection runs only when they are missing or unparseable.
        Rect result = getServerFaceRect(facePoints);
        if (result == null && Utils.hasJellyBeanMR1()) {
            result = detectFaceRect(bitmap);
        }
        return result;
    }

    @Nullable
    private static Rect getServerFaceRect(@Nullable String facePoints) {
        if (TextUtils.isEmpty(facePoints)) {
            return null;
        }

        Rect faceRect;
        try {
            // Input is read as "(x,y),(x,y),...". Splitting on "),(" leaves "(" on the first token
            // and ")" on the last. getX and getY strip these.
            final String[] points = facePoints.split("\\),\\(");
            faceRect = new Rect();
            // Points 0 through 15 are all read. A string with fewer than 16 points throws an index
            // error, which the catch turns into null.
            faceRect.left = Math.min(getX(points[2]),
                    Math.min(getX(points[3]),
                            Math.min(getX(points[4]),
                                    Math.min(getX(points[5]),
                                            Math.min(getX(points[6]),
                                                    Math.min(getX(points[7]), getX(points[8])))))));

            faceRect.right = Math.max(getX(points[0]),
                    Math.max(getX(points[10]),
                            Math.max(getX(points[11]),
                                    Math.max(getX(points[12]),
                                            Math.max(getX(points[13]),
                                                    Math.max(getX(points[14]),
                                                            getX(points[15])))))));

            // Top is the smallest y among points 8 to 10, and bottom is the largest y among points
            // 0 to 2.
            faceRect.top = Math.min(getY(points[8]),
                    Math.min(getY(points[9]), getY(points[10])));

            faceRect.bottom = Math.max(getY(points[0]),
                    Math.max(getY(points[1]), getY(points[2])));
        } catch (Throwable t) {
            t.printStackTrace();
            faceRect = null;
        }

        return faceRect;
    }

    @Nullable
    private static Rect detectFaceRect(@Nullable Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {

            int width = bitmap.getWidth();
            if (width > 0) {
                int height = bitmap.getHeight();
                if (height > 0) {

                    // FaceDetector требует чётную ширину и формат RGB_565
                    boolean notEvenWidth = width % 2 != 0;
                    boolean bad565Format = bitmap.getConfig() != Bitmap.Config.RGB_565;

                    Bitmap convertedBitmap = null;

                    try {
                        int newWidth = width;
                        if (bad565Format || notEvenWidth) {
                            newWidth = notEvenWidth ? width + 1 : width;
                            convertedBitmap = Bitmap.createBitmap(newWidth,
                                    height,
                                    Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(convertedBitmap);
                            Rect srcRect = new Rect(0, 0, width, height);
                            Rect dstRect = new Rect(0, 0, newWidth, height);
                            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                            bitmap = convertedBitmap;
                        }

                        // Only one face is requested, and only that first face is used.
                        final FaceDetector.Face[] faces = new FaceDetector.Face[1];
                        FaceDetector faceDetector = new FaceDetector(newWidth, height, 1);
                        int facesFound = faceDetector.findFaces(bitmap, faces);
                        if (facesFound >= 1) {
                            FaceDetector.Face face = faces[0];
                            // Faces below 0.3 confidence are ignored, and the method returns null.
                            if (face != null && face.confidence() >= 0.3f) {
                                PointF faceMidPoint = new PointF();
                                face.getMidPoint(faceMidPoint);
                                float faceEyesDistance = face.eyesDistance();
                                int x = Math.round(faceMidPoint.x);
                                int y = Math.round(faceMidPoint.y);
                                // The box is sized from the eye distance: half-width is 1.4 times
                                // it, capped at half the image width, and half-height is 1.8 times
                                // it, capped at half the image height. For example, eye distance
                                // 50 with midpoint (200,150) in a 400x300 image gives halfWidth
                                // 70, halfHeight 90, and the rect (130,60,270,240).
                                int halfFaceWidth = Math.min(Math.round(faceEyesDistance * 1.4f), width >> 1);
                                int halfFaceHeight = Math.min(Math.round(faceEyesDistance * 1.8f), height >> 1);
                                int left = Math.max(x - halfFaceWidth, 0);
                                int top = Math.max(y - halfFaceHeight, 0);
                                int right = Math.min(x + halfFaceWidth, width);
                                int bottom = Math.min(y + halfFaceHeight, height);
                                return new Rect(left, top, right, bottom);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        // Runs on the return path too, so the temporary RGB_565 copy is always
                        // released while the caller's bitmap is left alone.
                        if (convertedBitmap != null && !convertedBitmap.isRecycled()) {
                            convertedBitmap.recycle();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the integer before the first comma, skipping a leading "(" when it comes before that
     * comma. For example, "(12,34" gives 12. With no comma, substring throws, and the caller turns
     * that into null.
     */
    private static int getX(@NonNull String s) {
        final int commaIndex = s.indexOf(',');
        int start = s.indexOf('(');
        if (start < 0) {
            start = 0;
        } else if (start >= commaIndex) {
            start = 0;
        } else {
            ++start;
        }
        String substring = s.substring(start, commaIndex);
        return Integer.parseInt(substring);
    }

    /**
     * Reads the integer after the first comma, up to the next ")" or to the end of the string. For
     * example, "56,78)" gives 78 and "56,78" also gives 78.
     */
    private static int getY(@NonNull String s) {
        final int commaIndex = s.indexOf(',');
        int start = commaIndex + 1;
        int end = s.indexOf(')', start);
        if (end <= start) {
            end = s.length();
        }
        String substring = s.substring(start, end);
        return Integer.parseInt(substring);
    }

}
