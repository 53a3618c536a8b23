/*
 * Holds three static values shared across the whole process: a face points string, a flag that
 * starts false, and an original URL. Any caller can read or overwrite them, and the two strings
 * start as null.
 */
package to.pho.visagelab.utils;

public class GetterSetter {
    private static String facePoints;
    private static boolean needCoordinates = false;
    private static String url_original;

    public static String getFacePoints() {return facePoints;}
    public static void setFacePoints(String facePoints) {GetterSetter.facePoints = facePoints;}

    public static boolean isNeedCoordinates(){return needCoordinates;}
    public static void setNeedCoordinates(boolean needCoordinates){GetterSetter.needCoordinates = needCoordinates;}

    public static String getUrl_original() {return url_original;}
    public static void setUrl_original(String url_original) {GetterSetter.url_original = url_original;}
}
