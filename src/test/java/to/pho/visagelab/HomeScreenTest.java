/*
 * Checks the home screen with Robolectric. The last-used tile appears only once both
 * last_used_photo.jpeg and send.png exist in the app files folder, and it is checked again on each
 * resume. The info button leads to Info. Oops shows the error extra it was given, and Try again
 * returns home and finishes Oops.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import to.pho.visagelab.utils.Utils;
import to.pho.visagelab_pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void lastUsedTileShowsOnlyOnceItsFilesExist() throws Exception {
        ActivityController<VisageMain> home = Robolectric.buildActivity(VisageMain.class).setup();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.btnCamera).getVisibility());
        // Before any photo has been used, the camera button shows and the last-used tile is
        // hidden.
        assertEquals(View.GONE, home.get().findViewById(R.id.frameLastUsed).getVisibility());

        File dir = Utils.getAppFilesDir(home.get());
        Utils.savePreviewInFolder(home.get(), Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "last_used_photo.jpeg");
        // Pausing and resuming makes the screen check the files again, so no new activity is
        // needed.
        home.pause().resume();
        assertEquals("send.png is missing too", View.GONE, home.get().findViewById(R.id.frameLastUsed).getVisibility());

        // With send.png copied from the preview, both files exist and the tile appears on the next
        // resume.
        Utils.copyFile(new File(dir, "last_used_photo.jpeg"), new File(dir, "send.png"));
        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.frameLastUsed).getVisibility());
    }

    @Test
    public void infoButtonOpensInfo() {
        VisageMain home = Robolectric.buildActivity(VisageMain.class).setup().get();
        home.findViewById(R.id.btnInfo).performClick();
        // The next activity started by the home screen is checked against Info.
        TestHost.next(home, Info.class);
    }

    @Test
    public void oopsShowsItsMessageAndTryAgainGoesHome() {
        Intent intent = new Intent(TestHost.app(), Oops.class).putExtra("error", "it broke");
        Oops oops = Robolectric.buildActivity(Oops.class, intent).setup().get();
        assertEquals("it broke", ((TextView) oops.findViewById(R.id.textOops)).getText().toString());

        oops.findViewById(R.id.btnTryAgain).performClick();
        TestHost.next(oops, VisageMain.class);
        // Try again also finishes Oops, so back does not return to it.
        assertTrue(oops.isFinishing());
    }
}
