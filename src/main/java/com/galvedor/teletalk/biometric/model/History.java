/*
 * Serializable record of one registration entry: subscriber details, Dob, gender, address,
 * DistrictId and ThanaId, Msisdn, Nid, entry date, Status and Remarks. Each field has a plain
 * getter and setter that assign and return it directly, with no checks.
 */
package com.galvedor.teletalk.biometric.model;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or renaming
 * fields changes it and stops older serialized copies from being read.
 */
public class History implements Serializable {
    private String Subscriber;
    /**
     * Dob and EntryDate are mutable Date objects returned by reference, so changing a returned
     * Date changes this record.
     */
    private Date Dob;
    private String Gender;
    private String Address;
    /**
     * The int fields read 0 when never set, while the String and Date fields read null.
     */
    private int DistrictId;
    private int ThanaId;
    private int Id;
    private String Msisdn;
    private String Nid;
    private Date EntryDate;
    private int Status;
    private String Remarks;

    public Date getDob() {
        return Dob;
    }

    public void setDob(Date dob) {
        Dob = dob;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public int getDistrictId() {
        return DistrictId;
    }

    public void setDistrictId(int districtId) {
        DistrictId = districtId;
    }

    public int getThanaId() {
        return ThanaId;
    }

    public void setThanaId(int thanaId) {
        ThanaId = thanaId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getMsisdn() {
        return Msisdn;
    }

    public void setMsisdn(String msisdn) {
        Msisdn = msisdn;
    }

    public String getNid() {
        return Nid;
    }

    public void setNid(String nid) {
        Nid = nid;
    }

    public String getSubscriber() {
        return Subscriber;
    }

    public void setSubscriber(String subscriber) {
        Subscriber = subscriber;
    }

    public Date getEntryDate() {
        return EntryDate;
    }

    public void setEntryDate(Date entryDate) {
        EntryDate = entryDate;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }
}
