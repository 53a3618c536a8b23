/*
 * BadImage subtype that only passes its message up to BadImage.
 */
package to.pho.visagelab.exceptions;

public class ImageIsTooLarge extends BadImage {
    public ImageIsTooLarge(String detailMessage) {
        super(detailMessage);
    }
}
