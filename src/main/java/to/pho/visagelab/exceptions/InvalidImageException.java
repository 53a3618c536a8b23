package to.pho.visagelab.exceptions;

import java.io.IOException;

/**
 * Thrown when an image can't be opened or decoded.
 */
public class InvalidImageException extends IOException {
}
