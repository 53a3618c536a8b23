/*
 * Checked exception that only carries a description message.
 */
package to.pho.visagelab.exceptions;

public class InvalidRectangleException extends Exception {
    public InvalidRectangleException(String description) {
        super(description);
    }
}
