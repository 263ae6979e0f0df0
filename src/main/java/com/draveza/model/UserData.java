/*
 * Holds the signed-in member's details for the whole process, reached only through getInstance.
 * Every field starts as an empty string, so a read before any setter runs gives "" rather than
 * null. Setters overwrite values one at a time. ChangePasswordActivity reads the user code and
 * password and replaces the password after a successful change.
 */
package com.draveza.model;

/**
 * The signed-in member, shared by all screens. LogActivity fills it after a successful login;
 * the password is the one typed there, kept for ChangePasswordActivity.
 */
public class UserData {
    /**
     * Created on the first getInstance call and kept for as long as the process lives.
     */
    private static UserData instance;

    private String globalBCode = "";
    private String globalBranchName = "";
    private String globalUserCode = "";
    private String globalUserName = "";
    private String userType = "";
    private String userPassword = "";
    private String cashLimit = "";
    private String chequeLimit = "";
    private String globalMemberCode = "";
    private String globalUserPic = "";
    private String bankingStatus = "";
    private String globalMobileNo = "";
    private String globalEmail = "";
    private String globalAddress = "";

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private UserData() {
    }

    /**
     * synchronized so that two threads making the first call at the same moment still share one
     * object.
     */
    public static synchronized UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    public void setGlobalBCode(String globalBCode) {
        this.globalBCode = globalBCode;
    }

    public void setGlobalBranchName(String globalBranchName) {
        this.globalBranchName = globalBranchName;
    }

    public String getGlobalUserCode() {
        return globalUserCode;
    }

    public void setGlobalUserCode(String globalUserCode) {
        this.globalUserCode = globalUserCode;
    }

    public String getGlobalUserName() {
        return globalUserName;
    }

    public void setGlobalUserName(String globalUserName) {
        this.globalUserName = globalUserName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * The password as typed; ChangePasswordActivity compares input with it using equals, so case
     * and spaces count.
     */
    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setCashLimit(String cashLimit) {
        this.cashLimit = cashLimit;
    }

    public void setChequeLimit(String chequeLimit) {
        this.chequeLimit = chequeLimit;
    }

    public void setGlobalMemberCode(String globalMemberCode) {
        this.globalMemberCode = globalMemberCode;
    }

    public void setGlobalUserPic(String globalUserPic) {
        this.globalUserPic = globalUserPic;
    }

    /**
     * "1" IMPS, "2" NEFT, "3" both; decides which payout tokens AddBeneficiaryActivity requests.
     */
    public String getBankingStatus() {
        return bankingStatus;
    }

    public void setBankingStatus(String bankingStatus) {
        this.bankingStatus = bankingStatus;
    }

    public String getGlobalMobileNo() {
        return globalMobileNo;
    }

    public void setGlobalMobileNo(String globalMobileNo) {
        this.globalMobileNo = globalMobileNo;
    }

    public String getGlobalEmail() {
        return globalEmail;
    }

    public void setGlobalEmail(String globalEmail) {
        this.globalEmail = globalEmail;
    }

    public String getGlobalAddress() {
        return globalAddress;
    }

    public void setGlobalAddress(String globalAddress) {
        this.globalAddress = globalAddress;
    }
}
