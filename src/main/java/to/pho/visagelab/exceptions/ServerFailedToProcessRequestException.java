/*
 * BadImageException subtype that only passes its message through.
 */
package to.pho.visagelab.exceptions;

public class ServerFailedToProcessRequestException extends BadImageException {

    public ServerFailedToProcessRequestException(String detailMessage) {
        super(detailMessage);
    }
}
