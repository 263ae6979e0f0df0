/*
 * Holds one savings statement line that cannot change: it is set once through the seven-argument
 * constructor and read only through getters. Every value, amounts included, stays a string, so any
 * sum or comparison needs parsing by the caller.
 */
package com.draveza.model;

/**
 * One transaction line of a savings account statement. Debit and credit are numeric strings;
 * amount is the running balance after the line.
 */
public class SavingsAccountStatementData {
    private final String accNo;
    private final String date;
    private final String transactionNo;
    private final String narration;
    private final String debit;
    private final String credit;
    /**
     * Example: a line with debit "0" and credit "500" that follows a balance of 1000 would carry
     * "1500" here.
     */
    private final String amount;

    /**
     * Argument order matters: debit comes before credit, and since both are strings, swapping them
     * still compiles.
     */
    public SavingsAccountStatementData(String accNo, String date, String transactionNo, String narration, String debit,
                                       String credit, String amount) {
        this.accNo = accNo;
        this.date = date;
        this.transactionNo = transactionNo;
        this.narration = narration;
        this.debit = debit;
        this.credit = credit;
        this.amount = amount;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getDate() {
        return date;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public String getNarration() {
        return narration;
    }

    public String getDebit() {
        return debit;
    }

    public String getCredit() {
        return credit;
    }

    public String getAmount() {
        return amount;
    }
}
