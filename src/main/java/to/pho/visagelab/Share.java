/*
 * Offers sharing of an already processed image to social networks, email, Instagram or the
 * gallery. onCreate takes the remote thumbnail URL and the local result path from the intent
 * extras, falling back to preferences, and may show a rating prompt. The Facebook, Twitter,
 * Pinterest and email buttons run ShareTask, which first uploads the thumbnail URL by multipart
 * POST if no web link is cached, stores the returned links in preferences, then launches the
 * matching share intent on the main thread. The Instagram and download buttons skip the task and
 * use the local file or the remote URL directly.
 */
package to.pho.visagelab;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jetbrains.annotations.NotNull;

import to.pho.visagelab.events.BaseEvent;
import to.pho.visagelab.fragments.RateDialogFragment;
import to.pho.visagelab.fragments.WaitDialog;
import to.pho.visagelab.json.JSONParser;
import to.pho.visagelab.pref.VisagePreferences;
import to.pho.visagelab.services.DownloadToGallery;
import to.pho.visagelab.utils.Utils;
import to.pho.visagelab_pro.R;

/**
 * Screen whose buttons each start one sharing route; web_path and media_link are filled by the
 * upload and shared by every route that needs a link.
 */
public class Share extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        // Share-count threshold used when none is stored yet; it is saved so later launches read
        // the same value.
        final int PRDF_DEFAULT = 20;
        findViewById(R.id.btnFacebook).setOnClickListener(fbClickListener);
        findViewById(R.id.btnTwitter).setOnClickListener(twClickListener);
        findViewById(R.id.btnInstagram).setOnClickListener(instaClickListener);
        findViewById(R.id.btnPinterest).setOnClickListener(pintClickListener);
        findViewById(R.id.btnDownload).setOnClickListener(downloadClickListener);
        findViewById(R.id.btnEmail).setOnClickListener(emailClickListener);
        _pref = new VisagePreferences(this);
        if (getIntent().getExtras() != null) {
            thumb_url = getIntent().getExtras().getString("thumb_url");
            path_img = getIntent().getExtras().getString("path_result");
            // If there is no result path extra, both values come from preferences; with no extras
            // at all they stay null unless restored from saved state.
            if (path_img == null) {
                path_img = _pref.getPathEffect();
                thumb_url = _pref.getPathT();
            }
        }
        // Each counted share adds 10 to this stored count, so starting from 0 with the default
        // threshold of 20, the rate dialog appears on the launch after two counted shares.
        activeCounter = _pref.getCount();
        int prdf = _pref.getPrdf();
        if (prdf == 0) {
            prdf = PRDF_DEFAULT;
            _pref.savePrdf(prdf);
        }
        // A rate counter of -1 means Rate was chosen before.
        if (savedInstanceState == null && activeCounter >= prdf && _pref.getRateCounter() != -1) {
            // The savedInstanceState check keeps a recreated activity from adding a second dialog
            // on top of the one the fragment manager restores.
            RateDialogFragment.show(getSupportFragmentManager());
        }

    }

    /**
     * Blocking network call, run only from ShareTask.doInBackground. The image is sent as a URL
     * reference, not as file bytes. Every exception is caught and logged here, so on failure
     * web_path and media_link keep their previous values.
     */
    void executeMultipartPost() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost("http://api.share.example/v1/images");

            Charset chars = Charset.forName("UTF-8");
            MultipartEntity reqEntity = new MultipartEntity();

            reqEntity.addPart("app_key", new StringBody("YOUR_APP_KEY", chars));
            reqEntity.addPart("images[src]", new StringBody(thumb_url, chars));
            reqEntity.addPart("images[src_type]", new StringBody("url", chars));
            reqEntity.addPart("images[caption]", new StringBody(getResources().getString(R.string.enhancement) + " #visagelab", chars));
            reqEntity.addPart("comment_enabled", new StringBody("1", chars));
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) reqEntity.getContentLength());
            reqEntity.writeTo(out);
            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "UTF-8"));
            // Response lines are joined with no separator, which is harmless for JSON.
            StringBuilder s = new StringBuilder();
            String sResponse;
            while ((sResponse = reader.readLine()) != null) {
                s.append(sResponse);
            }
            JSONParser jsonParser = new JSONParser();
            String json = s.toString();
            // the response may come wrapped in a JSON array; strip the brackets
            if (json.substring(json.length() - 1).equals("]")) {
                // For a body like [{...}] the first and last characters are dropped, leaving
                // {...}. An empty body makes substring throw, which the catch below logs.
                json = json.substring(1, json.length() - 1);
            }
            // The web_page value is the link posted to the networks; the large value is used only
            // as the Pinterest media link.
            web_path = jsonParser.parseImage(json, "web_page");
            media_link = jsonParser.parseImage(json, "large");
            System.out.println("Response: " + s);
        } catch (Exception e) {
            Log.e("class", e.getLocalizedMessage());
        }

    }

    /**
     * Linear scan of the installed apps, used to choose between the native app intent and the
     * browser fallback.
     */
    boolean isPackageExists(String targetPackage) {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads links cached by an earlier upload, so doInBackground skips the POST for this
        // image.
        if (!_pref.getWebLink().equals("")) {
            web_path = _pref.getWebLink();
            media_link = _pref.getMediaLink();
        } else if (_pref.getWebLink() != null) {
            web_path = _pref.getWebLink();
            media_link = _pref.getMediaLink();
        }
    }

    @Override
    public void onBackPressed() {
        // While an upload is running, Back cancels it and closes the wait dialog instead of
        // leaving; a second press leaves the screen.
        if (shareTask != null && shareTask.getStatus() == AsyncTask.Status.RUNNING) {
            shareTask.cancel(true);
            shareTask = null;
            WaitDialog.hide(getSupportFragmentManager());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved under "path_effect", and onRestoreInstanceState reads the same keys
        // back.
        outState.putString("thumb_url", thumb_url);
        outState.putString("path_effect", path_img);
    }

    @Override
    protected void onRestoreInstanceState(@NotNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        thumb_url = savedInstanceState.getString("thumb_url");
        path_img = savedInstanceState.getString("path_effect");
    }

    /**
     * Blocks the screen with a modal wait dialog rather than disabling the buttons; activeViews
     * removes it.
     */
    void deactiveViews() {
        WaitDialog.show(BaseEvent.UNDEFINED_SESSION_ID, getSupportFragmentManager(), R.string.loading);
    }

    void activeViews() {
        WaitDialog.hide(getSupportFragmentManager());
    }

    /**
     * Checks connectivity before starting; each click starts a new task and replaces the shareTask
     * reference that onBackPressed cancels.
     */
    void startShareTask(String shareIntent) {
        if (Utils.checkConnection(this)) {
            shareTask = (ShareTask) new ShareTask(shareIntent).execute();
        } else {
            Utils.showToastMessageGravityCenter(Share.this, R.string.check_connection, null);
        }
    }

    /**
     * These values are passed into ShareTask and compared in onPostExecute to choose the target.
     */
    private final String FACEBOOK_INTENT = "facebook";
    private final String TWITTER_INTENT = "twitter";
    private final String PINTEREST_INTENT = "pinterest";
    private final String EMAIL_INTENT = "email";
    private VisagePreferences _pref;
    /**
     * Both start empty, so the first share triggers an upload unless onResume finds cached links.
     */
    private String web_path = "", media_link = "";
    private int activeCounter = 0;
    private String thumb_url;
    private String path_img;
    private ShareTask shareTask;
    private final View.OnClickListener fbClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startShareTask(FACEBOOK_INTENT);
        }
    };
    private final View.OnClickListener twClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startShareTask(TWITTER_INTENT);
        }
    };
    private final View.OnClickListener instaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.checkConnection(Share.this)) {
                if (isPackageExists("com.instagram.android")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path_img));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.enhancement));
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } else {
                    Utils.showToastMessageGravityCenter(Share.this, R.string.insta_is_absent, null);
                    WaitDialog.hide(getSupportFragmentManager());
                }
            } else {
                Utils.showToastMessageGravityCenter(Share.this, R.string.check_connection, null);
            }
        }
    };
    private final View.OnClickListener pintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startShareTask(PINTEREST_INTENT);
        }
    };
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.checkConnection(Share.this)) {
                Intent intent = new Intent(Share.this, DownloadToGallery.class);
                // The download service receives the remote thumbnail URL, not the local result
                // file.
                intent.setData(Uri.parse(thumb_url));
                startService(intent);
            } else {
                Utils.showToastMessageGravityCenter(Share.this, R.string.check_connection, null);
            }
        }
    };
    private final View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startShareTask(EMAIL_INTENT);
        }
    };

    /**
     * Runs the optional upload off the main thread, then launches the share for typeNet on the
     * main thread, with the wait dialog shown in between.
     */
    private class ShareTask extends AsyncTask<Void, Void, String> {

        private String typeNet = null;
        /**
         * Amount added to the stored share count after a Facebook, Twitter or Pinterest share.
         */
        private final int ACTIVE_COUNTER_STEP = 10;

        public ShareTask(String typeNet) {
            this.typeNet = typeNet;
        }

        @Override
        protected void onPreExecute() {
            deactiveViews();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Uploads only when no link is known. Because executeMultipartPost swallows its own
            // errors, a failed upload leaves web_path empty, and that empty value is saved too.
            if (web_path == null || web_path.equals("")) {
                try {
                    executeMultipartPost();
                    _pref.saveWebLink(web_path);
                    _pref.saveMediaLink(media_link);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return web_path;
        }

        @Override
        protected void onPostExecute(String result) {

            // A link without "http" (for example the empty string after a failed upload) or a lost
            // connection ends in the connection toast and no share.
            if (web_path.contains("http") & Utils.checkConnection(Share.this)) {
                Log.i("web_path", web_path);
                if (FACEBOOK_INTENT.equals(typeNet)) {
                    if (isPackageExists("com.facebook.katana")) {
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setPackage("com.facebook.katana");
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "YOUR_FACEBOOK_APP_ID");
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.enhancement) + "\n" + web_path);
                        startActivity(targetedShareIntent);
                    } else {
                        // Browser fallback when the Facebook app is not installed; the text and
                        // link go into the sharer URL unencoded.
                        String url = "http://www.facebook.com/sharer/sharer.php?u=" + getResources().getString(R.string.enhancement) + "\n" + web_path;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                    // The count is re-read from preferences rather than taken from the field, so
                    // shares made in other visits are included before adding 10.
                    activeCounter = _pref.getCount();
                    activeCounter = activeCounter + ACTIVE_COUNTER_STEP;
                    _pref.saveCount(activeCounter);
                } else if (TWITTER_INTENT.equals(typeNet)) {
                    if (isPackageExists("com.twitter.android")) {
                        List<Intent> targetedShareIntents = new ArrayList<Intent>();
                        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        targetedShareIntent.setPackage("com.twitter.android");
                        targetedShareIntent.setType("text/plain");
                        targetedShareIntent.putExtra(Intent.EXTRA_TEXT, web_path + " " + getResources().getString(R.string.enhancement) + " #visagelab");
                        targetedShareIntents.add(targetedShareIntent);
                        // remove(0) moves the only intent into the chooser, so the extra initial
                        // intents array is empty.
                        Intent intent = Intent.createChooser(targetedShareIntents.remove(0), "Share Image");
                        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                        startActivity(intent);
                    } else {
                        // %23 is the URL encoding of '#', so the tweet ends with the hashtag.
                        String url = "https://twitter.com/intent/tweet?text= " + web_path + " " + getResources().getString(R.string.enhancement) + " %23visagelab";
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                    activeCounter = _pref.getCount();
                    activeCounter = activeCounter + ACTIVE_COUNTER_STEP;
                    _pref.saveCount(activeCounter);
                } else if (EMAIL_INTENT.equals(typeNet)) {
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the
                    // address is left blank for the user, and email shares do not add to the
                    // count.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", " ", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_theme));
                    intent.putExtra(Intent.EXTRA_TEXT, web_path + "\n" + getResources().getString(R.string.enhancement) + " #visagelab");
                    startActivity(Intent.createChooser(intent, "Send Email via:"));
                } else if (PINTEREST_INTENT.equals(typeNet)) {
                    // Pinterest needs both the page link and the large image link from the upload.
                    String url = "http://pinterest.com/pin/create/button/?url=" + web_path + "&media=" + media_link + "&description=" + getResources().getString(R.string.enhancement) + " %23visagelab";
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activeCounter = _pref.getCount();
                    activeCounter = activeCounter + ACTIVE_COUNTER_STEP;
                    _pref.saveCount(activeCounter);
                    startActivity(browserIntent);
                }
            } else {
                Utils.showToastMessageGravityCenter(Share.this, R.string.check_connection, null);
            }
            // Runs on every path, so the wait dialog shown in onPreExecute is always removed.
            activeViews();

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            activeViews();
        }
    }
}
