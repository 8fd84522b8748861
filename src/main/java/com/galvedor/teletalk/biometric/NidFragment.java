/*
 * Builds the NID tab: it shows the campaign rows when the host intent's isCampaign extra is set,
 * opens the date picker from the birth-date field, and launches an external fingerprint capture.
 * The captured list returns in onActivityResult, where its finger IDs are remapped and the prints
 * are packed into one string. That string is stored as the FingerData extra on the host activity's
 * intent, which MnpActivity removes when New is tapped. The capture button turns green on success
 * and red on any exception during processing.
 */
package com.galvedor.teletalk.biometric;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;

import com.galratix.helper.FingerprintData;

import java.util.ArrayList;

public class NidFragment extends Fragment {
    /**
     * Raw list as returned by the capture app; its elements are handled as FingerprintData.
     */
    ArrayList fingerprintDataList;
    boolean isCampaign;
    TableRow trCampaignMsisdn, trCampaignOtp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nid, container, false);
        // Read from the host activity's intent each time the view is created; false when the extra
        // is absent.
        isCampaign = getActivity().getIntent().getBooleanExtra("isCampaign", false);

        trCampaignMsisdn = rootView.findViewById(R.id.trCampaignMsisdn);
        trCampaignOtp = rootView.findViewById(R.id.trCampaignOtp);

        if (isCampaign) {
            trCampaignMsisdn.setVisibility(View.VISIBLE);
            trCampaignOtp.setVisibility(View.VISIBLE);
        } else {
            trCampaignMsisdn.setVisibility(View.GONE);
            trCampaignOtp.setVisibility(View.GONE);
        }

        Button btnMandatory = rootView.findViewById(R.id.capture_finger_mandatory);
        btnMandatory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.galratix.action.FINGERPRINT_CAPTURE");
                intent.putExtra("ACCESS_TOKEN", Settings.getAccessToken());
                intent.putExtra("SCANNER_ID", Settings.getScannerId());
                intent.putExtra("MIN_QUALITY_SCORE", 60);
                intent.putExtra("MIN_ATTEMPT", 4);
                intent.putExtra("LANGUAGE", "en");
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Request code 100 is used when an installed app handles the capture action.
                    startActivityForResult(intent, 100);
                } else {
                    // When no app handles the action, an ACTION_SEND chooser opens under request
                    // code 1, and its result also goes to onActivityResult below.
                    Intent myIntent = new Intent(Intent.ACTION_SEND);
                    myIntent.putExtra("count", 4);
                    startActivityForResult(Intent.createChooser(myIntent, null), 1);
                }
            }
        });

        rootView.findViewById(R.id.birth_date_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither the request code nor the result code is checked; null data or a missing
        // FINGERPRINT_DATA extra throws here and goes to the catch, which shows the error and
        // turns the button red.
        try {
            fingerprintDataList = (ArrayList) data.getSerializableExtra("FINGERPRINT_DATA");
            System.out.println("tam:  " + fingerprintDataList.size());

            // Remap the finger IDs returned by the capture app
            for (FingerprintData fd : (ArrayList<FingerprintData>) fingerprintDataList) {
                // This else-if chain maps each ID once: 1 becomes 9, 2 becomes 8, 6 becomes 0 and
                // 7 becomes 1, and other IDs stay as they are; a 7 therefore ends as 1 and is not
                // changed again to 9.
                if (fd.fingerID == 1) {
                    fd.fingerID = 9;
                } else if (fd.fingerID == 2) {
                    fd.fingerID = 8;
                } else if (fd.fingerID == 6) {
                    fd.fingerID = 0;
                } else if (fd.fingerID == 7) {
                    fd.fingerID = 1;
                }
                System.out.println("tam   :" + fd.fingerID);
            }

            super.onActivityResult(requestCode, resultCode, data);
            // Runs after the remapping, so the stored string carries the new IDs.
            new_convertFingerPrintDataListToFingerData(fingerprintDataList);
            Button btnMandatory = getActivity().findViewById(R.id.capture_finger_mandatory);
            btnMandatory.setBackgroundColor(Color.GREEN);

        } catch (Exception e) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Biometric")
                    .setMessage("Error capturing fingerprint!")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Ok", null).show();

            Button btnMandatory = getActivity().findViewById(R.id.capture_finger_mandatory);
            btnMandatory.setBackgroundColor(Color.RED);
        }
    }

    public void showDatePicker(View view) {
        DialogFragment datePickerFragment = new MyDatePickerFragment();
        datePickerFragment.show(getFragmentManager(), "date picker");
    }

    /**
     * Packs the prints as id,Base64 pairs joined by semicolons; for IDs 9 and 0 the result is
     * 9,A;0,B, where A and B are the encoded prints and the trailing semicolon has been removed.
     * An empty list makes substring throw, and when called from onActivityResult that goes to its
     * catch.
     */
    public void new_convertFingerPrintDataListToFingerData(ArrayList<FingerprintData> fingerprintDataList) {
        String strTotalFinger = "";
        for (FingerprintData fp : fingerprintDataList) {
            strTotalFinger += fp.fingerID + "," + Base64.encodeToString(fp.fingerprintData, Base64.NO_WRAP) + ";";
        }
        getActivity().getIntent().putExtra("FingerData", strTotalFinger.substring(0, strTotalFinger.length() - 1));
    }

}
