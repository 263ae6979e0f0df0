/*
 * Holds one loan schedule row that cannot change: the constructor sets all six values once, and
 * the getters only read them. Every number, date and amount is kept as the text it was given.
 */
package com.draveza.model;

/**
 * One instalment of a loan's amortization schedule.
 */
public class AmortizationData {
    /**
     * Kept as text, so arithmetic or numeric ordering on instalment numbers needs parsing first.
     */
    private final String emiNo;
    private final String dueDate;
    private final String emi;
    private final String principle;
    private final String interest;
    private final String balance;

    public AmortizationData(String emiNo, String dueDate, String emi, String principle, String interest, String balance) {
        this.emiNo = emiNo;
        this.dueDate = dueDate;
        this.emi = emi;
        this.principle = principle;
        this.interest = interest;
        this.balance = balance;
    }

    public String getEmiNo() {
        return emiNo;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getEmi() {
        return emi;
    }

    public String getPrinciple() {
        return principle;
    }

    public String getInterest() {
        return interest;
    }

    public String getBalance() {
        return balance;
    }
}
