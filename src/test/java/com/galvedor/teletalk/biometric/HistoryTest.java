package com.galvedor.teletalk.biometric;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends BackendTest {

    /** A record of agent1's, as the backend keeps what a form sent. */
    private void record(int type, int status, String remarks) throws Exception {
        // Ids run 1, 2, 3 in insertion order, and the MSISDN and ICCID end with the id, so the
        // first record's number is 01550000001.
        int id = backend.records.size() + 1;
        backend.records.add(new JSONObject().put("Id", id).put("LoginId", "agent1").put("Type", type).put("Status", status)
                .put("Remarks", remarks).put("Msisdn", "0155000000" + id).put("Nid", "1990123450").put("DateOfBirth", "1990-03-05T00:00:00")
                .put("SubscriberName", "Rahima Begum").put("Gender", "Female").put("Address", "12 Port Road")
                .put("District", 2).put("Thana", 22).put("Iccid", "898800000000000000" + id));
    }

    private static Activity open() throws Exception {
        return open(HistoryActivity.class, null);
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A zero measure spec followed by an explicit 480 by 2000 layout gives the list room for
        // its rows, so the holder lookup below finds the few planted records instead of returning
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /** Taps Retry on a row and opens what it starts, its extras parcelled as Android hands them on. */
    private static <T extends Activity> T retry(Activity history, int position, Class<T> form) throws Exception {
        row(history, position).findViewById(R.id.btnRetry).performClick();
        Intent started = shadowOf(history).getNextStartedActivity();
        assertEquals(form.getName(), started.getComponent().getClassName());
        // Writing the intent out and reading it back makes each extra survive parcelling, so an
        // extra that cannot be parcelled fails here.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        // The read position must go back to the start before the intent is rebuilt.
        parcel.setDataPosition(0);
        T activity = Robolectric.buildActivity(form, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        settle();
        return activity;
    }

    @Test
    public void listShowsRecordsByStatusAndRefreshes() throws Exception {
        // Status 4 shows COMPLETED without Retry. Status 99 shows its remarks with Retry. Status 1
        // shows its remarks without Retry.
        record(1, 4, "");
        record(1, 99, "NID not found in the register.");
        record(4, 1, "Waiting for the donor operator.");
        Activity activity = open();

        assertEquals("01550000001", rowText(activity, 0, R.id.viewMsisdn));
        assertEquals("Rahima Begum", rowText(activity, 0, R.id.viewSubscriber));
        assertEquals("COMPLETED", rowText(activity, 0, R.id.viewRemarks));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.btnRetry).getVisibility());
        assertEquals("NID not found in the register.", rowText(activity, 1, R.id.viewRemarks));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.btnRetry).getVisibility());
        assertEquals("Waiting for the donor operator.", rowText(activity, 2, R.id.viewRemarks));
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.btnRetry).getVisibility());

        record(6, 4, "");
        activity.findViewById(R.id.bottom_navigation_history).findViewById(R.id.mnuHistoryRefresh).performClick();
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        // After the background fetch ends but before the main thread runs its result, the adapter
        // still holds three rows; only settle delivers the fourth.
        awaitBackground();
        assertEquals(3, adapter.getItemCount());
        settle();
        assertEquals(4, adapter.getItemCount());
    }

    @Test
    public void retryOfRegistrationFillsFormAndUpdatesTheRecord() throws Exception {
        record(1, 99, "NID not found in the register.");
        MainActivity form = retry(open(), 0, MainActivity.class);

        assertEquals("1990123450", text(form, R.id.nid));
        assertEquals("01550000001", text(form, R.id.phone_no_val));
        // The stored 1990-03-05T00:00:00 is split into a zero-padded day 05, the short month name
        // Mar and the year 1990.
        assertEquals("05", text(form, R.id.birth_date_day));
        assertEquals("Mar", ((Spinner) form.findViewById(R.id.birth_date_month)).getSelectedItem());
        assertEquals("1990", text(form, R.id.birth_date_year));
        assertEquals("Rahima Begum", text(form, R.id.customername));
        assertEquals("Female", ((Spinner) form.findViewById(R.id.gender)).getSelectedItem());
        assertEquals("12 Port Road", text(form, R.id.address));
        assertEquals("Chattogram", ((Spinner) form.findViewById(R.id.district)).getSelectedItem());

        // With the NID and the month changed and one print captured, the resubmission succeeds.
        type(form, R.id.nid, "1990123456");
        select(form, R.id.birth_date_month, 0);
        capture(form, R.id.capture_finger_mandatory, prints(1));
        form.findViewById(R.id.submit_form).performClick();
        settle();
        assertEquals("Request 1 saved: completed.", message());
        // Still one record: the retry changed record 1 in place to status 4.
        assertEquals(1, backend.records.size());
        assertEquals(4, backend.records.get(0).getInt("Status"));
    }

    @Test
    public void retryOfReplacementAndDeregistrationFillsTheirForms() throws Exception {
        // Type 6 retries into the replacement form and type 5 into the deregistration form, and
        // each form has its own suffixed field ids.
        record(6, 99, "Date of birth does not match the NID.");
        record(5, 99, "Date of birth does not match the NID.");
        Activity history = open();

        ReplacementActivity replacement = retry(history, 0, ReplacementActivity.class);
        assertEquals("1990123450", text(replacement, R.id.nid1));
        assertEquals("05", text(replacement, R.id.birth_date_day1));
        assertEquals("Mar", ((Spinner) replacement.findViewById(R.id.birth_date_month1)).getSelectedItem());
        assertEquals("1990", text(replacement, R.id.birth_date_year1));
        assertEquals("01550000001", text(replacement, R.id.phone_no_val1));
        // The ICCID, the planted prefix plus id 1, is carried into the replacement form.
        assertEquals("8988000000000000001", text(replacement, R.id.icc_id1));

        DeregistrationActivity deregistration = retry(history, 1, DeregistrationActivity.class);
        assertEquals("01550000002", text(deregistration, R.id.phone_no_val2));
        assertEquals("Mar", ((Spinner) deregistration.findViewById(R.id.birth_date_month2)).getSelectedItem());
        select(deregistration, R.id.birth_date_month2, 0);
        type(deregistration, R.id.nid2, "1990123456");
        capture(deregistration, R.id.capture_finger_mandatory2, prints(1));
        deregistration.findViewById(R.id.submit_form2).performClick();
        settle();
        // Two records remain, and the second, the deregistration's, is now at status 4, so its
        // retry also updated in place.
        assertEquals(2, backend.records.size());
        assertEquals(4, backend.records.get(1).getInt("Status"));
    }
}
