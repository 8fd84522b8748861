package com.galvedor.teletalk.biometric;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends BackendTest {

    private static Activity open() throws Exception {
        return open(DashboardActivity.class, null);
    }

    /**
     * Only LoginId and Status are set, which is all the counters below are checked against.
     */
    private void record(String loginId, int status) throws Exception {
        backend.records.add(new JSONObject().put("LoginId", loginId).put("Status", status));
    }

    /**
     * The id passed equals the position, as IconAdapter.getItemId returns.
     */
    private static void tap(Activity activity, int position) throws Exception {
        ((GridView) activity.findViewById(R.id.gv)).performItemClick(null, position, position);
        settle();
    }

    @Test
    public void countsMatchTheAgentsRecordsAndRefreshOnReturn() throws Exception {
        // Two records at status 4, one at 99 and one at 1 give success 2, error 1 and pending 1.
        // agent2's record is not counted.
        record("agent1", 4);
        record("agent1", 4);
        record("agent1", 99);
        record("agent1", 1);
        record("agent2", 99);
        Activity activity = open();

        assertEquals("2", text(activity, R.id.tvSuccess));
        assertEquals("1", text(activity, R.id.tvPending));
        assertEquals("1", text(activity, R.id.tvError));

        // The new pending record shows only after a result comes back from the opened screen,
        // which reloads the counts: pending goes from 1 to 2.
        record("agent1", 1);
        tap(activity, 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        settle();
        assertEquals("2", text(activity, R.id.tvPending));
    }

    @Test
    public void gridShowsTenTitledIconsThatOpenTheirScreens() throws Exception {
        Activity activity = open();
        GridView grid = activity.findViewById(R.id.gv);
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals("Check Update", ((TextView) grid.getAdapter().getView(7, null, grid).findViewById(R.id.iconTitle)).getText());

        // The null at index 7 skips Check Update, which shows a dialog instead, and index 9, log
        // off, is tested separately.
        Class<?>[] screens = {MainActivity.class, MainActivity.class, ReplacementActivity.class, DeregistrationActivity.class,
                MnpActivity.class, HistoryActivity.class, PasswordChangeActivity.class, null, SettingsActivity.class};
        for (int position = 0; position < screens.length; position++) {
            if (screens[position] != null) {
                tap(activity, position);
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(screens[position].getName(), started.getComponent().getClassName());
                // Only the second icon sets isCampaign; the first opens the same screen without
                // it.
                assertEquals(position == 1, started.getBooleanExtra("isCampaign", false));
            }
        }
    }

    @Test
    public void newerVersionOffersDownloadWhoseSignatureIsChecked() throws Exception {
        backend.data.put("Version", "1.2");
        Activity activity = open();
        tap(activity, 7);
        assertEquals("A new version is available on server. Do you want to update?", message());

        confirm();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).getDestination().toString().endsWith("Download/TeletalkBVS-1.2.apk"));

        // A finished-download broadcast for id 0 leads, after the check it starts, to the failure
        // message rather than an install.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        settle();
        assertEquals("Couldn't update! Please try again later.", message());
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        tap(open(), 7);

        assertEquals("You have latest version installed.", message());
    }

    @Test
    public void logoffConfirmedOpensLogin() throws Exception {
        Activity activity = open();
        tap(activity, 9);
        confirm();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyConfirmedExits() throws Exception {
        Activity activity = open();
        activity.onBackPressed();
        assertEquals("Do you really want to exit?", message());
        confirm();

        assertTrue(activity.isFinishing());
    }
}
