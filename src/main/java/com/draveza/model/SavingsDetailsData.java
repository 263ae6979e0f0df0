/*
 * A changeable holder that is filled through setters and has no constructor arguments, so each
 * field stays null until its setter runs.
 */
package com.draveza.model;

/**
 * One savings account row of the dashboard.
 */
public class SavingsDetailsData {
    private String accountNo;
    private String holderName;
    private String balance;
    /**
     * The account's UPI id as text; getUpi returns null until setUpi has run.
     */
    private String upi;

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getUpi() {
        return upi;
    }

    public void setUpi(String upi) {
        this.upi = upi;
    }
}
