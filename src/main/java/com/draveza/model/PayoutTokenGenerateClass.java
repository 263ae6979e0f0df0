package com.draveza.model;

/**
 * Bearer token of the payout gateway. The transfer screens share one instance through
 * getInstance(); AddBeneficiaryActivity keeps its own IMPS and NEFT tokens in new instances.
 */
public class PayoutTokenGenerateClass {
    private static PayoutTokenGenerateClass instance;

    private String token;

    public PayoutTokenGenerateClass() {
    }

    public static synchronized PayoutTokenGenerateClass getInstance() {
        if (instance == null) {
            instance = new PayoutTokenGenerateClass();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
