package to.pho.visagelab.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import to.pho.visagelab.events.BaseEvent;
import to.pho.visagelab.events.ErrorEvent;
import to.pho.visagelab.events.ResultEvent;
import to.pho.visagelab.exceptions.BadImage;
import to.pho.visagelab.exceptions.ImageUrlNotFound;
import to.pho.visagelab.exceptions.NoFace;
import to.pho.visagelab.exceptions.ServerFailedToProcessRequest;
import to.pho.visagelab.model.Retouch;
import to.pho.visagelab.utils.BitmapUtils;
import to.pho.visagelab.utils.FacePointsUtils;
import to.pho.visagelab.utils.GetterSetter;
import to.pho.visagelab.utils.Utils;

/**
 * Sends a photo (data: a content, file or plain path Uri) or the URL of one (data: http) with the
 * retouch flags and an optional effect to the processing server, downloads the result and posts a
 * sticky ResultEvent, or an ErrorEvent, with the session id it was started with.
 * <p>
 * Protocol: POST PROCESS_URL?retouch=SKIN EYE TEETH SHINE WRINKLE COLOR as six 0/1
 * digits[&amp;effect=server name][&amp;image_url=URL], the photo's PNG bytes as the body when no URL
 * is given. The answer is JSON: original, result (URLs), face_points "(x,y),(x,y),...", width,
 * height; or on failure {"error": bad_image | url_not_found | no_face | ..., "message": ...}.
 */
public class VisageUploader extends IntentService {
    public static final String TAG = Utils.getTag(VisageUploader.class);
    /**
     * Server name of the effect to apply; no effect without it.
     */
    public static final String EXTRA_EFFECT = "effect";
    private static final String PROCESS_URL = "http://api.example/visage_lab/process";

    public VisageUploader() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final double sessionId = intent.getDoubleExtra(BaseEvent.EXTRA_SESSION_ID, BaseEvent.UNDEFINED_SESSION_ID);
        Retouch retouch = intent.getParcelableExtra(Retouch.TAG);
        try {
            EventBus.getDefault().postSticky(process(sessionId, intent.getData(),
                    retouch == null ? Retouch.DEFAULT : retouch, intent.getStringExtra(EXTRA_EFFECT)));
        } catch (Throwable t) {
            Log.w(TAG, "processing failed", t);
            EventBus.getDefault().postSticky(new ErrorEvent(this, sessionId, t));
        }
    }

    @NonNull
    private ResultEvent process(double sessionId, @NonNull Uri source, @NonNull Retouch retouch,
                                @Nullable String effect) throws Exception {
        final Uri.Builder url = Uri.parse(PROCESS_URL).buildUpon()
                .appendQueryParameter("retouch", "" + bit(retouch.skin) + bit(retouch.eye)
                        + bit(retouch.teeth) + bit(retouch.shine) + bit(retouch.wrinkle) + bit(retouch.color));
        if (effect != null) {
            url.appendQueryParameter("effect", effect);
        }
        FileEntity photoEntity = null;
        if (Utils.isHttpOrHttps(source)) {
            url.appendQueryParameter("image_url", source.toString());
        } else {
            // PhotoPreview keeps name.png as the last used photo (send.png)
            final File photo = new File(Utils.getAppFilesDir(this), "name.png");
            final Bitmap bitmap = BitmapUtils.decodeBitmap(this, source, Utils.getUploadImageMaxSideSize(this), 1);
            final FileOutputStream out = new FileOutputStream(photo);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                Utils.closeSilently(out);
                bitmap.recycle();
            }
            photoEntity = new FileEntity(photo, ContentType.create("image/png"));
        }
        final HttpPost post = new HttpPost(url.build().toString());
        post.setEntity(photoEntity);

        final HttpResponse response = new DefaultHttpClient().execute(post);
        final JSONObject answer = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        if (answer.has("error")) {
            throw getException(answer.getString("error"), answer.optString("message"), source);
        }
        final String facePoints = answer.getString("face_points");
        GetterSetter.setUrl_original(answer.getString("original"));
        GetterSetter.setFacePoints(facePoints);

        final Uri resultRemote = Uri.parse(answer.getString("result"));
        final File result = new File(Utils.getAppFilesDir(this), "result_" + sessionId + ".jpg");
        final InputStream in = new URL(resultRemote.toString()).openStream();
        try {
            Utils.copyStreamToFile(in, result);
        } finally {
            Utils.closeSilently(in);
        }
        return new ResultEvent(sessionId, source, Uri.parse(answer.getString("original")), resultRemote,
                Uri.parse(result.getPath()), FacePointsUtils.getFaceRect(null, facePoints),
                answer.getInt("width"), answer.getInt("height"));
    }

    private static int bit(boolean flag) {
        return flag ? 1 : 0;
    }

    /**
     * The exceptions that Oops.getError tells apart.
     */
    @NonNull
    private static Exception getException(@NonNull String error, String message, @NonNull Uri source) {
        final BadImage badImage;
        switch (error) {
            case "no_face":
                return new NoFace(message);
            case "url_not_found":
                badImage = new ImageUrlNotFound(message);
                break;
            case "bad_image":
                badImage = new BadImage(message);
                break;
            default:
                badImage = new ServerFailedToProcessRequest(error + ": " + message);
        }
        badImage.uri = source.toString();
        return badImage;
    }
}
