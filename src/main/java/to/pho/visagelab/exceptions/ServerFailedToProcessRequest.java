package to.pho.visagelab.exceptions;

/**
 * BadImage subtype; its toString also shows the uri field when a thrower sets it.
 */
public class ServerFailedToProcessRequest extends BadImage {
    public ServerFailedToProcessRequest(String detailMessage) {
        super(detailMessage);
    }
}
