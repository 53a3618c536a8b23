/*
 * ActivityNotFoundException subtype with no members of its own.
 */
package to.pho.visagelab.exceptions;

import android.content.ActivityNotFoundException;

public class GalleryAppNotFoundException extends ActivityNotFoundException {
}
