/*
 * Drives each photo source from the home screen's button to the activity that PhotoPreview opens.
 * The sources are the gallery pick, the camera capture, a model photo given by URL and the
 * last-used tile. process advances the chain: it waits for home to start something, runs the next
 * queued service, then waits for the preview's next started activity. Success has to open
 * ResultActivity with a model number, a result URL and an existing local file. The failures end on
 * Oops with a message, or in a toast with nothing started.
 */
package to.pho.visagelab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab.utils.Utils;
import to.pho.visagelab_pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every photo source from the home screen's click through VisageUploader and the stand-in to the
 * intent that opens the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {
    private VisageMain home;
    private VisagePreferences pref;

    @Before
    public void setUp() throws Exception {
        // TestHost's services and media provider are set up before the home screen is built, so
        // its first clicks reach them.
        TestHost.startStandIns();
        TestHost.MediaProvider.install();
        home = Robolectric.buildActivity(VisageMain.class).setup().get();
        pref = new VisagePreferences(home);
    }

    /**
     * From the home screen's click on: the preview, the uploader, then what PhotoPreview opens.
     */
    static Intent process(final VisageMain home) throws Exception {
        // The service is run by hand only after home has started an activity, so the preview's
        // request is already queued.
        TestHost.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        TestHost.runNextService();
        final PhotoPreview preview = TestHost.next(home, PhotoPreview.class).get();
        // The preview's work finishes asynchronously, so the started activity is polled for
        // instead of being read at once.
        TestHost.waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        return shadowOf(preview).getNextStartedActivity();
    }

    static Intent processGalleryPhoto(VisageMain home, final String path) throws Exception {
        // The same content Uri is used every time; what it yields depends only on the file path
        // that pickFromGallery registers.
        pickFromGallery(home, Uri.parse("content://media/external/images/media/7"), path);
        return process(home);
    }

    private static void pickFromGallery(VisageMain home, Uri picked, final String path) {
        // Reading the picked Uri through the content resolver returns the bytes of the file at
        // path; the checked FileNotFoundException is rethrown unchecked because the supplier
        // cannot throw it.
        shadowOf(TestHost.app().getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(path);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        home.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK request as the gallery would, with RESULT_OK and the picked Uri
        // as data.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /**
     * model is compared with the int extra, and 0 is the default when the extra is missing; the
     * local result file has to exist on disk.
     */
    private static void assertOpensResult(Intent intent, int model) {
        assertEquals(ResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(model, intent.getIntExtra("model", 0));
        assertTrue(intent.getStringExtra("resultURL").startsWith("http://api.example/files/"));
        assertTrue(new File(intent.getStringExtra("resultLocal")).exists());
    }

    private static String oopsText(Intent intent) {
        assertEquals(Oops.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("error");
    }

    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void galleryPhotoIsProcessedAndBecomesTheLastUsed() throws Exception {
        Intent result = processGalleryPhoto(home, "stubs/woman.png");
        // A gallery photo opens the result screen with model 3.
        assertOpensResult(result, 3);
        String original = result.getStringExtra("urlLastUsed");
        assertTrue(original.matches("http://api.example/files/[0-9]+/original.png"));

        File dir = Utils.getAppFilesDir(home);
        // The last-used files are saved after the result screen is opened, so they are polled for.
        TestHost.waitUntil(() -> new File(dir, "last_used_photo.jpeg").exists() && new File(dir, "send.png").exists());
        assertEquals(original, pref.getLastUsed());
    }

    @Test
    public void cameraPhotoIsProcessed() throws Exception {
        home.findViewById(R.id.btnCamera).performClick();
        // The camera intent's output Uri is the first file registered with TestHost.MediaProvider,
        // and its path is in scanned.
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its photo into the file behind the output Uri
        assertEquals(Uri.parse("content://media/external/file/1"), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.copy(Paths.get("stubs/man.jpg"), Paths.get(TestHost.MediaProvider.scanned.get(0)), StandardCopyOption.REPLACE_EXISTING);
        // The camera returns no data intent; the photo is read from the output location.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

        assertOpensResult(process(home), 3);
    }

    @Test
    public void modelPhotoIsProcessedFromItsUrl() throws Exception {
        home.findViewById(R.id.btnGirlModel).performClick();

        Intent result = process(home);
        // A model photo opens the result screen with model 2.
        assertOpensResult(result, 2);
        assertEquals("http://api.example/settings/visage_lab/models/woman.png", result.getStringExtra("urlLastUsed"));
        // The stored last-used value differs from the urlLastUsed extra given to the result
        // screen, and it is saved asynchronously.
        TestHost.waitUntil(() -> "http://models.example/settings/models/woman.png".equals(pref.getLastUsed()));
    }

    @Test
    public void lastUsedPhotoIsProcessedAgain() throws Exception {
        String original = processGalleryPhoto(home, "stubs/woman.png").getStringExtra("urlLastUsed");
        File dir = Utils.getAppFilesDir(home);
        TestHost.waitUntil(() -> new File(dir, "last_used_photo.jpeg").exists() && original.equals(pref.getLastUsed()));
        // A new home screen reads the last-used state that was saved while the previous one was in
        // use.
        home = Robolectric.buildActivity(VisageMain.class).setup().get();

        home.findViewById(R.id.frameLastUsed).performClick();
        Intent result = process(home);
        assertOpensResult(result, 3);
        assertEquals(original, result.getStringExtra("urlLastUsed"));
    }

    @Test
    public void failuresEndOnOopsOrInAToast() throws Exception {
        // a photo the server finds no face in
        Bitmap tiny = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Utils.savePreviewInFolder(home, tiny, "tiny.jpeg");
        // The 8 by 8 blank photo goes through the whole chain and ends on Oops with the no-face
        // text.
        assertEquals(home.getString(R.string.oops_face_has_not_been_detected),
                oopsText(processGalleryPhoto(home, new File(Utils.getAppFilesDir(home), "tiny.jpeg").getPath())));

        // a stored last-used URL that the server no longer holds
        home = Robolectric.buildActivity(VisageMain.class).setup().get();
        pref.saveLastUsed("http://api.example/files/999/original.png");
        Utils.savePreviewInFolder(home, tiny, "last_used_photo.jpeg");
        home.findViewById(R.id.frameLastUsed).performClick();
        assertEquals(home.getString(R.string.url_not_found), oopsText(process(home)));
        // Once the server reports the stored URL as not found, the last-used preference is cleared
        // to an empty string.
        assertEquals("", pref.getLastUsed());

        // a photo that can't be decoded is refused before it is sent
        home = Robolectric.buildActivity(VisageMain.class).setup().get();
        File junk = new File(Utils.getAppFilesDir(home), "junk.jpg");
        Files.write(junk.toPath(), "not a photo".getBytes());
        pickFromGallery(home, Uri.parse("content://media/external/images/media/8"), junk.getPath());
        // The gallery button becomes enabled again when the attempt has ended, so the toast is
        // read only after that.
        TestHost.waitUntil(() -> home.findViewById(R.id.btnGallery).isEnabled());
        assertEquals(home.getString(R.string.photo_not_readimg), latestToast());
        // A photo that cannot be decoded never starts a service.
        assertNull(shadowOf(home).getNextStartedService());

        // photos of this provider are refused at once
        pickFromGallery(home, Uri.parse("content://com.sec.android.gallery3d.provider/picasa/item/1"), junk.getPath());
        // A pick from this provider is refused at once, with a toast and no activity started.
        assertEquals(home.getString(R.string.choose), latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // no storage for the camera's photo
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        home.findViewById(R.id.btnCamera).performClick();
        // With removable storage reported as removed, the camera button leads straight to Oops
        // with the no-SD-card text, and home finishes.
        assertEquals(home.getString(R.string.no_sd_card), oopsText(shadowOf(home).getNextStartedActivity()));
        assertTrue(home.isFinishing());
    }
}
