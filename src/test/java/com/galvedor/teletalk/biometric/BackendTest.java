package com.galvedor.teletalk.biometric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.galratix.helper.FingerprintData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in that the app is pointed at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(0);
        Settings.setBaseUrl(backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Keeps the agent's id where the login screen keeps it. */
    protected static void loggedIn(String loginId) {
        // Mode 0 is MODE_PRIVATE; the file and key are the ones LoginActivity writes after a good
        // login.
        RuntimeEnvironment.getApplication().getSharedPreferences("TELETALK_PREF", 0).edit().putString("ID", loginId).commit();
    }

    /** Opens a screen as agent1 once its first requests are answered; the intent may be null. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // Screens always open as agent1, so only records with LoginId agent1 belong to the agent.
        loggedIn("agent1");
        // setup runs the activity through create, start and resume, which starts its first
        // requests.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected static Activity login(String loginId, String password) throws Exception {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.loginId, loginId);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.btnLogin).performClick();
        settle();
        return activity;
    }

    /** Waits for the AsyncTasks started so far, and for those their results start, and runs their results. */
    protected static void settle() throws Exception {
        // A result run on the main thread may start further tasks, so each round waits for
        // background work and then runs results. Chains deeper than three rounds are not waited
        // for.
        for (int i = 0; i < 3; i++) {
            awaitBackground();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the background work of the AsyncTasks started so far; their results wait for the main thread. */
    protected static void awaitBackground() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch counts down only after
        // every task queued earlier has finished. After 20 seconds the wait ends anyway.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    /** A device without the capture app: starting what no app handles fails, and the system's chooser is there. */
    protected static void withoutCaptureApp() {
        // With checked activities, starting an intent no activity resolves throws
        // ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The chooser is registered so that chooser intents still resolve when the capture app is
        // missing.
        packages.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(chooser, filter);
    }

    protected static AlertDialog dialog() {
        // Robolectric resets the latest dialog between tests, so this is one the current test
        // showed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message() {
        // Null when no dialog has been shown.
        return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
    }

    protected static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shared fields of a registration are empty and its capture is gone. */
    protected static void assertCleared(Activity activity) {
        assertEquals("", text(activity, R.id.nid));
        assertEquals("", text(activity, R.id.customername));
        assertNull(activity.getIntent().getStringExtra("FingerData"));
        // #33b5e5 is the capture button's color before any capture.
        assertEquals(Color.parseColor("#33b5e5"), color(activity, R.id.capture_finger_mandatory));
    }

    protected static int color(Activity activity, int id) {
        // The cast fails if the background is not a plain color.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    protected static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Idling lets the spinner's selection listener run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The capture app's result: a print for each finger id, its template being the id's letter. */
    protected static Intent prints(int... fingerIds) {
        ArrayList<FingerprintData> list = new ArrayList<>();
        for (int fingerId : fingerIds) {
            FingerprintData print = new FingerprintData();
            print.fingerID = fingerId;
            // The template is one byte: finger id 2 gives 'C', which Base64 writes as Qw==.
            print.fingerprintData = new byte[]{(byte) ('A' + fingerId)};
            list.add(print);
        }
        return new Intent().putExtra("FINGERPRINT_DATA", list);
    }

    /** Taps the capture button and hands the capture app's result back, as Android does. */
    protected static void capture(Activity activity, int buttonId, Intent result) {
        activity.findViewById(buttonId).performClick();
        // If the tap started nothing for a result, getNextStartedActivityForResult is null and
        // this throws.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
