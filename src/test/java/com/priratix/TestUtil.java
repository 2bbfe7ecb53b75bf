package com.priratix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.auth0.android.result.Credentials;
import com.parse.ParseTestReset;
import com.parse.ParseUser;
import com.priratix.callback.ResultCallback;
import com.priratix.data.TaskRepository;
import com.priratix.model.MobileConfig;
import com.priratix.util.CredentialsStore;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: they run under Robolectric against the stub server
 * (stubs/server/start.sh). The app's network and Parse calls answer on background threads and
 * post their results to the main looper, so the tests idle it until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestUtil {

    @After
    public void resetParse() throws Exception {
        // The repository outlives the test: an account refresh it leaves running would hold back
        // the next test's refreshes, as its answer is posted to this test's main looper.
        idleUntil("account refresh", () -> !ReflectionHelpers.<Boolean>getField(TaskRepository.getInstance(), "refreshingAccount"));
        // Every test starts the Application, and with it Parse, again.
        ParseTestReset.destroy();
    }

    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Fetches the mobile config as LaunchActivity does, so the screens after it find it. */
    public static MobileConfig fetchConfig() throws Exception {
        final AtomicReference<MobileConfig> config = new AtomicReference<>();
        TaskRepository.getInstance().getMobileConfig(new ResultCallback<MobileConfig>() {
            @Override
            public void onSuccess(MobileConfig result) {
                config.set(result);
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
        idleUntil("config", () -> config.get() != null);
        return config.get();
    }

    /**
     * Logs a new device in as MainActivity's login callback does: the sign-in's credentials are
     * kept, then the user is fetched (API session, then Parse).
     */
    public static ParseUser login() throws Exception {
        CredentialsStore.saveCredentials(RuntimeEnvironment.getApplication(),
                new Credentials(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
        final AtomicReference<String> token = new AtomicReference<>();
        TaskRepository.getInstance().fetchUser(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                token.set(result);
            }

            @Override
            public void onFailure(String message, int code) {
                token.set("failed: " + message);
            }
        });
        idleUntil("login", () -> token.get() != null);
        assertNotNull(token.get(), ParseUser.getCurrentUser());
        return ParseUser.getCurrentUser();
    }

    /** A content provider that serves nothing; a test overrides the call it answers. */
    public static class EmptyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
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
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
