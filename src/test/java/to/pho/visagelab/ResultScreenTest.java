/*
 * Drives the result screen under Robolectric: setUp saves a 1600 by 1200 photo and builds the
 * screen from the intent that ProcessingTest.processGalleryPhoto returns. The tests then press the
 * screen's buttons, run the service it starts through TestHost and read the outcome back. The URL
 * that the share button passes on as thumb_url stands for the screen's current result, so any step
 * that should change the result is followed by waiting until that URL changes. Stored values are
 * checked through a VisagePreferences built on the same activity.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import to.pho.visagelab.facepoints.FacePoints;
import to.pho.visagelab.fragments.EffectsFragment;
import to.pho.visagelab.fragments.RetouchDialogFragment;
import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab.utils.Utils;
import to.pho.visagelab.views.CustomImageViewTouch;
import to.pho.visagelab_pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * Kept so that stateSurvivesRecreation can recreate the activity; result is then replaced by
     * the new instance.
     */
    private ActivityController<ResultActivity> controller;
    private ResultActivity result;
    private VisagePreferences pref;

    @Before
    public void setUp() throws Exception {
        TestHost.startStandIns();
        VisageMain home = Robolectric.buildActivity(VisageMain.class).setup().get();
        // a landscape photo far wider than the screen, where a zoom onto the wrong point misses the face
        Utils.savePreviewInFolder(home, Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888), "landscape.jpeg");
        // The test expects the saved preview to be in the app files dir under the same name.
        String photo = new File(Utils.getAppFilesDir(home), "landscape.jpeg").getPath();
        Intent intent = ProcessingTest.processGalleryPhoto(home, photo);
        controller = Robolectric.buildActivity(ResultActivity.class, intent).setup();
        result = controller.get();
        pref = new VisagePreferences(result);
    }

    /**
     * Each call presses share again and pops the started Share intent, so no intent is left queued
     * for the next check.
     */
    private String shownUrl() {
        result.findViewById(R.id.btnShare).performClick();
        return shadowOf(result).getNextStartedActivity().getStringExtra("thumb_url");
    }

    /**
     * Runs the uploader that the screen started and waits for its result to be shown.
     */
    private void processAgain() throws Exception {
        final String before = shownUrl();
        // Runs whichever service the last action started and fails if none was. The wait then runs
        // the main looper until the shown URL differs, so it times out after TestHost's 20 seconds
        // if the new result has the same URL as before.
        TestHost.runNextService();
        TestHost.waitUntil(() -> !before.equals(shownUrl()));
    }

    private RetouchDialogFragment openRetouch() throws Exception {
        result.findViewById(R.id.btnRetouch).performClick();
        // A condition that is already true only runs the main looper once, which lets the click's
        // pending work add the dialog before it is looked up.
        TestHost.waitUntil(() -> true);
        return RetouchDialogFragment.findFragment(result.getSupportFragmentManager());
    }

    private EffectsFragment openEffects() {
        result.findViewById(R.id.btnEffects).performClick();
        // Commits the fragment at once so that find and getView below can see it.
        result.getSupportFragmentManager().executePendingTransactions();
        return EffectsFragment.find(result.getSupportFragmentManager());
    }

    private static void clickEffect(EffectsFragment effects, int position) {
        RecyclerView list = (RecyclerView) effects.getView().findViewById(R.id.effects);
        // Robolectric creates view holders only for rows that are laid out, and
        // findViewHolderForAdapterPosition returns null for any other row; the 4000 by 200 bounds
        // give room for the rows these tests click.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void showsTheResultZoomedToTheFaceAndSharesIt() throws Exception {
        final CustomImageViewTouch image = (CustomImageViewTouch) result.findViewById(R.id.imgResult);
        assertNotNull(image.getDrawable());
        // A scale above 2 shows that the zoom has started; the next wait lets 2.6 seconds of wall
        // time pass while the looper runs, so the animation can finish.
        TestHost.waitUntil(() -> image.getScale() > 2f);
        final long animationEnd = System.currentTimeMillis() + 2600;
        TestHost.waitUntil(() -> System.currentTimeMillis() > animationEnd);
        int[] points = new FacePoints().countCoord(pref.getFacePoints());
        // The face centre is the midpoint of two coordinate pairs from countCoord: x averages
        // entries 2 and 6, and y averages entries 1 and 5, so x values of 100 and 300 give 200.
        // Mapping that point through the image matrix gives view pixels, which must fall inside
        // the view.
        float[] face = {(points[2] + points[6]) / 2f, (points[1] + points[5]) / 2f};
        image.getImageViewMatrix().mapPoints(face);
        assertTrue("face at " + face[0] + "," + face[1] + " in " + image.getWidth() + "x" + image.getHeight(),
                face[0] >= 0 && face[0] <= image.getWidth() && face[1] >= 0 && face[1] <= image.getHeight());
        result.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(Share.class.getName(), share.getComponent().getClassName());
        // With no effect, the shared thumbnail is the stored no-effect result and the local path
        // is the file saved after processing.
        assertEquals(pref.getNoEffect(), share.getStringExtra("thumb_url"));
        assertEquals(pref.getPathAfterProcessing(), share.getStringExtra("path_result"));
    }

    @Test
    public void retouchApplyProcessesTheOriginalWithTheNewFlags() throws Exception {
        RetouchDialogFragment dialog = openRetouch();
        CheckBox skin = (CheckBox) dialog.getView().findViewById(R.id.skin);
        // One click flips skin, which enables apply because the flags now differ from where they
        // started.
        skin.performClick();
        dialog.getView().findViewById(R.id.btnApplied).performClick();

        processAgain();
        // Skin is the first of the six retouch digits the uploader sends, so clearing it shows as
        // the leading 0 in the expected name.
        assertTrue(shownUrl().endsWith("/result_011111_none.jpg"));
        assertEquals("the no-effect result follows the retouch", shownUrl(), pref.getNoEffect());
    }

    @Test
    public void effectIsAppliedAndNoneGoesBack() throws Exception {
        String noEffect = shownUrl();
        EffectsFragment effects = openEffects();
        // Position 1 is an effect that needs a new upload; the expected name has all six flags set
        // plus the effect's server name.
        clickEffect(effects, 1);
        processAgain();
        assertTrue(shownUrl().endsWith("/result_111111_old_photo.jpg"));
        assertEquals(shownUrl(), pref.getPathT());

        // This is checked with no service run and no wait, so the no-effect result must come back
        // from what the screen already holds.
        clickEffect(effects, 0);
        assertEquals(noEffect, shownUrl());
    }

    @Test
    public void stateSurvivesRecreation() throws Exception {
        EffectsFragment effects = openEffects();
        clickEffect(effects, 2);
        processAgain();
        // The dialog is closed before recreation; the selected position must still come back when
        // the effects are opened again.
        effects.dismiss();
        String url = shownUrl();

        // recreate builds a new activity from the old one's saved state, so result must point at
        // the new instance for the lookups that follow.
        result = controller.recreate().get();
        assertEquals(url, shownUrl());
        assertEquals(2, selectedEffect(openEffects()));
    }

    @Test
    public void applyIsEnabledOnlyWhileABoxDiffers() throws Exception {
        RetouchDialogFragment dialog = openRetouch();
        CheckBox skin = (CheckBox) dialog.getView().findViewById(R.id.skin);
        CheckBox eye = (CheckBox) dialog.getView().findViewById(R.id.eye);
        // No box differs from the current flags yet, so apply starts out disabled.
        assertFalse(dialog.getView().findViewById(R.id.btnApplied).isEnabled());
        skin.performClick();
        eye.performClick();
        skin.performClick();
        assertTrue("eye still differs", dialog.getView().findViewById(R.id.btnApplied).isEnabled());
        // Flipping eye back returns every box to where it started, which must disable apply again.
        eye.performClick();
        assertFalse(dialog.getView().findViewById(R.id.btnApplied).isEnabled());
    }

    @Test
    public void effectZeroIsSharedByAllGroups() {
        EffectsFragment effects = openEffects();
        effects.setEffectPosition(3);
        assertEquals(3, selectedEffect(effects));
        ((RadioButton) effects.getView().findViewById(R.id.radioButton2)).setChecked(true);
        // Position 3 was set in the group shown first; once the second group's radio button is
        // checked, no row is selected.
        assertEquals("another group's effect is not selected here", -1, selectedEffect(effects));
        effects.setEffectPosition(0);
        ((RadioButton) effects.getView().findViewById(R.id.radioButton3)).setChecked(true);
        // Position 0, set before switching to the third group, is still selected there, unlike
        // position 3 above.
        assertEquals(0, selectedEffect(effects));
    }

    /**
     * Returns the adapter position of the first laid-out row marked selected, or -1 when no row is
     * selected or no rows are laid out.
     */
    private static int selectedEffect(EffectsFragment effects) {
        RecyclerView list = (RecyclerView) effects.getView().findViewById(R.id.effects);
        list.measure(0, 0);
        list.layout(0, 0, 4000, 200);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isSelected()) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }
}
