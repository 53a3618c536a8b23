/*
 * BadImageException subtype that only passes its message through.
 */
package to.pho.visagelab.exceptions;

public class ImageUrlNotFoundException extends BadImageException {
    public ImageUrlNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
