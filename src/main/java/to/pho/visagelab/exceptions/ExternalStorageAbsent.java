package to.pho.visagelab.exceptions;

import java.io.IOException;

/** Thrown when external storage is not found. */
public class ExternalStorageAbsent extends IOException {

}
