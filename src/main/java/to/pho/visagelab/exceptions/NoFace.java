/*
 * Checked exception outside the BadImage family that holds just a message.
 */
package to.pho.visagelab.exceptions;

public class NoFace extends Exception {
    public NoFace(String detailMessage) {
        super(detailMessage);
    }
}
