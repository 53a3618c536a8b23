/*
 * Ties the Glide cache key of a local file Uri to the file's last-modified time, so replacing the
 * file at the same path makes Glide load it again instead of reusing the cached image; other Uris
 * are returned untouched.
 */
package to.pho.visagelab.utils.glide;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;

import to.pho.visagelab.utils.Utils;

public class GlideUtils {
    private GlideUtils() {
    }

    public static DrawableTypeRequest<Uri> addSignature(@NonNull DrawableTypeRequest<Uri> request, @NonNull Uri source) {
        if ("file".equals(source.getScheme()) && (Utils.isSourceLocalFile(source) || Utils.isCameraLocalFile(source))) {
            String filePath = source.getPath();
            File sourceFile = new File(filePath);
            // For a missing file this is 0.
            long lastModified = sourceFile.lastModified();
            String signature = String.valueOf(lastModified);
            request.signature(new StringSignature(signature));
        }
        return request;
    }
}
