package com.galvedor.teletalk.biometric;

import com.galvedor.teletalk.biometric.model.History;

/**
 * A history record as the history list and the forms use it, handed on as the "HistoryData"
 * extra: History's fields under the names the backend gives them, and the record's type and ICCID.
 */
public class HistoryData extends History {
    private int Type;
    private String Iccid;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getIccid() {
        return Iccid;
    }

    public void setIccid(String iccid) {
        Iccid = iccid;
    }

    /**
     * SafId reads and writes History's Id, so setting either one changes both.
     */
    public int getSafId() {
        return getId();
    }

    public void setSafId(int safId) {
        setId(safId);
    }

    /**
     * District is History's DistrictId under the backend's name; both names share one value.
     */
    public int getDistrict() {
        return getDistrictId();
    }

    public void setDistrict(int district) {
        setDistrictId(district);
    }

    public void setThana(int thana) {
        setThanaId(thana);
    }
}
