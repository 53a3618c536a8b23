/*
 * Image failure whose toString puts the quoted uri, which callers set after construction, first.
 */
package to.pho.visagelab.exceptions;

public class BadImageException extends Exception {
    public String uri;

    public BadImageException(String description) {
        super(description);
    }

    @Override
    public String toString() {
        return '\'' + uri + "' " + super.toString();
    }
}
