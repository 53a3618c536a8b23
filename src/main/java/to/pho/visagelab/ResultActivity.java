/*
 * Displays a processed photo and reprocesses it on request. onCreate takes the result URL and
 * local path from the starting intent or from the saved state, and showResult decodes the local
 * file and zooms toward the face. applyRetouch and applyEffect update the shared ResultState and
 * call process, which starts the uploader service under a fresh session id kept in mSessionId.
 * Answers arrive as sticky EventBus events while the screen is registered between onStart and
 * onStop. Each handler acts only on the event whose session id equals mSessionId and then clears
 * it, so a cancelled or superseded request's answer is ignored.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import de.greenrobot.event.EventBus;

import to.pho.visagelab.events.BaseEvent;
import to.pho.visagelab.events.ErrorEvent;
import to.pho.visagelab.events.ResultEvent;
import to.pho.visagelab.facepoints.FacePoints;
import to.pho.visagelab.fragments.EffectsFragment;
import to.pho.visagelab.fragments.RetouchDialogFragment;
import to.pho.visagelab.fragments.WaitDialog;
import to.pho.visagelab.model.Effect;
import to.pho.visagelab.model.ResultState;
import to.pho.visagelab.model.Retouch;
import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab.services.VisageUploader;
import to.pho.visagelab.utils.AnalyticsHelper;
import to.pho.visagelab.utils.Utils;
import to.pho.visagelab.views.CustomImageViewTouch;
import to.pho.visagelab_pro.R;

/**
 * Shows the processed photo zoomed to the face, with the retouch options, the effects panel and
 * the way to Share. A new retouch or effect has VisageUploader process the original again under a
 * new session id while a WaitDialog is shown.
 */
public class ResultActivity extends FragmentActivity implements WaitDialog.OnCancelListener {

    private static final String KEY_STATE = "state";
    /**
     * These keys are read from the starting intent's extras on first creation and from the saved
     * Bundle after recreation, so a caller must use the same keys.
     */
    private static final String KEY_RESULT_URL = "resultURL";
    private static final String KEY_RESULT_LOCAL = "resultLocal";
    private VisagePreferences _pref;
    /**
     * The field is final, so restoring copies values into it with set instead of replacing the
     * object.
     */
    private final ResultState state = new ResultState();
    private CustomImageViewTouch imgResult;
    private View buttons;
    /**
     * The result's remote URL; it is handed to Share and kept across recreation.
     */
    private String urlResult;
    /**
     * The local result file; showResult decodes it, and it is handed to Share.
     */
    private String pathResult;
    /**
     * The session of the processing under way, UNDEFINED_SESSION_ID when there is none.
     */
    private double mSessionId = BaseEvent.UNDEFINED_SESSION_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        _pref = new VisagePreferences(this);
        imgResult = (CustomImageViewTouch) findViewById(R.id.imgResult);
        buttons = findViewById(R.id.buttons);
        // Without saved state the values come from the launching intent; after recreation they
        // come from what onSaveInstanceState wrote.
        final Bundle source = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        urlResult = source.getString(KEY_RESULT_URL);
        pathResult = source.getString(KEY_RESULT_LOCAL);
        if (savedInstanceState != null) {
            // The pending session id is restored as well, so an answer that arrives after a
            // rotation still matches and is shown.
            state.set((ResultState) savedInstanceState.getParcelable(KEY_STATE));
            mSessionId = savedInstanceState.getDouble(BaseEvent.EXTRA_SESSION_ID);
            final WaitDialog waitDialog = WaitDialog.find(getSupportFragmentManager());
            if (waitDialog != null) {
                // A WaitDialog that survived recreation is pointed at this instance, so cancelling
                // it clears this instance's mSessionId.
                waitDialog.setOnCancelListener(this);
            }
        }
        showResult();

        findViewById(R.id.btnRetouch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetouchDialogFragment.showAsDropUp(getSupportFragmentManager(), v, state.retouchData);
            }
        });
        findViewById(R.id.btnEffects).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the panel covers the bottom buttons until onDismissEffectsFragment
                buttons.setVisibility(View.INVISIBLE);
                EffectsFragment.show(getSupportFragmentManager(), state.groupPosition, state.effectPosition);
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.send(ResultActivity.this, new HitBuilders.EventBuilder(
                        AnalyticsHelper.CATEGORY_RESULT, AnalyticsHelper.ACTION_SHARE).build());
                Intent intent = new Intent(ResultActivity.this, Share.class);
                intent.putExtra("thumb_url", urlResult);
                intent.putExtra("path_result", pathResult);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_STATE, state);
        outState.putString(KEY_RESULT_URL, urlResult);
        outState.putString(KEY_RESULT_LOCAL, pathResult);
        outState.putDouble(BaseEvent.EXTRA_SESSION_ID, mSessionId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky registration delivers a result or error posted while this screen was stopped.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        // While unregistered, events posted with postSticky stay on the bus and reach this screen
        // through registerSticky in the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Shows the local result and, once the view is laid out, zooms to the face that the stored
     * face points describe.
     */
    private void showResult() {
        // decodeFile gives null for a missing or undecodable file; the view then keeps whatever it
        // showed before.
        final Bitmap result = BitmapFactory.decodeFile(pathResult);
        if (result == null) {
            return;
        }
        imgResult.setImageBitmap(result);
        imgResult.post(new Runnable() {
            @Override
            public void run() {
                final FacePoints facePoints = new FacePoints();
                final int[] coordinates = facePoints.countCoord(_pref.getFacePoints());
                // between points 7 and 11 across, between the chin (1) and the forehead (9) down
                facePoints.animationToCoordinateWithScale(ResultActivity.this, imgResult, result, result,
                        (coordinates[2] + coordinates[6]) / 2, (coordinates[1] + coordinates[5]) / 2);
            }
        });
    }

    /**
     * Called by the retouch dialogs' Apply.
     */
    public void applyRetouch(@NonNull Retouch newRetouch, @NonNull Retouch oldRetouch) {
        // Only a change in one of the six flags starts processing. For example, if only teeth
        // changes from false to true, a new session starts; an unchanged Apply starts no request
        // and shows no dialog.
        if (newRetouch.skin != oldRetouch.skin || newRetouch.eye != oldRetouch.eye
                || newRetouch.teeth != oldRetouch.teeth || newRetouch.shine != oldRetouch.shine
                || newRetouch.wrinkle != oldRetouch.wrinkle || newRetouch.color != oldRetouch.color) {
            state.retouchData = newRetouch;
            process();
        }
    }

    /**
     * Called by EffectsFragment. "None" goes back to the no-effect result that PhotoPreview stored.
     */
    public void applyEffect(@NonNull Effect effect, int groupPosition, int effectPosition) {
        // The state is updated first because process reads state.retouchData and state.effectData.
        state.set(groupPosition, effectPosition, state.retouchData, effect);
        AnalyticsHelper.send(this, new HitBuilders.EventBuilder(AnalyticsHelper.CATEGORY_RESULT,
                AnalyticsHelper.ACTION_EFFECT).setLabel(getString(effect.getServerNameResId())).build());
        if (effect.isNone()) {
            // No request is made: the URL and path saved by the last no-effect result are shown
            // again, and mSessionId is left as it was.
            showNewResult(_pref.getNoEffect(), _pref.getPathAfterProcessing());
        } else {
            process();
        }
    }

    public void onDismissEffectsFragment() {
        buttons.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the original with the state's retouch flags and effect through VisageUploader.
     */
    private void process() {
        // Each request gets a new id, so an answer to an earlier request no longer matches
        // mSessionId and is dropped by the event handlers.
        mSessionId = BaseEvent.getNewSessionId();
        Intent intent = new Intent(this, VisageUploader.class);
        intent.putExtra(BaseEvent.EXTRA_SESSION_ID, mSessionId);
        intent.setData(Uri.parse(_pref.getUrlName()));
        intent.putExtra(Retouch.TAG, state.retouchData);
        // With the none effect the extra is left out, and the uploader then applies no effect.
        if (!state.effectData.isNone()) {
            intent.putExtra(VisageUploader.EXTRA_EFFECT, getString(state.effectData.getServerNameResId()));
        }
        startService(intent);
        // The dialog carries this session id; its cancel listener is this activity.
        WaitDialog.show(mSessionId, getSupportFragmentManager(), R.string.loading).setOnCancelListener(this);
    }

    /**
     * After this, a late ResultEvent or ErrorEvent for the cancelled session fails the id check
     * and changes nothing on screen.
     */
    @Override
    public void onCancel(double sessionId) {
        // the result of a cancelled session is not shown
        mSessionId = BaseEvent.UNDEFINED_SESSION_ID;
    }

    public void onEventMainThread(ResultEvent event) {
        // Exact comparison of the double ids; sticky events for other sessions, including ones
        // delivered by registerSticky, are skipped.
        if (event.getSessionId() != mSessionId) {
            return;
        }
        // Removing the sticky event keeps it from being delivered again when the screen
        // re-registers in onStart.
        EventBus.getDefault().removeStickyEvent(event);
        mSessionId = BaseEvent.UNDEFINED_SESSION_ID;
        WaitDialog.hide(getSupportFragmentManager());
        // A result made without an effect becomes the baseline that choosing none later restores.
        if (state.effectData.isNone()) {
            _pref.saveNoEffect(event.resultRemote.toString());
            _pref.savePathAfterProcessing(event.resultThumb.toString());
        }
        showNewResult(event.resultRemote.toString(), event.resultThumb.toString());
    }

    public void onEventMainThread(ErrorEvent event) {
        if (event.getSessionId() != mSessionId) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        mSessionId = BaseEvent.UNDEFINED_SESSION_ID;
        WaitDialog.hide(getSupportFragmentManager());
        Utils.showToast(this, event.error, Toast.LENGTH_LONG);
    }

    /**
     * Updates the fields used by Share and by onSaveInstanceState, saves url and path to
     * preferences through savePathT and savePathEffect, and then redisplays.
     */
    private void showNewResult(String url, String path) {
        urlResult = url;
        pathResult = path;
        _pref.savePathT(url);
        _pref.savePathEffect(path);
        showResult();
    }
}
