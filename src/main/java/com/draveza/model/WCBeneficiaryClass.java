/*
 * A changeable record of one beneficiary, filled field by field through setters and read back
 * through getters. Each value is a string and stays null until its setter runs, so an entry
 * without bank details or a UPI id leaves those fields null.
 */
package com.draveza.model;

/**
 * A payout beneficiary of the member, as listed by the society server.
 */
public class WCBeneficiaryClass {
    private String benId;
    private String name;
    private String email;
    private String phone;
    private String bankAccount;
    /**
     * Stored next to bankAccount as a plain string; no format check is made here.
     */
    private String ifsc;
    /**
     * Null unless setUpiId runs, whether or not bank details are set.
     */
    private String upiId;

    public String getBenId() {
        return benId;
    }

    public void setBenId(String benId) {
        this.benId = benId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getUpiId() {
        return upiId;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }
}
