/*
 * BadImage subtype that adds no state and only forwards its message.
 */
package to.pho.visagelab.exceptions;

public class ImageUrlNotFound extends BadImage {
    public ImageUrlNotFound(String detailMessage) {
        super(detailMessage);
    }
}
