/*
 * Shows a date picker that opens on today's date; when a date is chosen, it shows the date in a
 * toast and writes it as yyyy-MM-dd into the birth_date_day view of the hosting activity.
 */
package com.galvedor.teletalk.biometric;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Reads the picker's own fields; this Date constructor counts years from 1900
                    // and months from 0, and DatePicker also counts months from 0. For example, 15
                    // March 1990 gives Date(90, 2, 15), which formats as 1990-03-15.
                    Date selectedDate = new Date(view.getYear() - 1900, view.getMonth(), view.getDayOfMonth());

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                    Toast.makeText(getActivity(), "selected date is " +
                            formatter.format(selectedDate), Toast.LENGTH_SHORT).show();

                    ((TextView) getActivity().findViewById(R.id.birth_date_day)).setText(formatter.format(selectedDate));
                }
            };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH counts from 0, the same range DatePickerDialog expects, so the dialog
        // opens on the current month.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), dateSetListener, yy, mm, dd);
    }
}
