/*
 * Checked exception whose toString is the plain Exception text.
 */
package to.pho.visagelab.exceptions;

public class BadTemplateException extends Exception {
    public BadTemplateException(String description) {
        super(description);
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
