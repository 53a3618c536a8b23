/*
 * Checked exception for an image failure, with a uri field that toString prints in quotes.
 */
package to.pho.visagelab.exceptions;

public class BadImage extends Exception {
    public String uri;

    public BadImage(String description) {
        super(description);
    }

    @Override
    public String toString() {
        return "'" + uri + "' " + super.toString();
    }
}
