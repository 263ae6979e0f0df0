/*
 * Sends money from a member's savings account to a saved beneficiary by bank transfer or UPI,
 * after a one-time password sent by SMS. On start the screen loads the beneficiaries, then the
 * member's savings accounts, and the account chosen in the spinner has its balance fetched. At the
 * same time it gets a signature and then a payout token, which it stores in a shared singleton.
 * Confirming runs a fixed chain of calls: verify the token, fetch the bank charge, check the
 * payout balance, debit the savings account for amount plus charge, then post the payout. A
 * rejected or failed payout credits the same sum back as a deposit, and a successful one can be
 * saved as a PDF receipt.
 */
package com.draveza.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;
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
 * Implements AdapterItemClickListener so that MyBeneficiaryDetailsAdapter can report a tapped row
 * back to onItemClick with its adapter position.
 */
public class NeftTransferActivity extends AppCompatActivity implements AdapterItemClickListener {
    private static final String TAG = "NeftTransferActivity";
    /**
     * Only this code is handled in onRequestPermissionsResult, and results carrying any other code
     * are ignored.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    ImageView iv_back;
    TextView tv_title, tv_resend_otp;
    TextView tv_beneId, tv_acNo, tv_ifsc, tv_upi_id, tv_name, tv_balance;
    EditText et_amount, et_otp;
    Spinner spin_transfer_mode, spin_savings_acNo;
    /**
     * The order of entries matters: setListener maps position 0 to "banktransfer" and any other
     * position to "upi", so inserting or reordering entries changes the mode sent to the payout
     * call.
     */
    String[] transfer_mode_list = new String[]{"Bank Fund Trf", "UPI Fund Trf"};
    Button btn_send_otp, btn_confirm;
    LinearLayout ll_bene_acc_no, ll_ifsc, ll_upi, ll_otp_details;

    /**
     * Filled once by serviceForGetBeneficiaryList and handed to the adapter. onItemClick indexes
     * this list with the adapter position, so the list and what the adapter shows must stay in the
     * same order.
     */
    List<WCBeneficiaryClass> beneficiaryList = new ArrayList<>();
    /**
     * Backs the savings account spinner. The spinner listener indexes this list with the selected
     * position to pick the account whose balance is fetched.
     */
    List<String> sbAccountList = new ArrayList<>();

    RecyclerView rv_bene;
    MyBeneficiaryDetailsAdapter beneficiaryDetailsAdapter;

    UserData userData;
    /**
     * Shared singleton holding the payout token. serviceForGenerateToken writes it, and the
     * verify, balance and payout calls read it at request time to build their Bearer header.
     */
    PayoutTokenGenerateClass tokenGenerateClass;

    /**
     * transfer_mode is set by the mode spinner and stays empty until a selection is reported.
     * transferId is generated once in initView and reused as the savings Remarks, the payout id
     * and the receipt id. referenceId and utrNo are filled only from a successful payout response
     * and are read by generatePDF.
     */
    String transfer_mode = "", transferId = "", referenceId = "", utrNo = "";
    /**
     * Holds the last code sent by SMS and is empty until the first send. Each send or resend
     * replaces it, so only the newest code passes checkInput.
     */
    String otp = "";
    /**
     * Written by serviceForServiceCharge just before getCashfreeBalance runs. Both the balance
     * check and the savings debit add it to the entered amount, and it is 0 until the charge
     * lookup succeeds.
     */
    double bankCharges = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_transfer);
        // initView must run first, because setListener and the service calls dereference the
        // views, userData and tokenGenerateClass that it assigns.
        initView();
        setListener();
        // This request and the signature request below are started one after the other without
        // waiting, so their responses can arrive in either order. The confirm chain later depends
        // on the token being present.
        serviceForGetBeneficiaryList();
        serviceForGenerateSignature();
    }

    /**
     * First step of token setup. It posts the client id and key id, and a success flag of "1"
     * passes the returned signature to serviceForGenerateToken. Any other flag shows the server
     * message, the token chain stops there and the token stays unset.
     */
    private void serviceForGenerateSignature() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("clientId", ServiceConnector.CASHFREE_PAYOUT_NEFT_CLIENT_ID);
            param.put("keyId", ServiceConnector.CASHFREE_NEFT_KEY_ID);
            new VolleyRequest(this, ServiceConnector.GET_SIGNATURE, param, false, (response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The flag is read as a string and compared case-insensitively with "1", so a
                    // numeric 1 in the JSON also matches, since getString returns its text form.
                    if(jsonObject.getString("success").equalsIgnoreCase("1")) {
                        serviceForGenerateToken(jsonObject.getString("signature"));
                    }
                    else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!",
                                jsonObject.getString("message"), "", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {

                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, with no popup, and the token request is
                    // not made.
                    e.printStackTrace();
                }
            }, (error) -> {
                new ShowMessage(this, error);
            });
        } else {
            // Without a connection nothing on this screen can work, so the popup's OK button
            // leaves the screen through onBackPressed.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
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
     * Requests the payout token. The signature, client id and client secret go as headers and the
     * parameter map is empty. A subCode of "200" stores data.token in the shared singleton, and
     * anything else shows the server message.
     */
    private void serviceForGenerateToken(String signature) {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Cf-Signature", signature);
            headers.put("X-Client-Id", ServiceConnector.CASHFREE_PAYOUT_NEFT_CLIENT_ID);
            headers.put("X-Client-Secret", ServiceConnector.CASHFREE_PAYOUT_NEFT_CLIENT_SECRET);
            HashMap<String, String> param = new HashMap<>();
            new VolleyRequest(this, ServiceConnector.AUTHENTICATE_PAYOUT, headers, param, false, (response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString returns a numeric subCode as text, so both 200 and "200" in the
                    // JSON match this test.
                    if(jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        Log.d(TAG, "serviceForGenerateToken: token received");
                        // The token is stored in the singleton rather than in a field, because
                        // serviceForVerifyToken, getCashfreeBalance and the payout request all
                        // read it from there.
                        tokenGenerateClass.setToken(jsonData.getString("token"));
                    }
                    else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!",
                                jsonObject.getString("message"), "", new PopupCallBackButton() {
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
            }, (error) -> {
                new ShowMessage(this, error);
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            // This path calls finish() directly, so unlike the onBackPressed paths
                            // it skips ActivityUtil.finishAnim.
                            NeftTransferActivity.this.finish();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Loads the member's beneficiaries by MemberCode, builds the list and adapter, and only on
     * success goes on to load the savings accounts. A failure code closes the screen once the user
     * presses OK.
     */
    private void serviceForGetBeneficiaryList() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("MemberCode", userData.getGlobalUserCode());
            new VolleyRequest(this, ServiceConnector.GET_BENEFICIARY_LIST, param, true, (response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns "" for a missing key, so a response without Error_Code is
                    // treated like a non-zero code and shows the "no beneficiary" popup.
                    if(jsonObject.optString("Error_Code").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("BeneficiaryList");
                        // Each array entry becomes one WCBeneficiaryClass. optString turns missing
                        // fields into "", so a beneficiary without a VPA gets an empty UPI id,
                        // which checkInput then rejects in UPI mode.
                        for (int i = 0; i<jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            WCBeneficiaryClass beneficiaryClass = new WCBeneficiaryClass();
                            beneficiaryClass.setBenId(json.optString("BenID"));
                            beneficiaryClass.setName(json.optString("BenName"));
                            beneficiaryClass.setEmail(json.optString("EmailID"));
                            beneficiaryClass.setPhone(json.optString("Mobile"));
                            beneficiaryClass.setBankAccount(json.optString("BankAccount"));
                            beneficiaryClass.setIfsc(json.optString("IFSC"));
                            beneficiaryClass.setUpiId(json.optString("VPA"));
                            // The list is appended to and not cleared; onCreate is the only
                            // caller, so it is filled once per screen instance.
                            beneficiaryList.add(beneficiaryClass);
                        }
                        // The adapter is built only after the list is complete. Passing this as
                        // the listener routes row taps to onItemClick.
                        beneficiaryDetailsAdapter = new MyBeneficiaryDetailsAdapter(this, beneficiaryList, this);
                        rv_bene.setAdapter(beneficiaryDetailsAdapter);
                        // The savings accounts load only after the beneficiaries succeed, so an
                        // empty or failed beneficiary result also leaves the account spinner
                        // empty.
                        serviceForLoadSBAccNo();
                    }
                    else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!",
                                "No beneficiary found. Please add Beneficiary.", "", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, (error) -> {
                new ShowMessage(this, error);
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            NeftTransferActivity.this.finish();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Loads the member's savings account numbers into sbAccountList and binds them to the spinner.
     * A non-zero code shows "No Account Found", and a network error shows both ShowMessage and an
     * error popup.
     */
    private void serviceForLoadSBAccNo() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("MemberCode", userData.getGlobalUserCode());
            new VolleyRequest(this, ServiceConnector.LOAD_MEMBER_SAVINGS_ACCOUNT, param, true, (response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("Error_Code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("MemberSBList");
                        for(int i = 0 ; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            // getString throws if an entry has no Accountno. The catch below only
                            // logs it, so the spinner adapter is never set for that response.
                            sbAccountList.add(json.getString("Accountno"));
                        }
                        // Once the spinner reports a selection, its listener in setListener
                        // fetches that account's balance into tv_balance.
                        initSbAccountListAdapter();
                    }
                    else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found",
                                "", "", new PopupCallBackButton() {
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
            }, (error) -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading",
                        "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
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
     * The adapter is built on sbAccountList itself, so spinner position i corresponds to
     * sbAccountList.get(i), which the selection listener relies on.
     */
    private void initSbAccountListAdapter() {
        spin_savings_acNo.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, sbAccountList));
    }

    /**
     * Fetches the balance of one savings account and shows it in tv_balance. checkInput later
     * reads that text with Double.parseDouble, so this view is the only source of the balance used
     * for validation.
     */
    private void getSBAccountBalance(String accNo) {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("AccountNo", accNo);
            new VolleyRequest(this, ServiceConnector.LOAD_SB_BALANCE, param, true, (response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("Error_Code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("SBBalance");
                        // Only the first SBBalance entry is read and any others are ignored. An
                        // empty array makes getJSONObject(0) throw, and the catch below only logs
                        // it.
                        JSONObject json = jsonArray.getJSONObject(0);
                        tv_balance.setText(json.getString("BALANCE"));
                    }
                    else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Balance Found",
                                "", "", new PopupCallBackButton() {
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
            }, (error) -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading",
                        "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            NeftTransferActivity.this.onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * First step of the confirm chain. It sends the stored token as a Bearer header, and only a
     * subCode of "200" moves on to serviceForServiceCharge. Any other subCode or a network error
     * shows a popup whose OK button closes the screen, before any money has moved.
     */
    private void serviceForVerifyToken() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> headers = new HashMap<>();
            String token = "Bearer "+tokenGenerateClass.getToken();
            headers.put("Authorization", token);
            HashMap<String, String> param = new HashMap<>();
            new VolleyRequest(this, ServiceConnector.VERIFY_PAYOUT_TOKEN, headers, param, true, (response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                        serviceForServiceCharge();
                    }
                    else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
                                "Session Expire...", "", "", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        NeftTransferActivity.this.onBackPressed();
                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, (error) -> {
                new ShowMessage(this, error);
                // The Volley error object itself is passed as the popup title argument here, with
                // an empty message.
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error,
                        "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                NeftTransferActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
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
     * Third step of the confirm chain. It reads the payout account's availableBalance with the
     * stored token and, if that covers the amount plus bankCharges, starts the savings debit.
     * Otherwise it shows "Insufficient balance" and stops, before any debit.
     */
    private void getCashfreeBalance() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> headers = new HashMap<>();
            String token = "Bearer "+tokenGenerateClass.getToken();
            headers.put("Authorization", token);
            new VolleyRequest(this, ServiceConnector.GET_CASHFREE_BALANCE, headers, null, true, (response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                        // Both sides are parsed from text: availableBalance from the response and
                        // the amount from et_amount. With amount 1000 and charges 10, the payout
                        // balance must be at least 1010.0 to go on.
                        JSONObject json = jsonObject.getJSONObject("data");
                        // The payout account must cover the amount plus the bank charges
                        if(Double.parseDouble(json.getString("availableBalance")) >= (Double.parseDouble(et_amount.getText().toString())+bankCharges)) {
                            // The savings account is debited first. serviceForFundTransfer starts
                            // the payout only after the server records this withdrawal.
                            serviceForFundTransfer("withdrawal");
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!",
                                    "Insufficient balance...", "", new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {

                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });
                        }
                    }
                    else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "",
                                "Something went wrong...", "", "", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {

                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                    }
                } catch (Exception e) {
                    // Catches Exception rather than only JSONException, so a NumberFormatException
                    // from either parseDouble also lands here and is only logged.
                    e.printStackTrace();
                }
            }, (error) -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error,
                        "", "Error in Fund Transfer...", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            NeftTransferActivity.this.onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Second step of the confirm chain. It asks for the charge under head "NEFT" with an empty
     * PayMode for the entered amount, and this request is the same in bank and UPI mode. The first
     * Charges entry sets bankCharges, then the payout balance check runs.
     */
    private void serviceForServiceCharge() {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> param = new HashMap<>();
            param.put("Head", "NEFT");
            param.put("PayMode", "");
            param.put("Amount", et_amount.getText().toString());
            new VolleyRequest(this, ServiceConnector.GET_BANKING_CHARGES, param, true, (response) -> {
                try {
                    JSONObject jsonObject  = new JSONObject(response);
                    if(jsonObject.optString("Error_Code").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Charges");
                        JSONObject json = jsonArray.getJSONObject(0);
                        // getDouble also parses a numeric string, so a charge of "10" or 10 both
                        // give 10.0.
                        bankCharges = json.getDouble("Charges");
                        getCashfreeBalance();
                    } else {
                        // A missing charge stops the chain here, before the balance check and
                        // before any debit, and bankCharges keeps its previous value.
                        new ShowMessage(this, "Bank charges not found");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ShowMessage(this, "Bank charges not found");
                }
            }, (error) -> {
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error,
                        "", "Error...", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            NeftTransferActivity.this.onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Records a debit or credit on the selected savings account for amount plus bankCharges, with
     * transferId as Remarks. With amount 1000 and charges 10 the Amount sent is "1010.0", the text
     * form of the double. A "withdrawal" is the debit before the payout, and a "deposit" credits
     * the same sum back after a rejected or failed payout.
     */
    private void serviceForFundTransfer(final String transferType) {
        if(Utility.checkConnectivity(this)) {
            HashMap<String, String> param = new HashMap<>();
            // The account used is the spinner's current selection, the same one whose balance
            // checkInput compared against.
            param.put("AccountNo", spin_savings_acNo.getSelectedItem().toString());
            param.put("AccountHolder", userData.getGlobalUserName());
            param.put("Amount", String.valueOf(Double.parseDouble(et_amount.getText().toString())+bankCharges));
            param.put("Type", transferType);
            param.put("Remarks", transferId);
            param.put("UserName", userData.getGlobalUserCode());
            param.put("BenName", tv_name.getText().toString());
            new VolleyRequest(this, ServiceConnector.INSERT_NEFT_OR_IMPS, param, true, (response) -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.optString("Error_Code").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("InsertMsg");
                        // Each InsertMsg entry is checked on its own. Entries with a non-zero
                        // ErrorCode show their Msg in a popup.
                        for(int i = 0 ; i < jsonArray.length() ; i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            if(json.optString("ErrorCode").equalsIgnoreCase("0")) {
                                // Only a recorded withdrawal starts the payout. A recorded deposit
                                // (the credit-back) ends quietly with no popup.
                                if(transferType.equals("withdrawal"))
                                    serviceForCashfreeFundTransfer();
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!",
                                        json.getString("Msg"), "", new PopupCallBackButton() {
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
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }, (error) -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error,
                        "", "Error in Fund Transfer...", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            NeftTransferActivity.this.onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        }
    }

    /**
     * Final step: posts the payout as a JSON body with a Bearer header, using a JsonObjectRequest
     * built here rather than VolleyRequest. The amount sent is the entered amount alone, because
     * the charge appears only in the savings debit. Success stores the reference and UTR and
     * offers a receipt. A rejected payout or a Volley error triggers the credit-back deposit.
     */
    private void serviceForCashfreeFundTransfer() {
        if(Utility.checkConnectivity(this)) {
            // The loader is shown before the request is queued and is dismissed first in both the
            // response and the error callbacks.
            CustomProgressDialog progressDialog = new CustomProgressDialog(this);
            progressDialog.showLoader();
            JSONObject param = new JSONObject();
            try {
                param.put("beneId", tv_beneId.getText().toString());
                param.put("amount", et_amount.getText().toString());
                param.put("transferId", transferId);
                // "banktransfer" or "upi" from the mode spinner. The account and IFSC, or the UPI
                // id, are not sent here; the payout is identified by beneId.
                param.put("transferMode", transfer_mode);
                param.put("remarks", "NEFT Transfer");
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceConnector.CASHFREE_FUND_TRANSFER, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressDialog.dismissDialog();
                    try {
                        if(response.getString("subCode").equalsIgnoreCase("200")) {
                            JSONObject jsonData = response.getJSONObject("data");
                            // Kept in fields because generatePDF may run later, from the popup or
                            // from the permission result, and reads them there.
                            referenceId = jsonData.optString("referenceId");
                            utrNo = jsonData.optString("utr");
                            // Yes leads to the receipt, possibly after a storage permission
                            // request, and No closes the screen.
                            PopupClass.showPopUpWithTitleMessageOneButton(NeftTransferActivity.this, R.drawable.success, "Yes", "No",
                                    "Success!!!", "Do you want to print?\n"+response.getString("message"),
                                    "Transfer Id:"+transferId+"\nReference Id:"+jsonData.optString("referenceId")+"\nUtr No.:"+jsonData.optString("utr"), new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {
                                            // When write access is already granted, the PDF is
                                            // generated at once; otherwise the permission flow
                                            // below runs.
                                            int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(NeftTransferActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            if(hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED)
                                                generatePDF();
                                            else {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // shouldShowRequestPermissionRationale is false both
                                                    // before the first request and after the user picks
                                                    // "don't ask again". In that case an explanatory
                                                    // dialog comes first and its OK button makes the
                                                    // request. The return stops the request below from
                                                    // firing a second time.
                                                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                        Utility.showMessageOKCancel(NeftTransferActivity.this, "You need to allow access to Storage",(dialogInterface, i) -> {
                                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                    REQUEST_CODE_ASK_PERMISSIONS);
                                                        }, (dialogInterface, i) -> dialogInterface.dismiss());
                                                        return;
                                                    }
                                                    // The result arrives in onRequestPermissionsResult,
                                                    // which generates the PDF only if permission was
                                                    // granted.
                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            REQUEST_CODE_ASK_PERMISSIONS);
                                                } else {
                                                    // Below Android 6.0 permissions cannot be requested
                                                    // at runtime, so a missing permission only shows
                                                    // this popup and then closes the screen.
                                                    PopupClass.showPopUpWithTitleMessageOneButton(NeftTransferActivity.this, R.drawable.icon_cry_emoji,
                                                            "OK", "", "Sorry!!!", "Storage permission needed..", "",
                                                            new PopupCallBackButton() {
                                                                @Override
                                                                public void onFirstButtonClick() {
                                                                    NeftTransferActivity.this.onBackPressed();
                                                                }

                                                                @Override
                                                                public void onSecondButtonClick() {

                                                                }
                                                            });
                                                }
                                            }
                                        }

                                        @Override
                                        public void onSecondButtonClick() {
                                            NeftTransferActivity.this.onBackPressed();
                                        }
                                    });
                        }
                        else {
                            // Nothing was paid out: credit the debited amount back
                            serviceForFundTransfer("deposit");
                            PopupClass.showPopUpWithTitleMessageOneButton(NeftTransferActivity.this, R.drawable.icon_cry_emoji, "OK",
                                    "", "Error!!!", response.getString("message"), "", new PopupCallBackButton() {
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
            }, (error) -> {
                progressDialog.dismissDialog();
                // Any Volley error, including the 60 second timeout set below, triggers the same
                // deposit reversal as a payout the server rejects.
                serviceForFundTransfer("deposit");
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error!!!",
                        error.getMessage(), "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    String token = "Bearer "+tokenGenerateClass.getToken();
                    headers.put("Authorization", token);
                    return headers;
                }
            };

            // 60000 ms timeout, 0 retries and a backoff multiplier of 0, so the payout POST is
            // sent exactly once and never repeated by Volley with the same transferId.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,0F));
            VolleyRequest.getRequestQueue(this).add(jsonObjectRequest);
        }
    }

    /**
     * Builds a receipt view off-screen, fills it from the current fields, exports it to PDF with
     * PDFExportClass and then offers it to the user. A notification opens the file, and a popup
     * shows the saved path and closes the screen on OK.
     */
    public void generatePDF (){
        // The throwaway LinearLayout only lets the layout params resolve. Because attachToRoot is
        // false, the view stays detached and is used only for rendering.
        View printView = getLayoutInflater().inflate(R.layout.print_neft_transfer, new LinearLayout(this), false);
        TextView tv_date_p = printView.findViewById(R.id.tv_date_p);
        TextView tv_bene_id_p = printView.findViewById(R.id.tv_bene_id_p);
        TextView tv_transfer_id_p = printView.findViewById(R.id.tv_transfer_id_p);
        TextView tv_reference_id_p = printView.findViewById(R.id.tv_reference_id_p);
        TextView tv_utr_no_p = printView.findViewById(R.id.tv_utr_no_p);
        TextView tv_amount_p = printView.findViewById(R.id.tv_amount_p);

        // The receipt date is the device's current date when the PDF is made, not a date from the
        // payout response.
        tv_date_p.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        tv_bene_id_p.setText(tv_beneId.getText().toString());
        tv_transfer_id_p.setText(transferId);
        tv_reference_id_p.setText(referenceId);
        tv_utr_no_p.setText(utrNo);
        tv_amount_p.setText(et_amount.getText().toString());

        // The beneficiary id and the date are joined with no separator. For beneficiary id B7, the
        // name is "neft_transfer_B7" followed by the eight date digits.
        String file_name = "neft_transfer_"+tv_bene_id_p.getText().toString()+Utility.setCurrentDate("yyyyMMdd");

        final File file = PDFExportClass.exportToPdfNormalView(printView, null, 1200, 1500,
                getString(R.string.company_name), file_name, PageSize.A4);
        // Callers reach generatePDF on the main thread, from a popup click or the permission
        // result. In that case runOnUiThread runs this block immediately.
        runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority must match a FileProvider declared in the manifest, otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, "com.draveza.provider", file);
            intent.setDataAndType(uri, "application/pdf");
            // The read grant lets an external viewer open the content URI. NEW_TASK is set because
            // the intent is launched from a notification rather than from this activity.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            new NotificationHelper(getApplicationContext()).createNotification("NEFT Payment Receipt","File Download successfully", intent);
            PopupClass.showPopUpWithTitleMessageOneButton(NeftTransferActivity.this, R.drawable.success, "OK", "",
                    "File generated Successfully!!!", "File saved to: "+file.getPath(), "",
                    new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            NeftTransferActivity.this.onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
        });
    }

    /**
     * Wires the controls. The two buttons share checkInput, but the OTP part of it applies only
     * once the confirm button is visible, which splits the flow into a send step and a confirm
     * step.
     */
    private void setListener() {
        iv_back.setOnClickListener(v -> {
            onBackPressed();
        });

        spin_transfer_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Besides setting transfer_mode, this toggles which beneficiary fields are visible
                // so they match what checkInput requires: account and IFSC for position 0, the UPI
                // id otherwise.
                if(position == 0) {
                    transfer_mode = "banktransfer";
                    ll_bene_acc_no.setVisibility(View.VISIBLE);
                    ll_ifsc.setVisibility(View.VISIBLE);
                    ll_upi.setVisibility(View.GONE);
                } else {
                    transfer_mode = "upi";
                    ll_bene_acc_no.setVisibility(View.GONE);
                    ll_ifsc.setVisibility(View.GONE);
                    ll_upi.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spin_savings_acNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection change refetches the balance. The position indexes
                // sbAccountList, which backs this spinner's adapter.
                getSBAccountBalance(sbAccountList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Validates beneficiary, amount and balance before sending. The OTP check is skipped here
        // because the confirm button is still hidden.
        btn_send_otp.setOnClickListener(v-> {
            if(checkInput()) {
                serviceForSendMessage();
            }
        });

        // Resend skips checkInput. It generates a new code from the current amount and account,
        // which makes the earlier code invalid.
        tv_resend_otp.setOnClickListener(v-> {
            serviceForSendMessage();
        });

        // At this point the confirm button is visible, so checkInput also compares the entered OTP
        // before the confirm chain starts.
        btn_confirm.setOnClickListener(v-> {
            if(checkInput()) {
                serviceForVerifyToken();
            }
        });
    }

    /**
     * Generates a new code, builds the SMS text and sends it as a URL request to the member's
     * mobile number. Any successful response counts as sent without reading its content, and the
     * screen switches to OTP entry.
     */
    private void serviceForSendMessage() {
        if(Utility.checkConnectivity(this)) {
            // Overwrites otp, so codes from earlier sends stop matching in checkInput.
            otp = Utility.getRandomOtp(6);
            // Only the first word of the trimmed user name is used, so a name "First Last" gives
            // "Dear First". The amount, beneficiary name and account are read from the views at
            // send time.
            String message = "Dear "+userData.getGlobalUserName().trim().split(" ")[0]+", "+otp+" is your Password of INR "+et_amount.getText().toString()+" at Name "+tv_name.getText().toString()+" from ACNo "+spin_savings_acNo.getSelectedItem().toString()+". Do not share Password with any one. EXAMPLE SAVINGS SOCIETY";
            // Only the message is percent-encoded with Uri.encode; the other query values are
            // added as they stand.
            String url = ServiceConnector.SMS_URL+"user=demo_user&key=YOUR_SMS_API_KEY&mobile="+userData.getGlobalMobileNo()+
                    "&message="+Uri.encode(message)+"&senderid=EXMPLE&accusage=1";
            // Replaces spaces left outside the encoded message, such as any in SMS_URL or the
            // mobile number, so the URL stays valid.
            url = url.replaceAll(" ", "%20");
            new VolleyRequest(this, url, null, true, response -> {
                try {
                    Toast.makeText(this, "SMS Send successfully!!!", Toast.LENGTH_SHORT).show();
                    // Making btn_confirm visible is what switches checkInput into OTP mode, and
                    // hiding btn_send_otp leaves tv_resend_otp as the only way to send again.
                    btn_send_otp.setVisibility(View.GONE);
                    ll_otp_details.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                new ShowMessage(NeftTransferActivity.this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(NeftTransferActivity.this, R.drawable.icon_error, "OK",
                        "", error, "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
            }
            );
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "",
                    "Sorry, No Internet connection found, Please check your network connection",
                    "", new PopupCallBackButton() {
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
     * Runs four checks in order and returns false at the first failure, with its own message:
     * beneficiary fields, amount format, savings balance, then the OTP, but only once confirm is
     * visible.
     */
    private boolean checkInput() {
        // The conditional operator binds more loosely than ||, so in UPI mode only the UPI id is
        // required, and in any other mode, including an empty transfer_mode, both the account
        // number and the IFSC are required.
        if (TextUtils.isEmpty(tv_beneId.getText().toString())
                || TextUtils.isEmpty(tv_name.getText().toString())
                || (transfer_mode.equals("upi") ? TextUtils.isEmpty(tv_upi_id.getText().toString()) : TextUtils.isEmpty(tv_acNo.getText().toString())
                || TextUtils.isEmpty(tv_ifsc.getText().toString()))){
            Toast.makeText(this, "Please Select a Beneficiary", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (TextUtils.isEmpty(et_amount.getText().toString()) || !Utility.isAmount(et_amount.getText().toString())) {
            et_amount.setError("Enter Amount");
            et_amount.requestFocus();
            return false;
        }
        else if (TextUtils.isEmpty(tv_balance.getText().toString()) || Double.parseDouble(tv_balance.getText().toString()) < Double.parseDouble(et_amount.getText().toString())) {
            PopupClass.showPopUpWithTitleMessageOneButton(NeftTransferActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", "",
                    "You haven't sufficient balance to pay...", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
            return false;
        }
        else if (btn_confirm.getVisibility() == View.VISIBLE) {
            // OTP is only checked once it has been sent
            if (TextUtils.isEmpty(et_otp.getText().toString())) {
                et_otp.setError("Enter OTP");
                et_otp.requestFocus();
                return false;
            }
            else if (!otp.equalsIgnoreCase(et_otp.getText().toString())) {
                et_otp.setError("Enter Valid OTP");
                et_otp.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Binds every view and reads the shared user and token singletons. It also creates the single
     * transferId that links the debit, the payout, any reversal and the receipt for this screen
     * instance.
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
        // The title comes from the launching intent's extra. If the extra is missing,
        // getStringExtra returns null.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));
        tokenGenerateClass = PayoutTokenGenerateClass.getInstance();

        spin_transfer_mode.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, transfer_mode_list));

        // A 10 character id generated once per screen instance, so repeated confirms from the same
        // screen reuse it.
        transferId = Utility.getRandomString(10);
    }

    /**
     * Copies the tapped beneficiary into the detail views. checkInput, the SMS text, the savings
     * debit and the payout all read these views, not the list, so they hold the current selection.
     */
    @Override
    public void onItemClick(int position) {
        tv_beneId.setText(beneficiaryList.get(position).getBenId());
        tv_name.setText(beneficiaryList.get(position).getName());
        tv_acNo.setText(beneficiaryList.get(position).getBankAccount());
        tv_ifsc.setText(beneficiaryList.get(position).getIfsc());
        tv_upi_id.setText(beneficiaryList.get(position).getUpiId());
    }

    /**
     * Only grantResults[0] of this screen's own request is examined. A grant generates the PDF,
     * and a denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePDF();
            }
        }

    }

    /**
     * Many popups close the screen through here, so ActivityUtil.finishAnim runs after the default
     * back handling. The paths that call finish() directly do not pass through this method.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
