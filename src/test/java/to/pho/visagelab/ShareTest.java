/*
 * Opens the share screen with a fixed result URL and local path, and checks where each button
 * sends them. The link targets upload the result URL once to the share service that TestHost
 * started and build their intents on the page URL that comes back. That server runs for the whole
 * test run, so upload counts are measured from the count at the start of each test. Preferences
 * hold a share counter and a rate counter, and the media provider installed in setUp records
 * gallery scans.
 */
package to.pho.visagelab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import to.pho.visagelab.fragments.RateDialogFragment;
import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab_pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Passed as thumb_url; the upload and the media parameter must carry this URL unchanged.
     */
    private static final String RESULT = "http://api.example/settings/visage_lab/models/woman.png";
    private VisagePreferences pref;

    @Before
    public void setUp() throws Exception {
        TestHost.startStandIns();
        // Clears scans recorded by earlier tests and registers the recorder under the media store
        // authority.
        TestHost.MediaProvider.install();
        pref = new VisagePreferences(TestHost.app());
    }

    private static Share openShare() {
        Intent intent = new Intent(TestHost.app(), Share.class)
                .putExtra("thumb_url", RESULT).putExtra("path_result", "/data/result.jpg");
        return Robolectric.buildActivity(Share.class, intent).setup().get();
    }

    private static Intent shareWith(final Share share, int button) throws Exception {
        share.findViewById(button).performClick();
        // peek leaves the intent in the queue, so the wait does not use it up before it is popped
        // below; the wait covers sharing that finishes only after background work.
        TestHost.waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        return shadowOf(share).getNextStartedActivity();
    }

    private static String latestToast() {
        // Robolectric keeps the last toast shown, and its view is read as a TextView.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void eachTargetGetsTheLinkUploadedOnce() throws Exception {
        Share share = openShare();
        // The share server outlives each test, so uploads are counted from this point.
        int posted = TestHost.shareService.images.size();

        Intent facebook = shareWith(share, R.id.btnFacebook);
        assertEquals(posted + 1, TestHost.shareService.images.size());
        assertEquals(RESULT, TestHost.shareService.images.get(posted));
        // The test expects the service to number images in upload order, so this upload's page
        // ends in posted + 1; with 4 earlier uploads it ends in /5.
        String page = "http://api.share.example/v1/images/" + (posted + 1);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertTrue(facebook.getDataString().startsWith("http://www.facebook.com/sharer/sharer.php?u="));
        assertTrue(facebook.getDataString().endsWith(page));
        // Each counted share adds 10: 10 after this share and 30 after the next two, which is the
        // scale the rate dialog test works on.
        assertEquals(10, pref.getCount());

        assertTrue(shareWith(share, R.id.btnTwitter).getDataString().contains(page));
        Intent pinterest = shareWith(share, R.id.btnPinterest);
        assertTrue(pinterest.getDataString().contains("?url=" + page + "&media=" + RESULT));
        assertEquals(30, pref.getCount());

        // Email goes through a chooser, and the intent it wraps is a SENDTO whose text starts with
        // the page link.
        Intent email = shareWith(share, R.id.btnEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(page));
        assertEquals("email is not counted", 30, pref.getCount());
        // Later targets reuse the page from the first upload and do not upload again.
        assertEquals("the link is uploaded once", posted + 1, TestHost.shareService.images.size());
    }

    @Test
    public void withoutConnectionNothingIsUploaded() throws Exception {
        Share share = openShare();
        int posted = TestHost.shareService.images.size();
        // With no active network, sharing must stop before any request is sent.
        shadowOf((ConnectivityManager) share.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        share.findViewById(R.id.btnFacebook).performClick();
        // Running the main looper once is enough for the click's work to show the toast.
        TestHost.waitUntil(() -> true);
        assertEquals(share.getString(R.string.check_connection), latestToast());
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(posted, TestHost.shareService.images.size());
    }

    @Test
    public void instagramGetsTheLocalFileWhenItIsInstalled() {
        Share share = openShare();
        share.findViewById(R.id.btnInstagram).performClick();
        // Without the package installed, the click only shows a toast.
        assertEquals(share.getString(R.string.insta_is_absent), latestToast());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(share.getPackageManager()).installPackage(instagram);
        share.findViewById(R.id.btnInstagram).performClick();
        Intent intent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.instagram.android", intent.getPackage());
        // The local path_result is sent as a file URI, not the remote URL.
        assertEquals(Uri.parse("file:///data/result.jpg"), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void downloadStoresThePictureInTheGalleryAndScansIt() throws Exception {
        Share share = openShare();
        share.findViewById(R.id.btnDownload).performClick();
        // The download runs in the service that the click started, so the test runs that service
        // itself and then waits until the file is scanned.
        TestHost.runNextService();
        TestHost.waitUntil(() -> !TestHost.MediaProvider.scanned.isEmpty());

        File picture = new File(TestHost.MediaProvider.scanned.get(0));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), picture.getParentFile());
        // The saved file must have the same length as stubs/woman.png, the picture that RESULT
        // names.
        assertEquals(new File("stubs/woman.png").length(), picture.length());
        assertEquals(share.getString(R.string.saved_to_gallery), latestToast());
    }

    @Test
    public void rateDialogAppearsOnceTheCounterReachesPrdfUntilRateIsChosen() {
        // A fresh counter is below the threshold, so no rate dialog is added.
        assertNull(openShare().getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG));

        // 20 is enough to bring the dialog up the next time the screen opens.
        pref.saveCount(20);
        Share share = openShare();
        DialogFragment rate = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG);
        assertNotNull(rate);
        ((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted, so the looper runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(share).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=to.pho.visagelab_pro"), store.getData());
        // -1 marks rating as done, so the dialog stays away on later opens even though the share
        // counter is still 20.
        assertEquals(-1, pref.getRateCounter());

        assertNull(openShare().getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG));
    }
}
