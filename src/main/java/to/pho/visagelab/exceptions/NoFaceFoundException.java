/*
 * Checked exception that only carries a detail message.
 */
package to.pho.visagelab.exceptions;

public class NoFaceFoundException extends Exception {
    public NoFaceFoundException(String detailMessage) {
        super(detailMessage);
    }
}
