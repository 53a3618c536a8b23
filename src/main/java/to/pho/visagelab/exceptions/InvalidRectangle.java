/*
 * Checked exception outside the BadImage family that carries only a description.
 */
package to.pho.visagelab.exceptions;

public class InvalidRectangle extends Exception {
    public InvalidRectangle(String description) {
        super(description);
    }
}
