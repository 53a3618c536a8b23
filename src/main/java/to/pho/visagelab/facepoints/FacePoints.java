/*
 * Parses a face-point string of integer pairs in parentheses into twelve stored coordinates. It
 * uses those coordinates to zoom a CustomImageViewTouch toward a point, and it can also build a
 * square crop given as fractions of the image size. countCoord has to run first, because
 * animationToCoordinateWithScale reads the fields it sets, and they stay zero until then. sendRect
 * uses none of this state.
 */
package to.pho.visagelab.facepoints;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import to.pho.visagelab.utils.Utils;
import to.pho.visagelab.views.CustomImageViewTouch;

public class FacePoints {
    /**
     * Each field holds the value at one flat index of the parsed list: 2 and 3, 14 and 15, 18 and
     * 19, 22 and 23, 28 and 29, 58 and 59.
     */
    private int
            X1,
            Y1,
            X7,
            Y7,
            X9,
            Y9,
            X11,
            Y11,
            X14,
            Y14,
            X29,
            Y29;

    /**
     * Removes parentheses and spaces, then splits on commas, so "(0,0),(5,7)" becomes the items 0,
     * 0, 5, 7. It returns the twelve fields in declaration order. If the input has no "(", nothing
     * is parsed and the earlier values come back.
     */
    public int[] countCoord(String facePoints) {
        Log.i("facePoints", facePoints);
        if (facePoints.contains("(")) {
            String[] items = facePoints.replace("(", "").replace(")", "").replace(" ", "").split(",");
            int[] fin_coordinates = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                // An item that fails to parse leaves 0 in its slot, and that 0 is still assigned
                // to the fields below.
                try {
                    fin_coordinates[i] = Integer.parseInt(items[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // cases fall through; each field ends up with the value at its own index
                switch (i) {
                    // With fewer than 60 items, the fields after the last matching case keep that
                    // case's value. For example, with 30 items, Y14, X29 and Y29 all end up equal
                    // to item 29.
                    case 2:
                        X1 = fin_coordinates[i];
                    case 3:
                        Y1 = fin_coordinates[i];
                    case 14:
                        X7 = fin_coordinates[i];
                    case 15:
                        Y7 = fin_coordinates[i];
                    case 18:
                        X9 = fin_coordinates[i];
                    case 19:
                        Y9 = fin_coordinates[i];
                    case 22:
                        X11 = fin_coordinates[i];
                    case 23:
                        Y11 = fin_coordinates[i];
                    case 28:
                        X14 = fin_coordinates[i];
                    case 29:
                        Y14 = fin_coordinates[i];
                    case 58:
                        X29 = fin_coordinates[i];
                    case 59:
                        Y29 = fin_coordinates[i];
                }
            }
        }
        return new int[]{
                X1,
                Y1,
                X7,
                Y7,
                X9,
                Y9,
                X11,
                Y11,
                X14,
                Y14,
                X29,
                Y29
        };
    }

    /**
     * Picks the zoom target and scale from the stored face points and starts a 2500 ms zoom on the
     * view. The point (x, y) is replaced by the centre of the result bitmap when the original is
     * small, or when the X1–X11 span is wider than half the result.
     */
    public void animationToCoordinateWithScale(Context context, CustomImageViewTouch imgViewLab, Bitmap resultBitmap, Bitmap original, int x, int y) {
        int widthResult = resultBitmap.getWidth();
        int heightResult = resultBitmap.getHeight();
        int sizeFile;
        // getByteCount only exists from HONEYCOMB_MR1 on; rowBytes times height gives the same
        // total on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            sizeFile = original.getByteCount() / 1024 / 10;
        } else {
            sizeFile = original.getRowBytes() * original.getHeight() / 1024 / 10;
        }

        int w_screen = Utils.getSizeDisplay(context, true);
        int h_screen = Utils.getSizeDisplay(context, false);

        // sizeFile is the byte count divided by 10240 using integer division. A 1000x1000
        // ARGB_8888 original has 4,000,000 bytes, which gives 390, so the face checks apply.
        if (sizeFile > 70) {
            if (heightResult > widthResult) {
                if ((Y7 - Y1) * 2 / 3 < heightResult) {
                }
            }
            if ((X11 - X1) > (widthResult / 2)) {
                x = widthResult / 2;
                y = heightResult / 2;
            }

        } else {
            x = widthResult / 2;
            y = heightResult / 2;
        }

        float w_image = resultBitmap.getWidth();
        float h_image = resultBitmap.getHeight();

        // k_w and k_h are image pixels per screen pixel on each axis. A 2000-wide image on a
        // 1000-wide screen gives k_w = 2.
        float k = w_screen / w_image;
        float h_image_rect = h_image * k;
        float w_s = w_screen;
        float h_s = h_screen;
        float k_w = w_image / w_s;
        float k_h = h_image / h_s;

        // This value only feeds the early return below, because it is replaced later. When Y7
        // equals Y1 it becomes infinity, and no zoom is started.
        float scale = h_image_rect / (Y7 - Y1);
        if (scale < 0) {
            scale = scale * (-1);
        }
        if (resultBitmap.getWidth() > resultBitmap.getHeight()) {
            scale = scale + 1;
        }
        if (scale == Float.POSITIVE_INFINITY) {
            return;
        }
        // Scale is the screen width divided by the X7–X11 span in screen pixels. With a 1000
        // screen, k_w = 2, X7 = 400 and X11 = 800, the span is 200, giving 5. A zero span gives
        // infinity, which the cap also turns into 5.
        scale = w_screen / (X11 / k_w - X7 / k_w);
        if (scale >= 5) {
            scale = 5;
        }
        // The target x moves away from the screen centre by a third of its offset, and y moves up
        // by 70. startZoom takes image coordinates, so the screen point is multiplied back.
        imgViewLab.startZoom(scale, (x / k_w - ((w_s / 2) - x / k_w) / 3) * k_w, (y / k_h - 70) * k_h, 2500);

    }

    /**
     * Centres a square of the given side on (x, y) and shifts it back inside the image on each
     * axis. It returns left, top, right and bottom as fractions of the image size. For a 100x200
     * image with side 40 at (90, 10), the result is 0.6, 0, 1.0, 0.2.
     */
    public float[] sendRect(int wImage, int hImage, int side, int x, int y) {
        float left, right, top, bottom;
        // side / 2 uses integer division, so an odd side of 41 gives an unclamped width of 40.
        left = x - (side / 2);
        right = (side / 2) + x;
        top = y - (side / 2);
        bottom = (side / 2) + y;

        if (right > wImage) {
            left = wImage - side;
            right = wImage;
        } else if (left < 0) {
            left = 0;
            right = side;
        }

        if (bottom > hImage) {
            top = hImage - side;
            bottom = hImage;
        } else if (top < 0) {
            top = 0;
            bottom = side;
        }
        // The corners are floats, so these divisions keep fractions rather than truncating to 0 or
        // 1.
        left = left / wImage;
        top = top / hImage;
        right = right / wImage;
        bottom = bottom / hImage;

        return new float[]{
                left,
                top,
                right,
                bottom
        };
    }
}
