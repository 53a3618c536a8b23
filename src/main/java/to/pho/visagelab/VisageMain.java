/*
 * Runs the start screen where the user picks a photo source: the camera, the gallery, one of two
 * built-in model pictures, or the last used photo. Every source ends in startProcessing. It
 * disables the buttons, builds a preview bitmap on a background AsyncTask and saves it as
 * rect.jpeg. Then, on the UI thread, it starts the VisageUploader service and the PhotoPreview
 * activity with one shared session id. Camera and gallery go through startActivityForResult, and
 * onActivityResult turns the returned photo into a Uri before calling startProcessing. onStart
 * clears stored paths and links, and onResume re-enables the buttons, stops the uploader and
 * decides whether the last-used tile is shown.
 */
package to.pho.visagelab;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import to.pho.visagelab.events.BaseEvent;
import to.pho.visagelab.model.Retouch;
import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab.services.VisageUploader;
import to.pho.visagelab.utils.Utils;
import to.pho.visagelab.views.ScaleViewAttacher;
import to.pho.visagelab_pro.R;

public class VisageMain extends FragmentActivity {

    private static final String TAG = VisageMain.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; any other
     * code is handed to the superclass.
     */
    private static final int RESULT_CAMERA = 10001;
    private static final int RESULT_GALLERY = 10002;
    /**
     * File name under which startProcessing saves the generated preview bitmap through
     * Utils.savePreviewInFolder.
     */
    private static final String NAME_OF_PREVIEW = "rect.jpeg";
    private View btnCamera;
    private View btnGallery;
    private View btnInfo;
    private ImageView btnGirlModel;
    private ImageView btnGuyModel;
    private ImageView scotch;
    private FrameLayout lastUsed;
    /**
     * Holds the latest preview task; startProcessing cancels the previous one before replacing it,
     * and the old task skips saving if it sees the cancel before its save step.
     */
    private AsyncTask<Void, Void, Boolean> mStartProcessingTask;
    /**
     * Set by every click handler and by onActivityResult just before startProcessing, and later
     * sent to the uploader as its data Uri.
     */
    private Uri localImgUri;
    private TextView last;
    /**
     * Model codes forwarded to PhotoPreview. Together with resID they pick the preview source in
     * startProcessing: MODEL_NOTHING with resID 0 reads the given Uri, MODEL_NOTHING with resID
     * equal to MODEL_NOTHING (3) takes the last-used branch, and any other pair decodes the
     * drawable resID.
     */
    private static final int MODEL_MAN = 1;
    private static final int MODEL_WOMAN = 2;
    private static final int MODEL_NOTHING = 3;
    private VisagePreferences _pref;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        _pref = new VisagePreferences(this);
        btnInfo = findViewById(R.id.btnInfo);
        btnGirlModel = (ImageView) findViewById(R.id.btnGirlModel);
        btnGuyModel = (ImageView) findViewById(R.id.btnGuyModel);
        lastUsed = (FrameLayout) findViewById(R.id.frameLastUsed);
        scotch = (ImageView) findViewById(R.id.main_scotch);
        // No reference to these attachers is kept here; each one is only given its view.
        new ScaleViewAttacher(btnGirlModel);
        new ScaleViewAttacher(btnGuyModel);
        new ScaleViewAttacher(lastUsed);
        last = (TextView) findViewById(R.id.Last_Used);

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(VisageMain.this, Info.class);
                startActivity(intent);
            }
        });

        btnCamera = findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final File imageFile;
                try {
                    // A temp file must exist before the camera starts; if creating it throws, the
                    // user is sent to the Oops screen with the no-SD-card message and this
                    // activity finishes.
                    imageFile = Utils.getTempFile(VisageMain.this);
                } catch (Throwable t) {
                    Intent backIntent = new Intent(VisageMain.this, Oops.class);
                    backIntent.putExtra("error", getResources().getString(R.string.no_sd_card));
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(backIntent);
                    VisageMain.this.finish();
                    return;
                }
                final Uri imageUri = Uri.fromFile(imageFile);
                Log.i("uri", imageUri.toString());
                // The file is stored in Utils so onActivityResult can find it again, because that
                // method never reads the photo location from the result intent; EXTRA_OUTPUT tells
                // the camera app where to write the image.
                Utils.setCameraPhotoFile(imageFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, RESULT_CAMERA);
            }
        });

        btnGallery = findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same error path as the camera button, but here the storage check happens up
                // front because no file has to be created for a pick.
                if (!Utils.isExternalStorageMounted()) {
                    Intent backIntent = new Intent(VisageMain.this, Oops.class);
                    backIntent.putExtra("error", getResources().getString(R.string.no_sd_card));
                    backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(backIntent);
                    VisageMain.this.finish();
                } else {
                    final Intent i = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    i.setType("image/*");
                    startActivityForResult(i, RESULT_GALLERY);
                }
            }
        });

        btnGirlModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The built-in models use a remote Uri, which goes to the uploader, while the
                // local preview is decoded from the drawable passed as resID.
                localImgUri = Uri.parse("http://api.example/settings/visage_lab/models/woman.png");
                startProcessing(localImgUri, MODEL_WOMAN, R.drawable.woman_index_little);
            }
        });

        btnGuyModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                localImgUri = Uri.parse("http://api.example/settings/visage_lab/models/man.jpg");
                startProcessing(localImgUri, MODEL_MAN, R.drawable.man_index_little);
            }
        });

        lastUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When send.png exists in the app files dir and the stored value is empty, that
                // local file is reused; otherwise the value is matched by substring against the
                // two model file names, and any other value goes to the last-used branch.
                final String urlLastUsed = _pref.getLastUsed();
                Log.i("urlLastUsed", urlLastUsed);
                if (new File(Utils.getAppFilesDir(VisageMain.this) + "/send.png").exists() && urlLastUsed.isEmpty()) {
                    localImgUri = Uri.parse(Utils.getAppFilesDir(VisageMain.this) + "/send.png");
                    startProcessing(localImgUri, MODEL_NOTHING, 0);
                } else {
                    localImgUri = Uri.parse(urlLastUsed);
                    // A value ending in woman.png fails this first test because its extension
                    // differs from man.jpg, so it reaches the second test as intended.
                    if (urlLastUsed.contains("man.jpg")) {
                        localImgUri = Uri.parse("http://api.example/settings/visage_lab/models/man.jpg");
                        startProcessing(localImgUri, MODEL_MAN, R.drawable.man_index_little);
                    } else if (urlLastUsed.contains("woman.png")) {
                        localImgUri = Uri.parse("http://api.example/settings/visage_lab/models/woman.png");
                        startProcessing(localImgUri, MODEL_WOMAN, R.drawable.woman_index_little);
                    } else {
                        // Passing MODEL_NOTHING as resID, rather than 0, is what sends
                        // startProcessing to genPreviewFromLastUsedForProcessing instead of
                        // decoding localImgUri.
                        startProcessing(localImgUri, MODEL_NOTHING, MODEL_NOTHING);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed picks go straight to the superclass and leave localImgUri untouched.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Cleared so that a gallery result whose getData() is null ends with nothing processed.
        localImgUri = null;
        switch (requestCode) {
            case RESULT_CAMERA: {
                File file = Utils.getCameraPhotoFile();
                // If the file saved at click time is null, a temp file is used as a fallback. Without
                // storage there is none, and the user is sent to the error screen as on the click.
                if (file == null) {
                    Log.i(TAG, "onActivityResult: camera -> photo_null");
                    try {
                        file = Utils.getTempFile(this);
                    } catch (Throwable t) {
                        Intent backIntent = new Intent(this, Oops.class);
                        backIntent.putExtra("error", getResources().getString(R.string.no_sd_card));
                        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(backIntent);
                        finish();
                        return;
                    }
                }
                localImgUri = Uri.fromFile(file);
                break;
            }

            case RESULT_GALLERY:
                localImgUri = data.getData();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        // Uris from the listed gallery provider are not processed and the user gets the choose
        // toast instead; a null Uri fails both tests and nothing happens.
        if (localImgUri != null && !localImgUri.toString().contains("content://com.sec.android.gallery3d.provider/"))
            startProcessing(localImgUri, MODEL_NOTHING, 0);
        else if (localImgUri != null && localImgUri.toString().contains("content://com.sec.android.gallery3d.provider/"))
            Utils.showToastMessageGravityCenter(this, R.string.choose, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Buttons may still be disabled if a preview task returned early from onPostExecute, so
        // they are re-enabled on every return to this screen.
        enableButtons(true);
        Utils.deleteUnusedFiles(this);
        //останавливаем сервис
        stopService((new Intent(this, VisageUploader.class)));
        // The tile is shown when last_used_photo.jpeg exists together with either send.png or a
        // non-empty stored last-used value; otherwise the tape image, label and tile are all
        // hidden.
        if (new File(Utils.getAppFilesDir(this) + "/last_used_photo.jpeg").exists() && new File(Utils.getAppFilesDir(this) + "/send.png").exists()) {
            showLastUsedPhoto();
        } else if (new File(Utils.getAppFilesDir(this) + "/last_used_photo.jpeg").exists() && !_pref.getLastUsed().equals("")) {
            showLastUsedPhoto();
        } else {
            scotch.setVisibility(View.GONE);
            last.setVisibility(View.GONE);
            lastUsed.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // On each start the name.png file is deleted and the stored effect path, web link, media
        // link and processed path are reset to empty strings.
        if (Utils.getAppFilesDir(this).exists()) {
            File fileName = new File(Utils.getAppFilesDir(this) + "/name.png");
            fileName.delete();
        }
        _pref.savePathEffect("");
        _pref.saveWebLink("");
        _pref.saveMediaLink("");
        _pref.savePathAfterProcessing("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The Home key event is consumed here; every other key keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    //функция устанавливает картинку последнего использования
    void showLastUsedPhoto() {
        // Decoded through Utils.decodeFileTo with 1024 as its size argument; a null result hides
        // the tile just as a missing file does in onResume.
        Bitmap lastUsedPhoto = Utils.decodeFileTo(Utils.getAppFilesDir(this) + "/last_used_photo.jpeg", 1024);
        if (lastUsedPhoto != null) {
            ((ImageView) findViewById(R.id.imgLastUsed)).setImageBitmap(lastUsedPhoto);
            scotch.setVisibility(View.VISIBLE);
            last.setVisibility(View.VISIBLE);
            lastUsed.setVisibility(View.VISIBLE);
        } else {
            scotch.setVisibility(View.GONE);
            last.setVisibility(View.GONE);
            lastUsed.setVisibility(View.GONE);
        }

    }

    /**
     * Must run on the UI thread, since it changes views and calls AsyncTask.execute; the buttons
     * stay disabled until onPostExecute or the next onResume.
     */
    private void startProcessing(@NotNull final Uri localImgUri, final int model, final int resID) {
        enableButtons(false);
        if (mStartProcessingTask != null && !mStartProcessingTask.isCancelled())
            mStartProcessingTask.cancel(true);
        mStartProcessingTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(final Void... params) {
                // A null result counts as failure in onPostExecute, because only a non-null true
                // starts the next screens.
                if (this.isCancelled() || VisageMain.this.isFinishing() || (Utils.hasJellyBeanMR1() && VisageMain.this.isDestroyed()))
                    return null;
                try {
                    Bitmap bitmap;
                    if (model == MODEL_NOTHING && resID == 0) {
                        bitmap = Utils.genPreviewForProcessing(VisageMain.this, localImgUri);
                    } else if (model == MODEL_NOTHING && resID == MODEL_NOTHING) {
                        bitmap = Utils.genPreviewFromLastUsedForProcessing(VisageMain.this);
                    } else {
                        bitmap = Utils.genPreviewTemplateForProcessing(VisageMain.this, resID);
                    }
                    // A bitmap that is already recycled is still reported as success, but nothing
                    // is saved; a null bitmap falls through to the final false.
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            // Checked again after the slow decode so that a task replaced by a
                            // newer tap frees its bitmap and does not write over the newer
                            // preview.
                            if (this.isCancelled()) {
                                bitmap.recycle();
                                return false;
                            }
                            Utils.savePreviewInFolder(VisageMain.this, bitmap, NAME_OF_PREVIEW);
                            bitmap.recycle();
                        }
                        return true;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    return false;
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            protected void onPostExecute(Boolean result) {
                // The same guards run again on the UI thread because the activity may have
                // finished during the background work; isDestroyed exists only from API 17, hence
                // the version check.
                if (this.isCancelled() || VisageMain.this.isFinishing() || (Utils.hasJellyBeanMR1() && VisageMain.this.isDestroyed()))
                    return;
                enableButtons(true);
                if (result != null && result) {
                    // The same id goes to both the uploader and PhotoPreview as the session_id
                    // extra, and the uploader also gets Retouch.DEFAULT and the source Uri.
                    final double sessionId = BaseEvent.getNewSessionId();
                    Intent intentUploader = new Intent(VisageMain.this, VisageUploader.class);
                    intentUploader.putExtra("session_id", sessionId);
                    intentUploader.setData(localImgUri);
                    intentUploader.putExtra(Retouch.TAG, Retouch.DEFAULT);
                    startService(intentUploader);

                    Intent intent = new Intent(VisageMain.this, PhotoPreview.class);
                    intent.putExtra("session_id", sessionId);
                    intent.putExtra("model", model);
                    // The preview extra is a plain path Uri to last_used_photo.png, not the
                    // rect.jpeg saved by the background task.
                    intent.putExtra("preview", Uri.parse(Utils.getAppFilesDir(VisageMain.this) + "/last_used_photo.png"));
                    startActivity(intent);
                } else {
                    Utils.showToastMessageGravityCenter(VisageMain.this, R.string.photo_not_readimg, null);

                }

            }
        };
        mStartProcessingTask.execute();
    }

    /**
     * Covers all six tappable controls wired in onCreate, so every source is blocked together
     * while a preview is built.
     */
    private void enableButtons(final boolean enable) {
        btnCamera.setEnabled(enable);
        btnGallery.setEnabled(enable);
        btnGirlModel.setEnabled(enable);
        btnGuyModel.setEnabled(enable);
        btnInfo.setEnabled(enable);
        lastUsed.setEnabled(enable);
    }
}
