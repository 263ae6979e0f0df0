package com.draveza.model;

/**
 * Bearer token of the auto-collect gateway, shared by the calls that follow its authorization.
 */
public class AutoCollectTokenGenerateClass {
    private static AutoCollectTokenGenerateClass instance;

    private String token;

    private AutoCollectTokenGenerateClass() {
    }

    public static synchronized AutoCollectTokenGenerateClass getInstance() {
        if (instance == null) {
            instance = new AutoCollectTokenGenerateClass();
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
