/*
 * Builds every endpoint as a fixed string from one server root. The root is read from a system
 * property once, when the class is initialized, and three base paths are derived from it. Each
 * address constant then appends one operation name to its base. The gateway credential names are
 * plain string constants and do not depend on the root.
 */
package com.draveza.services;

/**
 * Every server address the app calls. The server address is a setting (system property
 * draveza.server) with a loopback default, so a run or a test reaches the replacements started
 * on this machine.
 */
public class ServiceConnector {

    /**
     * Read when the class is initialized, so setting draveza.server after this class is first used
     * changes no address.
     */
    public static final String SERVER = System.getProperty("draveza.server", "http://127.0.0.1:8095");
    /**
     * Ends in a slash, so operation names are appended directly. Example: with root R, LOGIN is R
     * followed by /api/Login, and a root given with a trailing slash yields a double slash.
     */
    public static final String BASE_URL = SERVER + "/api/";
    /**
     * The payout and auto-collect paths share the same root, so one property moves all three
     * services together.
     */
    public static final String PAYOUT_URL = SERVER + "/payout/v1/";
    public static final String AUTO_COLLECT_URL = SERVER + "/cac/v1/";

    // Society server
    public static final String LOGIN = BASE_URL + "Login";
    /**
     * Like every address below, this is fixed at class initialization, so callers cannot point a
     * single request elsewhere through this class.
     */
    public static final String MAIN_MENU_LIST = BASE_URL + "MainMenuList";
    public static final String SUB_MENU_LIST = BASE_URL + "SubMenuList";
    public static final String CHANGE_PASSWORD = BASE_URL + "ChangePassword";
    public static final String LOAD_DASHBOARD_SB_DETAILS = BASE_URL + "LoadDashboardSBDetails";
    public static final String LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM = BASE_URL + "LoadMemberDetailsForEntryForm";
    public static final String LOAD_MEMBER_SUMMARY = BASE_URL + "LoadMemberSummary";
    public static final String GET_INTRA_TRF_CREDITOR_DETAILS = BASE_URL + "GetIntraTrfCreditorDetails";
    public static final String INSERT_FUND_TRANSFER = BASE_URL + "InsertFundTransfer";
    public static final String LOAD_REAL_BANKING_DETAILS = BASE_URL + "LoadRealBankingDetails";
    public static final String GET_SIGNATURE = BASE_URL + "GetSignature";
    public static final String VERIFY_MEMBER_BENEFICIARY = BASE_URL + "VerifyMemberBeneficiary";
    public static final String MEMBER_BENEFICIARY_LINK = BASE_URL + "MemberBeneficiaryLink";
    public static final String INSERT_CASHLESS_BENEFICIARY = BASE_URL + "InsertCashlessBeneficiary";
    public static final String MEMBER_CASHLESS_BENEFICIARY_INSERT = BASE_URL + "MemberCashlessBeneficiaryInsert";
    public static final String GET_BENEFICIARY_LIST = BASE_URL + "GetBeneficiaryList";
    public static final String LOAD_MEMBER_SAVINGS_ACCOUNT = BASE_URL + "LoadMemberSavingsAccount";
    public static final String LOAD_SB_BALANCE = BASE_URL + "LoadSBBalance";
    public static final String GET_BANKING_CHARGES = BASE_URL + "GetBankingCharges";
    public static final String INSERT_NEFT_OR_IMPS = BASE_URL + "InsertNeftOrImps";

    // Payout gateway (placeholder keys; they match the gateway stand-in's configuration)
    public static final String AUTHENTICATE_PAYOUT = PAYOUT_URL + "authorize";
    public static final String VERIFY_PAYOUT_TOKEN = PAYOUT_URL + "verifyToken";
    public static final String ADD_BENEFICIARY = PAYOUT_URL + "addBeneficiary";
    public static final String GET_CASHFREE_BALANCE = PAYOUT_URL + "getBalance";
    public static final String CASHFREE_FUND_TRANSFER = PAYOUT_URL + "requestTransfer";
    /**
     * Plain literals that are not built from SERVER, so changing the server property leaves them
     * unchanged.
     */
    public static final String CASHFREE_PAYOUT_IMPS_CLIENT_ID = "IMPS_CLIENT_ID";
    public static final String CASHFREE_PAYOUT_IMPS_CLIENT_SECRET = "IMPS_CLIENT_SECRET";
    public static final String CASHFREE_IMPS_KEY_ID = "IMPS_KEY_ID";
    public static final String CASHFREE_PAYOUT_NEFT_CLIENT_ID = "NEFT_CLIENT_ID";
    public static final String CASHFREE_PAYOUT_NEFT_CLIENT_SECRET = "NEFT_CLIENT_SECRET";
    public static final String CASHFREE_NEFT_KEY_ID = "NEFT_KEY_ID";

    // Auto collect (named by VirtualAccountActivity's code that nothing calls)
    public static final String AUTHENTICATE_AUTO_COLLECT = AUTO_COLLECT_URL + "authorize";
    public static final String VERIFY_AUTO_COLLECT_TOKEN = AUTO_COLLECT_URL + "verifyToken";
    public static final String GET_QR_CODE_IMAGE = AUTO_COLLECT_URL + "getQRCode";
    public static final String CASHFREE_AUTO_COLLECT_CLIENT_ID = "AUTO_COLLECT_CLIENT_ID";
    public static final String CASHFREE_AUTO_COLLECT_CLIENT_SECRET = "AUTO_COLLECT_CLIENT_SECRET";

    // SMS gateway; callers append the query
    public static final String SMS_URL = SERVER + "/sms/send?";
}
