/*
 * Runs a screen that sends money from a member's savings account to a saved beneficiary, by bank
 * account or by UPI, through a payout gateway. On start it loads the beneficiaries, then the
 * member's savings accounts, then the balance of whichever account is picked; in parallel it gets
 * a signature and exchanges it for a gateway token that it keeps in a shared singleton. Sending an
 * amount takes two taps: the first texts a one-time password, and the second checks it and runs a
 * chain of calls. That chain verifies the token, fetches the bank charges, checks the gateway
 * balance, debits the account, and then asks the gateway to pay. A failed payout credits the debit
 * back, and a successful one texts the member and stores the gateway's reference and UTR for the
 * receipt.
 */
package com.draveza.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.itextpdf.text.PageSize;
import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.adapter.MyBeneficiaryDetailsAdapter;
import com.draveza.helper.AdapterItemClickListener;
import com.draveza.model.PayoutTokenGenerateClass;
import com.draveza.model.UserData;
import com.draveza.model.WCBeneficiaryClass;
import com.draveza.services.Constants;
import com.draveza.services.ServiceConnector;
import com.draveza.utility.ActivityUtil;
import com.draveza.utility.CustomProgressDialog;
import com.draveza.utility.NotificationHelper;
import com.draveza.utility.PDFExportClass;
import com.draveza.utility.ShowMessage;
import com.draveza.utility.Utility;
import com.draveza.utility.VolleyRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doubles as the beneficiary list's click listener, so a tapped row's fields are copied into the
 * text views that every later request reads from. State moves between the network callbacks
 * through the fields below, not through parameters. So the order in which the callbacks fill those
 * fields matters when any step is changed.
 */
public class ImpsTransferActivity extends AppCompatActivity implements AdapterItemClickListener {

    private static final String TAG = "ImpsTransferActivity";

    /**
     * Back arrow in the header; setListener wires it to onBackPressed, so it shares the exit
     * animation.
     */
    ImageView iv_back;

    /**
     * Shows beneficiaryList; its adapter is set only after the beneficiary request succeeds.
     */
    RecyclerView rv_bene;
    /**
     * The account-number and IFSC rows are shown for bank transfers and the UPI row for UPI
     * transfers. The OTP row stays hidden until an SMS with the password has been sent.
     */
    LinearLayout ll_bene_acc_no, ll_ifsc, ll_upi, ll_otp_details;

    /**
     * Request code that onRequestPermissionsResult matches before it builds the PDF receipt.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;

    /**
     * Session singleton that supplies the member code, name and mobile number used in requests and
     * SMS text.
     */
    UserData userData;

    /**
     * The beneficiary views are filled by onItemClick and read back as request values. So the text
     * they show is what gets checked, recorded and paid. tv_balance must hold plain numeric text,
     * because checkInput and serviceForSendDebitMessage parse it with Double.parseDouble.
     */
    TextView tv_title, tv_beneId, tv_name, tv_acNo, tv_ifsc, tv_upi_id, tv_balance, tv_resend_otp;
    /**
     * et_amount is parsed again at every step of the transfer chain; checkInput confirms it is a
     * valid amount before the chain starts.
     */
    EditText et_amount, et_otp;
    Spinner spin_transfer_mode, spin_savings_acNo;
    /**
     * The visibility of btn_confirm also acts as a stage flag: checkInput asks for the password
     * only while this button is visible.
     */
    Button btn_send_otp, btn_confirm;
    /**
     * Shared holder of the gateway token. serviceForGenerateToken writes it;
     * serviceForVerifyToken, getCashfreeBalance and the payout request read it as a Bearer header.
     */
    PayoutTokenGenerateClass tokenGenerateClass;

    MyBeneficiaryDetailsAdapter beneficiaryDetailsAdapter;
    /**
     * Positions in this list match the adapter's positions, so onItemClick can index it directly.
     * Entries are only ever appended, and the list is filled once, from onCreate.
     */
    List<WCBeneficiaryClass> beneficiaryList = new ArrayList<>();
    /**
     * Same order as the savings-account spinner, so a spinner position indexes straight into this
     * list.
     */
    List<String> sbAccountList = new ArrayList<>();

    /**
     * transfer_mode holds the gateway's mode value ("banktransfer" or "upi") and is set by the
     * mode spinner. transferId is generated once per screen in initView and used both as the
     * ledger remark and as the gateway transfer ID. referenceId and utrNo come from a successful
     * payout and feed the receipt. otp is the last password sent by SMS.
     */
    String transfer_mode = "", transferId = "", referenceId = "", utrNo = "", otp = "";
    /**
     * Fee for the current transfer, overwritten by serviceForServiceCharge. It is added to the
     * amount for the gateway balance check, the ledger debit or credit, and the debit SMS, but not
     * to the amount sent to the gateway.
     */
    double bankCharges = 0;

    /**
     * The order is significant: the mode listener treats position 0 as a bank transfer and any
     * other position as UPI. The display text itself is also sent as PayMode when charges are
     * fetched.
     */
    String[] transfer_mode_list = new String[]{"Bank Fund Trf", "UPI Fund Trf"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, because the listeners are attached to views that
        // initView looks up. Both must run before the requests, whose callbacks touch those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_transfer);

        initView();

        setListener();

        // The two requests run independently. The beneficiary and account loading does not wait
        // for the token, and the token is not needed until the user confirms a transfer.
        serviceForGetBeneficiaryList();
        serviceForGenerateSignature();
    }

    /**
     * First half of getting a gateway token: it posts the client ID and key ID to a signing
     * endpoint and passes the returned signature to serviceForGenerateToken. An error response
     * shows the server's message, and OK just closes the popup, leaving no token.
     */
    private void serviceForGenerateSignature() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", ServiceConnector.CASHFREE_PAYOUT_IMPS_CLIENT_ID);
            params.put("keyId", ServiceConnector.CASHFREE_IMPS_KEY_ID);
            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.GET_SIGNATURE, params, false, response -> {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // Success is the string "1", compared ignoring case. A missing "success" or
                    // "signature" key throws JSONException, which is only logged, so the token
                    // step is silently skipped.
                    if(jsonObject.getString("success").equalsIgnoreCase("1")){
                        serviceForGenerateToken(jsonObject.getString("signature"));
                    }else{
                        PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", jsonObject.getString("message"), "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }, error -> new ShowMessage(ImpsTransferActivity.this, error));
        }else {
            // With no connection at start-up the screen cannot work at all, so OK closes the
            // activity.
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    finish();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Sends the signature along with the client ID and secret as headers, with an empty body. On
     * subCode "200" it stores data.token in the shared token holder. Nothing waits on this call;
     * later steps just read whatever token the holder has when they run.
     */
    private void serviceForGenerateToken(String signature) {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Cf-Signature", signature);
            headers.put("X-Client-Id", ServiceConnector.CASHFREE_PAYOUT_IMPS_CLIENT_ID);
            headers.put("X-Client-Secret", ServiceConnector.CASHFREE_PAYOUT_IMPS_CLIENT_SECRET);

            HashMap<String, String> params = new HashMap<>();

            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.AUTHENTICATE_PAYOUT, headers, params, false, response -> {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // subCode is compared as text, so a numeric 200 in the JSON works too, because
                    // getString converts it.
                    if(jsonObject.getString("subCode").equalsIgnoreCase("200")){
                        JSONObject object = jsonObject.getJSONObject("data");
                        Log.d(TAG, "serviceForGenerateToken: token received");
                        tokenGenerateClass.setToken(object.getString("token"));
                    }else{
                        PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", jsonObject.getString("message"), "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }, error -> new ShowMessage(ImpsTransferActivity.this, error));
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    finish();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Fetches the member's saved beneficiaries and turns each entry into a WCBeneficiaryClass. On
     * success it sets up the list and only then loads the savings accounts. So when this fails,
     * the account spinner is never filled, and the OK button leaves the screen.
     */
    private void serviceForGetBeneficiaryList() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("MemberCode", userData.getGlobalUserCode());
            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.GET_BENEFICIARY_LIST, params, true, response -> {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns an empty string for a missing key, so a response without
                    // Error_Code takes the "no beneficiary" branch rather than throwing.
                    if(jsonObject.optString("Error_Code").equals("0")){
                        JSONArray jsonArray = jsonObject.getJSONArray("BeneficiaryList");
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            WCBeneficiaryClass beneficiaryClass = new WCBeneficiaryClass();
                            // optString turns any missing field into an empty string. An entry
                            // without VPA can still be chosen for a bank transfer, but checkInput
                            // rejects it in UPI mode.
                            beneficiaryClass.setBenId(object.optString("BenID"));
                            beneficiaryClass.setName(object.optString("BenName"));
                            beneficiaryClass.setEmail(object.optString("EmailID"));
                            beneficiaryClass.setPhone(object.optString("Mobile"));
                            beneficiaryClass.setBankAccount(object.optString("BankAccount"));
                            beneficiaryClass.setIfsc(object.optString("IFSC"));
                            beneficiaryClass.setUpiId(object.optString("VPA"));
                            beneficiaryList.add(beneficiaryClass);
                        }
                        // Inside the lambda, this is still the activity, so the activity's
                        // onItemClick receives row taps.
                        beneficiaryDetailsAdapter = new MyBeneficiaryDetailsAdapter(ImpsTransferActivity.this, beneficiaryList, this);
                        rv_bene.setAdapter(beneficiaryDetailsAdapter);
                        // Chained here, so the account spinner fills only after the beneficiary
                        // list is shown.
                        serviceForLoadSBAccNo();
                    }else{
                        PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", "No beneficiary found. Please add Beneficiary.", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }, error -> new ShowMessage(ImpsTransferActivity.this, error));
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    finish();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Loads the member's savings account numbers into sbAccountList and binds them to the account
     * spinner. Unlike the beneficiary call, an error here leaves the screen open with an empty
     * spinner. Later calls to getSelectedItem() on that spinner would then return null.
     */
    private void serviceForLoadSBAccNo() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("MemberCode", userData.getGlobalUserCode());
            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.LOAD_MEMBER_SAVINGS_ACCOUNT, params, true, response -> {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // Error_Code is read with getInt here, so a missing or non-numeric value
                    // throws and ends up in the catch, which only logs it.
                    if(jsonObject.getInt("Error_Code") == 0){
                        JSONArray array = jsonObject.getJSONArray("MemberSBList");
                        for (int i = 0; i < array.length() ; i++){
                            JSONObject object = array.getJSONObject(i);
                            // getString throws on an entry without "Accountno", which drops any
                            // remaining entries and skips setting up the adapter.
                            sbAccountList.add(object.getString("Accountno"));
                        }
                        initSbAccountListAdapter();
                    }else{
                        PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }, error -> {
                // Shows two messages: the ShowMessage notice plus a generic "Error in loading"
                // popup.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading","", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Spinner positions line up with sbAccountList, which the selection listener relies on to look
     * up the chosen account number.
     */
    private void initSbAccountListAdapter() {
        spin_savings_acNo.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, sbAccountList));
    }

    /**
     * Fetches the balance of one savings account and shows the first SBBalance entry's BALANCE
     * text unchanged. That text later feeds Double.parseDouble in checkInput and in the debit SMS,
     * so a non-numeric value makes those calls throw.
     */
    private void getSBAccountBalance(String accNo) {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("AccountNo", accNo);
            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.LOAD_SB_BALANCE, params, true, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Error_Code") == 0) {
                        // Only the first element is read; an empty SBBalance array throws
                        // JSONException, which is logged and leaves the old balance on screen.
                        JSONObject object = jsonObject.getJSONArray("SBBalance").getJSONObject(0);
                        tv_balance.setText(object.getString("BALANCE"));
                    }else{
                        PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Balance Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, error -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error,
                        "OK", "", "Error in loading","", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * First step after the user confirms: it checks that the stored token is still accepted. Only
     * subCode "200" moves the chain on to serviceForServiceCharge. Any other answer is treated as
     * an expired session and leaves the screen.
     */
    private void serviceForVerifyToken() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> headers = new HashMap<>();
            // If no token has arrived yet, this header carries whatever getToken returns, and the
            // check fails, sending the user back.
            String token = "Bearer " + tokenGenerateClass.getToken();
            headers.put("Authorization", token);
            HashMap<String, String> params = new HashMap<>();
            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.VERIFY_PAYOUT_TOKEN, headers, params, true, response -> {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("subCode").equalsIgnoreCase("200")){
                        serviceForServiceCharge();
                    }else{
                        PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Session Expire...", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                               onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }, error -> {
                new ShowMessage(this, error);
                // The error value is shown as the popup title, and OK leaves the screen, as a
                // rejected token does.
                PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Reads the gateway's available balance and starts the ledger debit only if it covers the
     * amount plus charges. For example, with availableBalance "1000.00", an amount of "500" and
     * bankCharges 5.0, 1000.0 >= 505.0, so serviceForFundTransfer("withdrawal") runs.
     */
    private void getCashfreeBalance() {
        if (Utility.checkConnectivity(ImpsTransferActivity.this)){
            HashMap<String, String> headers = new HashMap<>();
            String token = "Bearer " + tokenGenerateClass.getToken();
            headers.put("Authorization", token);
            // The params are null here, so the request carries only the Authorization header.
            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.GET_CASHFREE_BALANCE, headers, null, true, response -> {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("subCode").equalsIgnoreCase("200")){
                        JSONObject object = jsonObject.getJSONObject("data");
                        // availableBalance is read as a string and parsed, so a numeric JSON value
                        // also works through getString.
                        double balance = Double.parseDouble(object.getString("availableBalance"));
                        if(balance >= (Double.parseDouble(et_amount.getText().toString()) + bankCharges)){
                            serviceForFundTransfer("withdrawal");
                        }else{
                            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", "Insufficient balance...", "", new PopupCallBackButton() {
                                @Override
                                public void onFirstButtonClick() {

                                }

                                @Override
                                public void onSecondButtonClick() {

                                }
                            });
                        }
                    }else{
                        PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Something went wrong...", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }, error -> {
                new ShowMessage(ImpsTransferActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this,
                        R.drawable.icon_error,"OK", "", error, "",
                        "Error in Fund Transfer...", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Asks the server for the fee on this amount and mode, saves it in bankCharges, and then
     * checks the gateway balance. Without a "0" Error_Code, or on a parse error, the chain ends
     * here with a "Bank charges not found" notice and nothing is debited.
     */
    private void serviceForServiceCharge() {
        if (Utility.checkConnectivity(ImpsTransferActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Head", "IMPS");
            // Sends the mode spinner's display text (for example "UPI Fund Trf"), not the
            // gateway's transfer_mode value.
            params.put("PayMode", spin_transfer_mode.getSelectedItem().toString());
            params.put("Amount", et_amount.getText().toString());
            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.GET_BANKING_CHARGES, params, true, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("Error_Code").equals("0")) {
                        // Only the first Charges entry counts; getDouble also accepts a numeric
                        // string.
                        JSONObject object = jsonObject.getJSONArray("Charges").getJSONObject(0);
                        bankCharges = object.getDouble("Charges");
                        getCashfreeBalance();
                    } else {
                        new ShowMessage(this, "Bank charges not found");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ShowMessage(this, "Bank charges not found");
                }
            }, error -> {
                PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_error, "OK", "", error, "", "Error...", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Records a ledger entry against the selected savings account. The amount is the entered
     * amount plus bankCharges, built by string concatenation of a double: "500" with charges 5.0
     * becomes "505.0". "withdrawal" is the debit that comes before a payout. "deposit" credits the
     * same total back after a failed payout. transferId as Remarks ties both entries to the
     * gateway transfer.
     */
    private void serviceForFundTransfer(String transferType) {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("AccountNo", spin_savings_acNo.getSelectedItem().toString());
            params.put("AccountHolder", userData.getGlobalUserName());
            params.put("Amount", (Double.parseDouble(et_amount.getText().toString()) + bankCharges) + "");
            params.put("Type", transferType);
            params.put("Remarks", transferId);
            params.put("UserName", userData.getGlobalUserCode());
            params.put("BenName", tv_name.getText().toString());
            new VolleyRequest(ImpsTransferActivity.this, ServiceConnector.INSERT_NEFT_OR_IMPS, params, true, response -> {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // When the outer Error_Code is not "0", the response is dropped with no
                    // message and no payout.
                    if(jsonObject.optString("Error_Code").equals("0")){
                        JSONArray jsonArray = jsonObject.getJSONArray("InsertMsg");
                        // The gateway transfer is started once for each InsertMsg entry whose
                        // ErrorCode is "0" while in withdrawal mode. A deposit entry never chains
                        // further, so a reversal cannot start another payout.
                        for (int i = 0; i < jsonArray.length(); i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            if(object.optString("ErrorCode").equalsIgnoreCase("0")){
                                if(transferType.equals("withdrawal")){
                                    serviceForCashfreeFundTransfer();
                                }
                            }else{
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,
                                        "OK", "", "Sorry!!!", object.getString("Msg"), "", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {

                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                            }
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }, error -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_error, "OK", "", error, "", "Error in Fund Transfer...", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Asks the gateway to pay the beneficiary. It builds a JSON body and sends it with its own
     * JsonObjectRequest so it can attach the Bearer header through getHeaders. The amount sent is
     * the entered amount alone, since the charges stay only in the ledger debit. Success stores
     * the reference ID and UTR and texts the member. An error answer or a failed request calls
     * serviceForFundTransfer("deposit") to undo the debit. With no connection the method does
     * nothing, and no reversal happens.
     */
    private void serviceForCashfreeFundTransfer() {
        if (Utility.checkConnectivity(ImpsTransferActivity.this)){
            // The loader stays up for the whole round trip and is dismissed first in both the
            // success and error listeners.
            CustomProgressDialog dialog = new CustomProgressDialog(this);
            dialog.showLoader();
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("beneId",tv_beneId.getText().toString());
                jsonObject.put("amount",et_amount.getText().toString());
                jsonObject.put("transferId",transferId);
                // Either "banktransfer" or "upi", as set by the mode spinner; the gateway picks
                // the beneficiary's account or VPA from this.
                jsonObject.put("transferMode",transfer_mode);
                jsonObject.put("remarks","IMPS Transfer");
            } catch (Exception e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    ServiceConnector.CASHFREE_FUND_TRANSFER, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dialog.dismissDialog();
                    try {
                        // Only subCode "200" counts as paid; every other answer takes the reversal
                        // path.
                        if(response.getString("subCode").equalsIgnoreCase("200")){
                            JSONObject object = response.getJSONObject("data");
                            referenceId = object.optString("referenceId");
                            utrNo = object.optString("utr");
                            // The SMS request and the success popup are both started here; the
                            // popup does not wait for the SMS.
                            serviceForSendDebitMessage();
                            PopupClass.showSuccessPopUpWithTitle(ImpsTransferActivity.this, R.drawable.success,
                                    "Done", "", "Bene. Name " + tv_name.getText().toString(),
                                    "Payment of ₹ " + et_amount.getText().toString() + " successful", new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });

                        }else{
                            // Nothing was paid out: credit the debited amount back
                            serviceForFundTransfer("deposit");
                            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", response.getString("message"), "", new PopupCallBackButton() {
                                @Override
                                public void onFirstButtonClick() {

                                }

                                @Override
                                public void onSecondButtonClick() {

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                dialog.dismissDialog();
                // A network error is also treated as a failed payout, so the debit is credited
                // back even though the gateway's real result is not known.
                serviceForFundTransfer("deposit");
                PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this,
                        "OK", "Error!!!", error.getMessage(), "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            })
            {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    String token = "Bearer " + tokenGenerateClass.getToken();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            // Sets a 60-second timeout, zero retries and no backoff, so the payout request goes
            // out exactly once and a slow reply cannot cause a second submission.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    0f));
            // Uses the shared request queue from VolleyRequest, so this request shares its queue
            // with the other calls.
            VolleyRequest.getRequestQueue(ImpsTransferActivity.this).add(jsonObjectRequest);
        }
    }

    /**
     * Texts the member a debit notice. The balance in it is worked out locally, not fetched: with
     * tv_balance "2000", an amount of "500" and bankCharges 5.0, debited is 505.0 and the text
     * says 1495.0. The toast appears whatever the SMS service answers.
     */
    private void serviceForSendDebitMessage() {
        if (Utility.checkConnectivity(ImpsTransferActivity.this)){
            // The account was debited with the amount and the bank charges
            double debited = Double.parseDouble(et_amount.getText().toString()) + bankCharges;
            String availableBalance = String.valueOf(Double.parseDouble(tv_balance.getText().toString()) - debited);
            String message = "Dear Member, Your A/c No " + spin_savings_acNo.getSelectedItem().toString() + " has been debited by Rs. " + debited + " on "+ Utility.setCurrentDate("dd/MM/yyyy") +". Account balance available Rs. " +availableBalance+". EXAMPLE FINANCE CO";
            String url = ServiceConnector.SMS_URL + "user=demo_user&key=YOUR_SMS_API_KEY&mobile=" + userData.getGlobalMobileNo() + "&message=" + Uri.encode(message) + "&senderid=YOUR_SENDER_ID&accusage=1";
            // Uri.encode has already encoded the message; this turns any literal spaces left
            // elsewhere in the URL into %20 so the request URL stays valid.
            url = url.replaceAll(" ", "%20");
            new VolleyRequest(ImpsTransferActivity.this, url, null, true, response -> {
                try{
                    Toast.makeText(ImpsTransferActivity.this, "SMS Send successfully!!!", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }, error -> PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {

                }

                @Override
                public void onSecondButtonClick() {

                }
            }));
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Builds a PDF receipt from the print layout, filled with the IDs from the last successful
     * payout. It then posts a notification that opens the file and shows the saved path. It is
     * reached only through a granted permission result for REQUEST_CODE_ASK_PERMISSIONS. Before a
     * successful payout, referenceId and utrNo are still empty strings.
     */
    public void generatePDF() {
        // Inflating with a throwaway parent and attachToRoot false gives the view layout
        // parameters without adding it to any screen.
        View printView = getLayoutInflater().inflate(R.layout.print_imps_transfer, new LinearLayout(this), false);

        TextView tv_date_p, tv_bene_id_p, tv_transfer_id_p, tv_reference_id_p, tv_utr_no_p, tv_amount_p;

        tv_date_p = printView.findViewById(R.id.tv_date_p);
        tv_bene_id_p = printView.findViewById(R.id.tv_bene_id_p);
        tv_transfer_id_p = printView.findViewById(R.id.tv_transfer_id_p);
        tv_reference_id_p = printView.findViewById(R.id.tv_reference_id_p);
        tv_utr_no_p = printView.findViewById(R.id.tv_utr_no_p);
        tv_amount_p = printView.findViewById(R.id.tv_amount_p);

        tv_date_p.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        tv_bene_id_p.setText(tv_beneId.getText().toString());
        tv_transfer_id_p.setText(transferId);
        tv_reference_id_p.setText(referenceId);
        tv_utr_no_p.setText(utrNo);
        tv_amount_p.setText(et_amount.getText().toString()) ;

        // The name is "imps_transfer_" followed by the beneficiary ID and the current date in
        // yyyyMMdd form, so two receipts for the same beneficiary on the same day get the same
        // name.
        String file_name = "imps_transfer_"  + tv_bene_id_p.getText().toString() + Utility.setCurrentDate("yyyyMMdd");
        // The view is rendered at 1200 by 1500 onto an A4 page, with the company name passed
        // through from resources.
        File file = PDFExportClass.exportToPdfNormalView(printView,null,1200,1500, getString(R.string.company_name), file_name, PageSize.A4);
        // The intent, notification and popup are set up on the UI thread.
        runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(ImpsTransferActivity.this, "com.draveza.provider", file);
            intent.setDataAndType(contentUri, "application/pdf");
            // The grant flags let the viewer app open the content URI; NEW_TASK lets it start from
            // the notification.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

            NotificationHelper helper = new NotificationHelper(getApplicationContext());
            helper.createNotification("IMPS Payment Receipt", "File Download successfully", intent);
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.success, "OK",
                    "", "File generated Successfully!!!", "File saved to: " + file.getPath(), "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }

    /**
     * Wires the two-stage flow. Send OTP validates the beneficiary, amount and balance, then texts
     * a password. Confirm repeats those checks, adds the password check, and starts the transfer
     * chain at serviceForVerifyToken.
     */
    private void setListener() {
        iv_back.setOnClickListener(view -> onBackPressed());

        spin_transfer_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Keeps transfer_mode and the visible detail rows in step with the chosen mode.
                // checkInput depends on transfer_mode to decide which beneficiary fields must be
                // filled.
                if(position == 0){
                    transfer_mode = "banktransfer";
                    ll_bene_acc_no.setVisibility(View.VISIBLE);
                    ll_ifsc.setVisibility(View.VISIBLE);
                    ll_upi.setVisibility(View.GONE);
                }else {
                    transfer_mode = "upi";
                    ll_bene_acc_no.setVisibility(View.GONE);
                    ll_ifsc.setVisibility(View.GONE);
                    ll_upi.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spin_savings_acNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Fetches the balance of the newly picked account, so tv_balance follows the
                // spinner.
                getSBAccountBalance(sbAccountList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_send_otp.setOnClickListener(v -> {
            // The password check is skipped here, because btn_confirm is still hidden at this
            // stage.
            if(checkInput()){
                serviceForSendMessage();
            }
        });

        tv_resend_otp.setOnClickListener(v -> {
           // Skips checkInput and sends a new password, which replaces the one held in otp, so
           // only the latest SMS works.
           serviceForSendMessage();
        });

        btn_confirm.setOnClickListener(v -> {
            if(checkInput()){
                serviceForVerifyToken();
            }
        });
    }

    /**
     * Generates a fresh six-digit password, keeps it in otp, and texts it with the amount,
     * beneficiary and source account. If the reply contains "success", it hides Send OTP and shows
     * the password row and the Confirm button, which switches checkInput into its password stage.
     */
    private void serviceForSendMessage() {
        if(Utility.checkConnectivity(this)) {
            otp = Utility.getRandomOtp(6);
            // Uses the first word of the trimmed member name: "  A B" becomes "A".
            String message = "Dear " + userData.getGlobalUserName().trim().split(" ")[0] + ", " + otp + " is your Password of INR " + et_amount.getText().toString() + " at Name " + tv_name.getText().toString() + " from ACNo " + spin_savings_acNo.getSelectedItem().toString() + ". Do not share Password with any one. EXAMPLE FINANCE CO";
            String url = ServiceConnector.SMS_URL + "user=demo_user&key=YOUR_SMS_API_KEY&mobile=" + userData.getGlobalMobileNo() + "&message=" + Uri.encode(message) + "&senderid=YOUR_SENDER_ID&accusage=1";
            url = url.replaceAll(" ", "%20");
            new VolleyRequest(ImpsTransferActivity.this, url, null, true, response -> {
                try{
                    // Success is judged by the substring "success" anywhere in the raw reply text.
                    if(response.contains("success")){
                        Toast.makeText(ImpsTransferActivity.this, "SMS Send successfully!!!", Toast.LENGTH_SHORT).show();
                        btn_send_otp.setVisibility(View.GONE);
                        ll_otp_details.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(ImpsTransferActivity.this, "Failed to Send SMS!!!", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }, error -> PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {

                }

                @Override
                public void onSecondButtonClick() {

                }
            }));
        }else {
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Validates the form in order and stops at the first failure. The order is: a selected
     * beneficiary, then a valid amount, then a non-empty balance at least equal to the amount,
     * and, once Confirm is showing, a matching password.
     */
    private boolean checkInput() {
        // Because || binds tighter than ?:, UPI mode needs only the UPI ID. Bank mode fails if
        // either the account number or the IFSC is empty.
        if(TextUtils.isEmpty(tv_beneId.getText().toString())
                || TextUtils.isEmpty(tv_name.getText().toString())
                || (transfer_mode.equals("upi") ? TextUtils.isEmpty(tv_upi_id.getText().toString()) : TextUtils.isEmpty(tv_acNo.getText().toString())
                || TextUtils.isEmpty(tv_ifsc.getText().toString()))){
            Toast.makeText(this, "Please Select a Beneficiary", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The empty check comes first, so Utility.isAmount is never given empty text.
        if(TextUtils.isEmpty(et_amount.getText().toString()) || !Utility.isAmount(et_amount.getText().toString())){
            et_amount.setError("Enter Amount");
            et_amount.requestFocus();
            return false;
        }

        // Only the entered amount is compared here, because the charges are not known until
        // serviceForServiceCharge runs. The isEmpty guard stops Double.parseDouble from throwing
        // before a balance has loaded.
        if(TextUtils.isEmpty(tv_balance.getText().toString()) || Double.parseDouble(tv_balance.getText().toString()) < Double.parseDouble(et_amount.getText().toString())){
            PopupClass.showPopUpWithTitleMessageOneButton(ImpsTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", "", "You haven't sufficient balance to pay...", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
            return false;
        }

        // Visibility marks the stage: before an SMS is sent the password checks are skipped, and
        // after it they are required.
        if(btn_confirm.getVisibility() == View.VISIBLE){
            if(TextUtils.isEmpty(et_otp.getText().toString())){
                et_otp.setError("Enter OTP");
                et_otp.requestFocus();
                return false;
            }

            // Compared ignoring case against the last password sent.
            if(!otp.equalsIgnoreCase(et_otp.getText().toString())){
                et_otp.setError("Enter Valid OTP");
                et_otp.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Binds every view, gets the session and token singletons, and sets the mode spinner. It also
     * creates a single transferId that lasts as long as this activity instance. So the debit, any
     * reversal and the gateway request all share one ID, and a second confirmation on the same
     * screen reuses it.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);

        rv_bene = findViewById(R.id.rv_bene);

        ll_bene_acc_no = findViewById(R.id.ll_bene_acc_no);
        ll_ifsc = findViewById(R.id.ll_ifsc);
        ll_upi = findViewById(R.id.ll_upi);
        ll_otp_details = findViewById(R.id.ll_otp_details);

        tv_title = findViewById(R.id.tv_title);
        tv_beneId = findViewById(R.id.tv_beneId);
        tv_name = findViewById(R.id.tv_name);
        tv_acNo = findViewById(R.id.tv_acNo);
        tv_ifsc = findViewById(R.id.tv_ifsc);
        tv_upi_id = findViewById(R.id.tv_upi_id);
        tv_balance = findViewById(R.id.tv_balance);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);

        et_amount = findViewById(R.id.et_amount);
        et_otp = findViewById(R.id.et_otp);

        spin_transfer_mode = findViewById(R.id.spin_transfer_mode);
        spin_savings_acNo = findViewById(R.id.spin_savings_acNo);

        btn_send_otp = findViewById(R.id.btn_send_otp);
        btn_confirm = findViewById(R.id.btn_confirm);

        userData = UserData.getInstance();

        // The title comes from the launching intent; without the extra, getStringExtra returns
        // null.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));

        tokenGenerateClass = PayoutTokenGenerateClass.getInstance();

        // Setting the adapter makes the spinner report a selection, which sets transfer_mode and
        // the row visibility.
        spin_transfer_mode.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, transfer_mode_list));

        //Generate Transfer Id
        transferId = Utility.getRandomString(10);
    }

    /**
     * Copies every field of the tapped beneficiary, both bank and UPI, whatever the current mode.
     * checkInput then decides which of them must be present.
     */
    @Override
    public void onItemClick(int position) {
        tv_beneId.setText(beneficiaryList.get(position).getBenId());
        tv_name.setText(beneficiaryList.get(position).getName());
        tv_acNo.setText(beneficiaryList.get(position).getBankAccount());
        tv_ifsc.setText(beneficiaryList.get(position).getIfsc());
        tv_upi_id.setText(beneficiaryList.get(position).getUpiId());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generatePDF();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
