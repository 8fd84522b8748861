/*
 * Collects fingerprints for a form hosted in an activity. The capture button launches an external
 * capture activity. The returned prints have their finger IDs remapped and are packed into one
 * string, which is stored on the host activity's intent under "FingerData". The button turns green
 * when this succeeds, and red with an alert on any failure. Tapping the day field opens a date
 * picker dialog. Both result handling and packing go through getActivity(), so the fragment must
 * be attached.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.galratix.helper.FingerprintData;

import java.util.ArrayList;

public class NidMnpFragment extends Fragment {

    private EditText mDobDay;
    private Spinner mDobMonth;
    private EditText mDobYear;
    ArrayList fingerprintDataList = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_nid_mnp, container, false);

        Button finger = view.findViewById(R.id.capture_finger_mandatory);
        finger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras set the access token, the scanner, a quality floor of 60 and 4
                // attempts; request code 100 marks this launch.
                Intent callIntent = new Intent("com.galratix.action.FINGERPRINT_CAPTURE");
                callIntent.putExtra("ACCESS_TOKEN", Settings.getAccessToken());
                callIntent.putExtra("SCANNER_ID", Settings.getScannerId());
                callIntent.putExtra("MIN_QUALITY_SCORE", 60);
                callIntent.putExtra("MIN_ATTEMPT",4);
                callIntent.putExtra("LANGUAGE", "en");
                // With no handler for the capture action, a send chooser opens with code 1; its
                // result has no FINGERPRINT_DATA, so it ends in the error branch below.
                if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(callIntent, 100);
                } else {
                    callIntent = new Intent(Intent.ACTION_SEND);
                    callIntent.putExtra("count", 4);
                    startActivityForResult(Intent.createChooser(callIntent, null), 1);
                }
            }
        });

        view.findViewById(R.id.birth_date_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Every request code and result code is handled the same way; a null intent or a
            // missing extra makes size() throw, and the catch reports it as a capture error.
            fingerprintDataList = (ArrayList) data.getSerializableExtra("FINGERPRINT_DATA");

            System.out.println("omi:  "+fingerprintDataList.size());

            for (int i = 0; i <fingerprintDataList.size(); i++)
            {
            // Example: IDs 1, 2, 6 and 7 become 9, 8, 0 and 1, and any other ID such as 3 stays as
            // is; the list's own objects are changed, so the packing below sees the new IDs.
            FingerprintData f = (FingerprintData) (fingerprintDataList.get(i));
            // Remap the scanner's finger IDs to the IDs expected by the server
            if(f.fingerID==1){
            f.fingerID=9;
           }
            else if (f.fingerID==2){
                f.fingerID=8;
            }
            else if (f.fingerID==6){
                f.fingerID=0;
            }
            else if (f.fingerID==7){
                f.fingerID=1;
            }


            System.out.println("omi   :"+f.fingerID);

            }


            super.onActivityResult(requestCode, resultCode, data);
            new_convertFingerPrintDataListToFingerData(fingerprintDataList);
            Button finger = getActivity().findViewById(R.id.capture_finger_mandatory);
            finger.setBackgroundColor(Color.GREEN);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Biometric");
            builder.setMessage("Error capturing fingerprint!");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("Ok", null);
            builder.show();
            Button finger = getActivity().findViewById(R.id.capture_finger_mandatory);
            finger.setBackgroundColor(Color.RED);
        }
    }

    public void showDatePicker(View view) {
        MyDatePickerFragment dialogFragment = new MyDatePickerFragment();
        dialogFragment.show(getFragmentManager(), "date picker");
    }

    /**
     * Builds "id,base64;id,base64" with unwrapped Base64 and stores it on the host activity's
     * intent instead of returning it.
     */
    public void new_convertFingerPrintDataListToFingerData(ArrayList<FingerprintData> fingerprintDataList) {
        String fingerString = "";
        for (FingerprintData fp : fingerprintDataList) {
            fingerString += fp.fingerID + "," + Base64.encodeToString(fp.fingerprintData, Base64.NO_WRAP) + ";";
        }
        // Drops the trailing ';', so IDs 9 and 0 give "9,<b64>;0,<b64>"; an empty list makes
        // substring(0, -1) throw, which onActivityResult shows as a capture error.
        fingerString = fingerString.substring(0, fingerString.length() - 1);

        getActivity().getIntent().putExtra("FingerData", fingerString);
    }

}
