/*
 * Runs the processing screen while VisageUploader works on one session. It shows a preview decoded
 * from rect.jpeg and runs a simulated percentage counter in TimeTask. It also listens for sticky
 * ResultEvent or ErrorEvent posts whose session id matches its own. On a result it persists the
 * URLs and face points, builds a last-used thumbnail on a worker thread, and opens ResultActivity.
 * On an error it opens Oops. Pressing back, or the timeout after the counter reaches 100 with no
 * stored result path, stops the uploader and leaves this screen.
 */
package to.pho.visagelab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import to.pho.visagelab.events.ErrorEvent;
import to.pho.visagelab.events.ResultEvent;
import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab.services.VisageUploader;
import to.pho.visagelab.utils.BitmapUtils;
import to.pho.visagelab.utils.GetterSetter;
import to.pho.visagelab.utils.Utils;
import to.pho.visagelab_pro.R;

public class PhotoPreview extends Activity {

    private static final String TAG = PhotoPreview.class.getSimpleName();
    private VisagePreferences _pref;

    /**
     * TIME_OFF is the full counter value. STATUS_START to STATUS_FINISH is the extra wait of 101
     * steps of 250 ms (about 25 s) used after the counter reaches 100 with no result.
     */
    private static final int TIME_OFF = 100;
    private static final int STATUS_START = 100;
    private static final int STATUS_FINISH = 200;
    private static final int TIME_STEP = 5;

    /**
     * Falls back to 3 when the intent has no "model" extra. Only 1 and 2 select a built-in model
     * image in generateLastUsed.
     */
    private int model = 3;
    /**
     * The percentage shown on screen; TimeTask's worker thread, onProgressUpdate and the event
     * handlers all write it.
     */
    private int time = 1;
    private ImageView img;
    private TimeTask timeTask;
    private TextView txtTime;
    /**
     * Events are accepted only when their session id equals this value. Setting it to -1 makes
     * later events for the abandoned session be discarded.
     */
    private double mSessionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.processing);
        // Stays true until startResultIntent sets it false; onBackPressed clears the stored result
        // data only once it is false.
        GetterSetter.setNeedCoordinates(true);
        txtTime = (TextView) findViewById(R.id.txtTime);
        if (savedInstanceState != null) {
            time = savedInstanceState.getInt("time");
        }
        // Advances a fresh or restored counter by 5 without passing 100. For example, 1 becomes 6,
        // restored 40 becomes 45, and restored 97 stays 97.
        if (time <= TIME_OFF - TIME_STEP) {
            this.time += TIME_STEP;
        }
        txtTime.setText(getString(R.string.processing, this.time));
        Intent intent = getIntent();
        model = intent.getIntExtra("model", model);
        if (intent.hasExtra("session_id")) {
            mSessionId = intent.getDoubleExtra("session_id", mSessionId);
        } else {
            // A launch without a session id crashes here rather than waiting for events it could
            // never match.
            throw new IllegalStateException("SessionId not found!");
        }
        Button btnClick = (Button) findViewById(R.id.btnClick);
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        _pref = new VisagePreferences(this);

        final FrameLayout frame = (FrameLayout) findViewById(R.id.previewFrame);
        frame.setVisibility(View.INVISIBLE);
        img = (ImageView) findViewById(R.id.previewSee);
        // Decodes on a worker thread. If rect.jpeg is missing, decodeFile returns null and the
        // frame stays invisible.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return BitmapFactory.decodeFile(Utils.getAppFilesDir(PhotoPreview.this) + "/rect.jpeg");
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null || bitmap.isRecycled() || isCancelled()
                        || isFinishing() || (Utils.hasJellyBeanMR1() && PhotoPreview.this.isDestroyed())) {
                    return;
                }
                frame.setVisibility(View.VISIBLE);
                PhotoPreview.this.img.setImageBitmap(bitmap);
                PhotoPreview.this.img.setAdjustViewBounds(true);
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeTask != null) {
            // cancel(true) interrupts TimeTask's sleep, which ends its loop through the
            // InterruptedException handler.
            timeTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates at most one TimeTask per instance. The task starts counting from the current
        // time value.
        if (timeTask == null) {
            timeTask = new TimeTask();
            timeTask.execute();
        }
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("model", model);
        // Saving time lets a recreated activity resume the counter instead of restarting at 1.
        outState.putInt("time", time);
    }

    @Override
    protected void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedInstanceState.putInt("model", model);
    }

    @Override
    public void onBackPressed() {
        mSessionId = -1;
        timeTask.cancel(true);
        stopService(new Intent(this, VisageUploader.class));
        Intent backIntent = new Intent(this, VisageMain.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backIntent);
        finish();
        // Only true after a result was delivered, so stored result paths, URL name and face points
        // are kept while the first processing is still running.
        if (!GetterSetter.isNeedCoordinates()) {
            GetterSetter.setFacePoints("");
            _pref.savePathAfterProcessing("");
            _pref.saveUrlName("");
            _pref.saveFacePoints(null);
        }
        super.onBackPressed();
    }

    /**
     * Runs off the main thread. If name.png exists it becomes send.png, and the stored URL name
     * becomes the last-used value. Otherwise, for model 2 or 1, send.png is deleted and the
     * matching model URL is stored; other models leave the last-used value unchanged. The
     * thumbnail is then built from name.png, or from the built-in drawable when that decode fails.
     */
    private void generateLastUsed() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File fileName = new File(Utils.getAppFilesDir(PhotoPreview.this) + "/name.png");
                if (fileName.exists()) {
                    Utils.copyFileSilently(fileName.getPath(), Utils.getAppFilesDir(PhotoPreview.this) + "/send.png");
                    _pref.saveLastUsed(_pref.getUrlName());
                } else if (model == 2) {
                    File file = new File(Utils.getAppFilesDir(PhotoPreview.this) + "/send.png");
                    if (file.exists()) {
                        file.delete();
                    }
                    _pref.saveLastUsed("http://models.example/settings/models/woman.png");
                } else if (model == 1) {
                    File file = new File(Utils.getAppFilesDir(PhotoPreview.this) + "/send.png");
                    if (file.exists()) {
                        file.delete();
                    }
                    _pref.saveLastUsed("http://models.example/settings/models/man.jpg");
                }
                Bitmap bitmapForPreview = null;
                try {
                    // name.png is decoded even when it does not exist; an IOException is printed
                    // and the code falls back to the drawables below.
                    bitmapForPreview = BitmapUtils.decodeBitmap(PhotoPreview.this, fileName.getPath(), R.integer.max_size_preview, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmapForPreview == null) {
                    if (model == 2) {
                        bitmapForPreview = BitmapFactory.decodeResource(getResources(), R.drawable.woman);
                    } else if (model == 1) {
                        bitmapForPreview = BitmapFactory.decodeResource(getResources(), R.drawable.man);
                    }
                }
                if (bitmapForPreview != null) {
                    Bitmap output = Utils.createLastUsedPhoto(PhotoPreview.this, bitmapForPreview);
                    Utils.savePreviewInFolder(PhotoPreview.this, output, "last_used_photo.jpeg");
                    // Only the source bitmap is recycled; the composed output was already handed
                    // to savePreviewInFolder.
                    bitmapForPreview.recycle();
                }
            }
        }).start();
    }

    @TargetApi(17)
    public void onEventMainThread(ResultEvent event) {
        // An event from another session is ignored, but it also clears every sticky event so it is
        // not delivered again on the next registration.
        if (event.getSessionId() != mSessionId) {
            EventBus.getDefault().removeAllStickyEvents();
            return;
        }
        EventBus.getDefault().removeStickyEvent(ResultEvent.class);
        EventBus.getDefault().removeAllStickyEvents();
        time = TIME_OFF;
        txtTime.setText(getString(R.string.processing, time));
        // These must be saved before generateLastUsed and startResultIntent, which read
        // getUrlName.
        _pref.saveUrlName(GetterSetter.getUrl_original());
        _pref.saveFacePoints(GetterSetter.getFacePoints());
        generateLastUsed();
        // Storing a non-empty processed path keeps TimeTask's timeout branch, which checks for an
        // empty path, from firing.
        _pref.savePathT(event.resultRemote.toString());
        _pref.savePathAfterProcessing(event.resultThumb.toString());
        startResultIntent(model, event.resultRemote.toString(), event.resultThumb.toString());
    }

    @TargetApi(17)
    public void onEventMainThread(ErrorEvent event) {
        if (event.getSessionId() != mSessionId) {
            EventBus.getDefault().removeAllStickyEvents();
            return;
        }
        EventBus.getDefault().removeStickyEvent(ErrorEvent.class);
        EventBus.getDefault().removeAllStickyEvents();
        // The timer is cancelled before leaving so its timeout cannot open a second Oops screen.
        if (timeTask != null) {
            timeTask.cancel(true);
        }
        Intent intentResult = new Intent(this, Oops.class);
        intentResult.putExtra("error", event.error);
        startActivity(intentResult);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // registerSticky immediately delivers the latest sticky events, so a result or error
        // posted while this screen was stopped is still handled on return.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Cancels the counter, shows 100, and marks the result as delivered by setting needCoordinates
     * to false. It then passes the model, remote URL, local thumbnail path and stored URL name to
     * ResultActivity.
     */
    private void startResultIntent(int model, String urlResult, String pathResult) {
        if (timeTask != null) {
            timeTask.cancel(true);
        }
        txtTime.setText(getString(R.string.processing, TIME_OFF));
        _pref.saveNoEffect(urlResult);
        GetterSetter.setNeedCoordinates(false);
        Intent intentResult = new Intent(this, ResultActivity.class);

        intentResult.putExtra("model", model);
        intentResult.putExtra("resultURL", urlResult);
        intentResult.putExtra("resultLocal", pathResult);
        intentResult.putExtra("urlLastUsed", _pref.getUrlName());
        startActivity(intentResult);
        finish();
    }

    /**
     * Each step sleeps 150 ms up to 15, 600 ms from 16 to 75, and 150 ms from 76 to 100. From a
     * fresh start at 6 that is 10×150 + 60×600 + 25×150 ms, about 41 s, before the timeout check.
     */
    private class TimeTask extends AsyncTask<Integer, Integer, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                for (int i = time; i <= 100; i++) {
                    if (i <= 15) {
                        TimeUnit.MILLISECONDS.sleep(150);
                    } else if (i > 15 && i <= 75) {
                        TimeUnit.MILLISECONDS.sleep(600);
                    } else {
                        TimeUnit.MILLISECONDS.sleep(150);
                    }
                    time = i;
                    publishProgress(i);
                    // Cancellation noticed here forces the display to 100. A cancel during sleep
                    // instead ends the task through the catch block.
                    if (isCancelled()) {
                        i = 100;
                        time = i;
                        publishProgress(i);
                        break;
                    } else if (i == 100 && "".equals(_pref.getPathAfterProcessing())) {
                        time = STATUS_START;
                        for (int k = STATUS_START; k <= STATUS_FINISH; k++) {
                            TimeUnit.MILLISECONDS.sleep(250);
                            if (k == STATUS_FINISH) {
                                mSessionId = -1;
                                stopService(new Intent(PhotoPreview.this, VisageUploader.class));
                                Intent backIntent = new Intent(getApplicationContext(), Oops.class);
                                backIntent.putExtra("error",
                                        getResources().getString(R.string.check_connection));
                                backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(backIntent);
                                finish();
                                return null;
                            }
                        }

                    }
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "Ignored error InterruptedException");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (txtTime == null) {
                txtTime = (TextView) findViewById(R.id.txtTime);
            }
            // A null progress value is shown as 100.
            if (values[0] != null) {
                time = values[0];
                txtTime.setText(getString(R.string.processing, time));
            } else {
                time = TIME_OFF;
                txtTime.setText(getString(R.string.processing, time));
            }
        }
    }
}
