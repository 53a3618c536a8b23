/*
 * BadImageException subtype that only passes its message through.
 */
package to.pho.visagelab.exceptions;

public class ImageIsTooLargeException extends BadImageException {
    public ImageIsTooLargeException(String detailMessage) {
        super(detailMessage);
    }
}
