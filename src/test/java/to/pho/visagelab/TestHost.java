package to.pho.visagelab;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.ProcessingServer;
import stubs.ShareService;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves to the tests: the stand-in servers, running the services
 * and activities that the app starts, and waiting for the app's background work.
 */
final class TestHost {
    static ProcessingServer processingServer;
    static ShareService shareService;

    private TestHost() {
    }

    /**
     * One server on 127.0.0.1:80 for the whole run; stubs/hosts points the app's hosts at it.
     */
    static synchronized void startStandIns() throws Exception {
        if (processingServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            processingServer = ProcessingServer.register(server);
            shareService = ShareService.register(server);
            server.start();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; background threads run meanwhile.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the next service that the app asked for, as the system would.
     */
    @SuppressWarnings("unchecked")
    static Service runNextService() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /**
     * Starts the activity that the given one asked for last, as the system would: one that
     * finishes while it starts is not resumed.
     */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).create().start().postCreate(null);
        return controller.get().isFinishing() ? controller : controller.resume().visible();
    }

    /**
     * The system's media provider, as far as the app reaches it: file scans, which it records.
     */
    public static class MediaProvider extends ContentProvider {
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        static void install() {
            scanned.clear();
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
            return answer;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
