/*
 * Holds one policy statement line that cannot change: all six values are given to the constructor
 * and only read afterwards. Each is kept as text, so callers parse or format them themselves.
 */
package com.draveza.model;

/**
 * One instalment line of a policy renewal statement.
 */
public class PolicyStatementData {
    /**
     * Stored on each line rather than once per statement, so every line carries its own policy
     * number.
     */
    private final String policyNo;
    private final String instNo;
    private final String dueDate;
    private final String payDate;
    private final String amount;
    private final String balance;

    public PolicyStatementData(String policyNo, String instNo, String dueDate, String payDate, String amount, String balance) {
        this.policyNo = policyNo;
        this.instNo = instNo;
        this.dueDate = dueDate;
        this.payDate = payDate;
        this.amount = amount;
        this.balance = balance;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public String getInstNo() {
        return instNo;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }
}
