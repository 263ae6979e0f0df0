/*
 * Registers a payout beneficiary for the current member: it looks up a bank account number, then
 * either links a beneficiary the backend already knows or collects details for a new one. For a
 * new one, it registers the beneficiary with the payout service before recording it in the app's
 * own backend. On start, the member's banking status decides which credential sets get a token:
 * "2" fetches only the NEFT token, any other value fetches the IMPS token, and "3" goes on to
 * fetch the NEFT token as well. Each token takes two calls, a signature from the backend and then
 * an authenticate call that sends it, and is kept in a holder field that later Authorization
 * headers read. Saving follows the same status branching: it verifies each needed token, posts the
 * beneficiary under each needed credential set, and then makes the local insert with the same
 * generated beneficiary id.
 */
package com.draveza.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.model.PayoutTokenGenerateClass;
import com.draveza.model.UserData;
import com.draveza.services.Constants;
import com.draveza.services.ServiceConnector;
import com.draveza.utility.ActivityUtil;
import com.draveza.utility.CustomProgressDialog;
import com.draveza.utility.ShowMessage;
import com.draveza.utility.Utility;
import com.draveza.utility.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is held in fields: the views found in initView, the generated beneficiary id, the
 * user singleton, and the two token holders that network callbacks fill and later requests read.
 */
public class AddBeneficiaryActivity extends AppCompatActivity {
    private static final String TAG = "AddBeneficiaryActivity";

    private ImageView img_back;
    private TextView tv_title;
    /**
     * edit_verify_ac_no is the lookup field that both verify and link read; the other fields make
     * up the beneficiary form that checkInput validates and the add calls send.
     */
    private EditText edit_verify_ac_no, edit_name, edit_bene_email, edit_bene_phone, edit_bene_acNo, edit_confirm_acNo, edit_ifsc, edit_address;
    /**
     * These four are sent in the payout request bodies, but checkInput never checks them; of the
     * four, only the UPI value also goes into the local insert.
     */
    private EditText edit_city, edit_state, edit_pincode, edit_upi;
    private Button btn_verify, btn_save, btn_link;
    private UserData userData;
    /**
     * Replaced once in initView, so one id is shared by both payout registrations and the local
     * insert, and the success popup shows it; a new id is made only when the activity is created
     * again.
     */
    private String beneId = "";
    /**
     * The IMPS holder is filled by serviceForGenerateImpsToken and read by the IMPS verify and
     * IMPS add headers; the NEFT holder follows the same pattern with the NEFT methods. Each
     * header reads whatever token the holder has at the time the request is built.
     */
    private PayoutTokenGenerateClass impsTokenGenerateClass, neftTokenGenerateClass;
    /**
     * The verify response hides the lookup section and shows the details section.
     */
    LinearLayout ll_account_details, ll_verify_ac_no;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beneficiary);
        // initView must run before the signature fetch below, because it creates userData and the
        // token holders that the fetch callbacks read and write.
        initView();
        setListener();
        // Worked branch: with status "2", only the NEFT signature and token are fetched. With "3",
        // the IMPS pair is fetched first, and its token callback then starts the NEFT pair. With
        // any other value, only the IMPS pair is fetched.
        if (userData.getBankingStatus().equalsIgnoreCase("2")) {
            serviceForGenerateNeftSignature();
        } else {
            serviceForGenerateImpsSignature();
        }
    }

    /**
     * First step of getting an IMPS token: asks the backend for a signature for the IMPS client
     * and key, then passes that signature to serviceForGenerateImpsToken.
     */
    private void serviceForGenerateImpsSignature() {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", ServiceConnector.CASHFREE_PAYOUT_IMPS_CLIENT_ID);
            params.put("keyId", ServiceConnector.CASHFREE_IMPS_KEY_ID);
            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.GET_SIGNATURE, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // The signature is used only when success reads "1", compared as text and
                        // ignoring case; any other value stops the chain with the server's
                        // message.
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            serviceForGenerateImpsToken(jsonObject.getString("signature"));

                        } else {
                            // Without a signature no token can be obtained, so pressing OK leaves
                            // the screen instead of leaving the user on a form that cannot be
                            // saved.
                            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", jsonObject.getString("message"), "", new PopupCallBackButton() {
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
                        // A body that does not parse, or that lacks the keys read above, gives a
                        // generic message while the screen stays open with no token.
                        e.printStackTrace();
                        new ShowMessage(AddBeneficiaryActivity.this, "Could not connect to the payout service");
                    }
                }
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    new ShowMessage(AddBeneficiaryActivity.this, error);
                }
            });
        } else {
            // Without connectivity the popup's OK calls finish() directly, so the exit animation
            // in onBackPressed does not run on this path.
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Second step of getting an IMPS token: sends the signature together with the IMPS client id
     * and secret as headers to the authenticate endpoint, and stores the returned token.
     */
    private void serviceForGenerateImpsToken(String signature) {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Cf-Signature", signature);
            headers.put("X-Client-Id", ServiceConnector.CASHFREE_PAYOUT_IMPS_CLIENT_ID);
            headers.put("X-Client-Secret", ServiceConnector.CASHFREE_PAYOUT_IMPS_CLIENT_SECRET);

            // The body is empty because the credentials travel in the headers above.
            HashMap<String, String> params = new HashMap<>();

            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.AUTHENTICATE_PAYOUT, headers, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // Only a subCode of "200" counts as success; the token is then read from
                        // the nested data object.
                        if (jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            Log.d(TAG, "serviceForGenerateImpsToken: token received");
                            impsTokenGenerateClass.setToken(jsonData.getString("token"));
                            // With status "3", both credential sets are needed. The NEFT fetch
                            // starts only after the IMPS token is stored, so the two token chains
                            // run one after the other and never in parallel.
                            if (userData.getBankingStatus().equalsIgnoreCase("3")) {
                                serviceForGenerateNeftSignature();
                            }
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", jsonObject.getString("message"), "", new PopupCallBackButton() {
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
                        // Parse failures are only printed: the user gets no message and the IMPS
                        // holder keeps its earlier value.
                        e.printStackTrace();
                    }
                }
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    new ShowMessage(AddBeneficiaryActivity.this, error);
                }
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Mirrors the IMPS signature step with the NEFT client and key. It is reached from onCreate
     * when the status is "2", or from the IMPS token callback when the status is "3".
     */
    private void serviceForGenerateNeftSignature() {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("clientId", ServiceConnector.CASHFREE_PAYOUT_NEFT_CLIENT_ID);
            params.put("keyId", ServiceConnector.CASHFREE_NEFT_KEY_ID);
            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.GET_SIGNATURE, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // A success value of "1" passes the signature on to
                        // serviceForGenerateNeftToken; any other value shows the server message,
                        // and OK leaves the screen.
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            serviceForGenerateNeftToken(jsonObject.getString("signature"));
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", jsonObject.getString("message"), "", new PopupCallBackButton() {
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
                        new ShowMessage(AddBeneficiaryActivity.this, "Could not connect to the payout service");
                    }
                }
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    new ShowMessage(AddBeneficiaryActivity.this, error);
                }
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Final step of every start-up token chain: authenticates with the NEFT credentials and stores
     * the token. Nothing else is called afterwards, so the form waits for a button press.
     */
    private void serviceForGenerateNeftToken(String signature) {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Cf-Signature", signature);
            headers.put("X-Client-Id", ServiceConnector.CASHFREE_PAYOUT_NEFT_CLIENT_ID);
            headers.put("X-Client-Secret", ServiceConnector.CASHFREE_PAYOUT_NEFT_CLIENT_SECRET);

            HashMap<String, String> params = new HashMap<>();

            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.AUTHENTICATE_PAYOUT, headers, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            Log.d(TAG, "serviceForGenerateNeftToken: token received");
                            // This holder is read later by serviceForNeftVerifyToken and by the
                            // NEFT add request's headers.
                            neftTokenGenerateClass.setToken(jsonData.getString("token"));
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", jsonObject.getString("message"), "", new PopupCallBackButton() {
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
                        // As in the IMPS token step, a parse failure is printed only, and the NEFT
                        // holder is left as it was.
                        e.printStackTrace();
                    }
                }
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    new ShowMessage(AddBeneficiaryActivity.this, error);
                }
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Binds every view, creates the per-screen state, and sets the title from the launching
     * intent.
     */
    private void initView() {
        img_back = findViewById(R.id.iv_back);
        ll_verify_ac_no = findViewById(R.id.ll_verify_ac_no);
        ll_account_details = findViewById(R.id.ll_account_details);
        tv_title = findViewById(R.id.tv_title);
        edit_verify_ac_no = findViewById(R.id.edit_verify_ac_no);
        edit_name = findViewById(R.id.edit_name);
        edit_bene_email = findViewById(R.id.edit_bene_email);
        edit_bene_phone = findViewById(R.id.edit_bene_phone);
        edit_bene_acNo = findViewById(R.id.edit_bene_acNo);
        edit_confirm_acNo = findViewById(R.id.edit_confirm_acNo);
        edit_ifsc = findViewById(R.id.edit_ifsc);
        edit_address = findViewById(R.id.edit_address);
        edit_city = findViewById(R.id.edit_city);
        edit_state = findViewById(R.id.edit_state);
        edit_pincode = findViewById(R.id.edit_pincode);
        edit_upi = findViewById(R.id.edit_upi);
        btn_verify = findViewById(R.id.btn_verify);
        btn_save = findViewById(R.id.btn_save);
        btn_link = findViewById(R.id.btn_link);

        // The id is "C" followed by a random string from Utility, upper-cased; for example, a
        // result of "ab12cd" gives "CAB12CD".
        beneId = "C" + Utility.getRandomString(6).toUpperCase();

        // The shared user data supplies the banking status that drives every branch here and the
        // member code sent in the link and insert calls.
        userData = UserData.getInstance();
        // New holders are created for each activity instance, so tokens fetched on an earlier
        // visit to this screen are not reused here.
        impsTokenGenerateClass = new PayoutTokenGenerateClass();
        neftTokenGenerateClass = new PayoutTokenGenerateClass();
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));
    }

    private void setListener() {
        img_back.setOnClickListener(backListener);
        // TextUtils.isEmpty checks only the length, so a value made only of spaces passes this
        // guard and is sent as it is.
        btn_verify.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(edit_verify_ac_no.getText().toString())) {
                serviceForVerifyBeneficiary();
            } else {
                edit_verify_ac_no.setError("Enter A/c No.");
                edit_verify_ac_no.requestFocus();
            }
        });

        // Linking uses the same lookup field and guard as verify; the button only becomes visible
        // after a verify response reports a single match.
        btn_link.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(edit_verify_ac_no.getText().toString())) {
                serviceForLinkAccount();
            } else {
                edit_verify_ac_no.setError("Enter A/c No.");
                edit_verify_ac_no.requestFocus();
            }
        });

        // Worked branch: with status "2", NEFT verify leads to NEFT add and then the local insert.
        // With "3", IMPS verify leads to NEFT verify, then IMPS add, then NEFT add, then the local
        // insert. With any other value, IMPS verify leads to IMPS add and then the local insert.
        btn_save.setOnClickListener(v -> {
            if (checkInput()) {
                if (userData.getBankingStatus().equalsIgnoreCase("2")) {
                    serviceForNeftVerifyToken();
                } else {
                    serviceForImpsVerifyToken();
                }
            }
        });
    }

    /**
     * Links an existing beneficiary, identified by the looked-up account number, to the current
     * member through the backend.
     */
    private void serviceForLinkAccount() {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("BankAcno", edit_verify_ac_no.getText().toString());
            params.put("MemberCode", userData.getGlobalUserCode());

            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.MEMBER_BENEFICIARY_LINK, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success needs both the outer Error_Code and the ErrorCode of the first
                        // LinkMsg entry to read "0". Entries after the first are ignored, and an
                        // empty array throws, which is caught and only printed.
                        if (jsonObject.getString("Error_Code").equalsIgnoreCase("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("LinkMsg");
                            JSONObject linkMsg = jsonArray.getJSONObject(0);
                            if (linkMsg.getString("ErrorCode").equalsIgnoreCase("0")) {
                                // The server's Msg is used as the popup title, and OK leaves the
                                // screen because the link is complete.
                                PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.success, "OK", "", linkMsg.getString("Msg"), "", "", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        AddBeneficiaryActivity.this.onBackPressed();
                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                            } else {
                                // On a rejected link the popup's OK does nothing, so the user
                                // stays on the screen and can try again.
                                PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", linkMsg.getString("Msg"), "", "", new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                    }

                                    @Override
                                    public void onSecondButtonClick() {

                                    }
                                });
                            }
                        } else {
                            // A non-zero outer code shows a fixed title with no detail, and the
                            // screen stays open.
                            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_error, "OK", "", "Link Error!!!", "", "", new PopupCallBackButton() {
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
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                }
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    AddBeneficiaryActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Looks up the entered account number in the backend and switches the screen from the lookup
     * step to the details step, then chooses between linking and saving.
     */
    private void serviceForVerifyBeneficiary() {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("BankAcno", edit_verify_ac_no.getText().toString());
            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.VERIFY_MEMBER_BENEFICIARY, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The layouts switch before Error_Code is checked, so any body that parses
                        // opens the form, including error responses. A body that fails to parse
                        // throws before this point and leaves the lookup step showing.
                        ll_verify_ac_no.setVisibility(View.GONE);

                        ll_account_details.setVisibility(View.VISIBLE);

                        if (jsonObject.getString("Error_Code").equalsIgnoreCase("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("VerifyMsg");
                            JSONObject verifyMsg = jsonArray.getJSONObject(0);
                            // A Cnt of "1" fills the form from the stored record and offers Link
                            // instead of Save. Any other count, or a non-zero Error_Code, leaves
                            // the form for manual entry with Save shown.
                            if (verifyMsg.getString("Cnt").equalsIgnoreCase("1")) {
                                edit_name.setText(verifyMsg.getString("BenName"));
                                edit_bene_email.setText(verifyMsg.getString("EmailID"));
                                edit_bene_phone.setText(verifyMsg.getString("Mobile"));
                                edit_bene_acNo.setText(verifyMsg.getString("BankAccount"));
                                // Both account fields get the same stored value, so the
                                // confirmation check in checkInput would pass without retyping.
                                edit_confirm_acNo.setText(verifyMsg.getString("BankAccount"));
                                edit_ifsc.setText(verifyMsg.getString("IFSC"));
                                edit_address.setText(verifyMsg.getString("Address"));
                                edit_upi.setText(verifyMsg.getString("VPA"));
                                btn_link.setVisibility(View.VISIBLE);
                                btn_save.setVisibility(View.GONE);
                            } else {
                                btn_link.setVisibility(View.GONE);
                                btn_save.setVisibility(View.VISIBLE);
                            }
                        } else {
                            btn_link.setVisibility(View.GONE);
                            btn_save.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A missing key can throw after the layouts have already switched, so the
                        // user may see the form together with this message.
                        e.printStackTrace();
                        new ShowMessage(AddBeneficiaryActivity.this, "Could not verify the account");
                    }
                }
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    // A failed request shows both a short message and a popup, and the popup's OK
                    // leaves the screen.
                    new ShowMessage(AddBeneficiaryActivity.this, error);
                    PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                }
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Checks the required fields in a fixed order and marks only the first one that fails, so
     * fixing it can reveal the next error on the following press. City, state, pincode and UPI are
     * optional here.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(edit_name.getText().toString())) {
            edit_name.setError("Enter Name");
            return false;
        } else if (TextUtils.isEmpty(edit_bene_email.getText().toString())) {
            edit_bene_email.setError("Enter Email");
            return false;
        } else if (TextUtils.isEmpty(edit_bene_phone.getText().toString())) {
            edit_bene_phone.setError("Enter Phone");
            return false;
        } else if (TextUtils.isEmpty(edit_bene_acNo.getText().toString())) {
            edit_bene_acNo.setError("Enter A/c No.");
            return false;
        } else if (!edit_bene_acNo.getText().toString().equals(edit_confirm_acNo.getText().toString())) {
            edit_confirm_acNo.setError("A/c No. not matched");
            return false;
        } else if (TextUtils.isEmpty(edit_ifsc.getText().toString())) {
            edit_ifsc.setError("Enter IFSC");
            return false;
        } else if (TextUtils.isEmpty(edit_address.getText().toString())) {
            edit_address.setError("Enter Address");
            return false;
        }
        // Returning true means every checked field is non-empty and both account numbers are
        // equal, which allows the add chain to send edit_confirm_acNo as the account.
        return true;
    }

    /**
     * Checks that the stored IMPS token is still accepted before any beneficiary is posted with
     * it.
     */
    private void serviceForImpsVerifyToken() {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> headers = new HashMap<>();
            // The header is built from whatever the IMPS holder contains when Save is pressed. The
            // holder is filled only by the start-up token chain.
            String auth = "Bearer " + impsTokenGenerateClass.getToken();
            headers.put("Authorization", auth);

            HashMap<String, String> params = new HashMap<>();

            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.VERIFY_PAYOUT_TOKEN, headers, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                            // With status "3", the NEFT token must also be verified before
                            // anything is posted, so this hands off to the NEFT check instead of
                            // adding straight away.
                            if (userData.getBankingStatus().equalsIgnoreCase("3")) {
                                serviceForNeftVerifyToken();
                            } else {
                                serviceForImpsCashfreeAddBeneficiary();
                            }

                        } else {
                            // Any subCode other than "200" is treated as an expired session, and
                            // OK leaves the screen, since a fresh token is only fetched when the
                            // screen starts.
                            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Session Expire...", "", "", new PopupCallBackButton() {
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
                        // A body that fails to parse is only printed, which leaves the save flow
                        // stopped with no message.
                        e.printStackTrace();
                    }
                }
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    new ShowMessage(AddBeneficiaryActivity.this, error);
                    PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                }
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Checks the stored NEFT token. It is the first check for status "2" and the second one for
     * status "3".
     */
    private void serviceForNeftVerifyToken() {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> headers = new HashMap<>();
            String auth = "Bearer " + neftTokenGenerateClass.getToken();
            headers.put("Authorization", auth);

            HashMap<String, String> params = new HashMap<>();

            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.VERIFY_PAYOUT_TOKEN, headers, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        if (jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                            // When the status is "3", this point is reached only after the IMPS
                            // token has passed, so the IMPS registration runs first and then
                            // chains on to the NEFT one. For status "2", it goes straight to the
                            // NEFT registration.
                            if (userData.getBankingStatus().equalsIgnoreCase("3")) {
                                serviceForImpsCashfreeAddBeneficiary();
                            } else {
                                serviceForNeftCashfreeAddBeneficiary();
                            }
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Session Expire...", "", "", new PopupCallBackButton() {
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
                }
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    new ShowMessage(AddBeneficiaryActivity.this, error);
                    PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                            onBackPressed();
                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                }
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Records the beneficiary in the app's own backend. It is the last step of every save path and
     * runs only after the payout registrations have succeeded.
     */
    private void serviceForAddBeneficiary() {
        if (Utility.checkConnectivity(AddBeneficiaryActivity.this)) {
            HashMap<String, String> params = new HashMap<>();

            // This is the same id the payout service received, so the two records can be matched
            // by it.
            params.put("BenID", beneId);
            params.put("Name", edit_name.getText().toString());
            params.put("email", edit_bene_email.getText().toString());
            params.put("phone", edit_bene_phone.getText().toString());
            // The confirmation field is sent as the account; checkInput has already made sure it
            // equals edit_bene_acNo.
            params.put("bankAccount", edit_confirm_acNo.getText().toString());
            params.put("ifsc", edit_ifsc.getText().toString());
            params.put("Address", edit_address.getText().toString());
            params.put("UPIID", edit_upi.getText().toString());
            params.put("MCode", userData.getGlobalUserCode());

            new VolleyRequest(AddBeneficiaryActivity.this, ServiceConnector.INSERT_CASHLESS_BENEFICIARY, params, true, new VolleyRequest.VolleyResponse() {
                @Override
                public void getResponse(String response) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // optString returns an empty string when the key is missing, so a response
                        // without Error_Code falls to the error popup instead of throwing.
                        if (jsonObject.optString("Error_Code").equals("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("BeneficiaryInsert");
                            // One popup is shown for each entry in BeneficiaryInsert. An empty
                            // array shows nothing, and two entries would stack two popups.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (jsonArray.getJSONObject(i).optString("ErrorCode").equalsIgnoreCase("0")) {
                                    // The third text line shows the generated id, for example
                                    // "Beneficiary Id:\nCAB12CD", and OK leaves the screen.
                                    PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.success, "OK", "", "Success!!!", "Beneficiary Added Successfully!!!", "Beneficiary Id:\n" + beneId, new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });
                                } else {
                                    PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "", "Error in Add Beneficiary...", "", new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {

                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });
                                }
                            }
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "", "Error in Add Beneficiary...", "", new PopupCallBackButton() {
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
                }
            }, new VolleyRequest.VolleyErrorResponse() {
                @Override
                public void getError(String error) {
                    // A request error shows both a short message and a popup. The popup's OK keeps
                    // the screen, so the user can press Save again.
                    new ShowMessage(AddBeneficiaryActivity.this, error);

                    PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                }
            });
        } else {
            // This branch checks connectivity only right before the local insert, so the payout
            // registrations may already have gone through when it is reached.
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Posts the form as JSON to the payout service's add-beneficiary endpoint under the IMPS
     * token. It shows a loader that both the success and the error listener dismiss.
     */
    private void serviceForImpsCashfreeAddBeneficiary() {
        CustomProgressDialog dialog = new CustomProgressDialog(AddBeneficiaryActivity.this);
        dialog.showLoader();
        JSONObject jsonObject = new JSONObject();

        // A failure while filling the body is only printed, and the request is still sent with
        // whatever fields were added.
        try {
            jsonObject.put("beneId", beneId);
            jsonObject.put("name", edit_name.getText().toString());
            jsonObject.put("email", edit_bene_email.getText().toString());
            jsonObject.put("phone", edit_bene_phone.getText().toString());
            jsonObject.put("bankAccount", edit_confirm_acNo.getText().toString());
            jsonObject.put("ifsc", edit_ifsc.getText().toString());
            jsonObject.put("address1", edit_address.getText().toString());
            jsonObject.put("city", edit_city.getText().toString());
            jsonObject.put("state", edit_state.getText().toString());
            jsonObject.put("pincode", edit_pincode.getText().toString());
            jsonObject.put("vpa", edit_upi.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // JsonObjectRequest sends the object as the POST body and hands the parsed JSON reply to
        // the listener.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceConnector.ADD_BENEFICIARY, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismissDialog();
                try {
                    // On a subCode of "200", status "3" continues to the NEFT registration; any
                    // other status goes straight to the local insert.
                    if (response.getString("subCode").equalsIgnoreCase("200")) {
                        if (userData.getBankingStatus().equalsIgnoreCase("3")) {
                            serviceForNeftCashfreeAddBeneficiary();
                        } else {
                            serviceForAddBeneficiary();
                        }
                    } else {
                        // A rejection shows the server's message, and OK keeps the screen open so
                        // the user can fix the form and save again.
                        PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", response.getString("message"), "", new PopupCallBackButton() {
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
                    // This also covers a reply without subCode or message, since getString throws
                    // when a key is missing.
                    new ShowMessage(AddBeneficiaryActivity.this, "Could not add the beneficiary");
                }
            }
        }, error -> {
            dialog.dismissDialog();
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_error, "OK", "", "Error!!!", error.getMessage(), "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }) {
            // The Authorization header is supplied by overriding getHeaders, because this request
            // does not use the VolleyRequest helper that takes a header map.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                String auth = "Bearer " + impsTokenGenerateClass.getToken();
                headers.put("Authorization", auth);
                return headers;

            }
        };
        // The first attempt gets a 60000 ms (60 second) timeout, while the retry count and backoff
        // multiplier keep Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is added to the queue that VolleyRequest provides, rather than to a newly
        // created queue.
        VolleyRequest.getRequestQueue(AddBeneficiaryActivity.this).add(jsonObjectRequest);
    }

    /**
     * Posts the same body to the same endpoint under the NEFT token. It is the last payout step
     * for both status "2" and status "3", and on success it leads only to the local insert.
     */
    private void serviceForNeftCashfreeAddBeneficiary() {
        CustomProgressDialog dialog = new CustomProgressDialog(AddBeneficiaryActivity.this);
        dialog.showLoader();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("beneId", beneId);
            jsonObject.put("name", edit_name.getText().toString());
            jsonObject.put("email", edit_bene_email.getText().toString());
            jsonObject.put("phone", edit_bene_phone.getText().toString());
            jsonObject.put("bankAccount", edit_confirm_acNo.getText().toString());
            jsonObject.put("ifsc", edit_ifsc.getText().toString());
            jsonObject.put("address1", edit_address.getText().toString());
            jsonObject.put("city", edit_city.getText().toString());
            jsonObject.put("state", edit_state.getText().toString());
            jsonObject.put("pincode", edit_pincode.getText().toString());
            jsonObject.put("vpa", edit_upi.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, ServiceConnector.ADD_BENEFICIARY, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismissDialog();
                try {
                    if (response.getString("subCode").equalsIgnoreCase("200")) {
                        // Unlike the IMPS version, a "200" reply here does not check the status,
                        // because no payout step comes after this one.
                        serviceForAddBeneficiary();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", response.getString("message"), "", new PopupCallBackButton() {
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
                    new ShowMessage(AddBeneficiaryActivity.this, "Could not add the beneficiary");
                }
            }
        }, error -> {
            dialog.dismissDialog();
            PopupClass.showPopUpWithTitleMessageOneButton(AddBeneficiaryActivity.this, R.drawable.icon_error, "OK", "", "Error!!!", error.getMessage(), "", new PopupCallBackButton() {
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
                // The header uses the NEFT holder, so a status "3" save registers the same beneId
                // under both credential sets.
                String auth = "Bearer " + neftTokenGenerateClass.getToken();
                headers.put("Authorization", auth);
                return headers;

            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequest.getRequestQueue(AddBeneficiaryActivity.this).add(jsonObjectRequest);
    }

    /**
     * Every popup, the back image, and the system back action come through here, so leaving the
     * screen also runs ActivityUtil.finishAnim after the normal back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(AddBeneficiaryActivity.this);
    }

    /**
     * Kept as a field so that setListener can attach it to the back image; it routes the click
     * through the overridden onBackPressed.
     */
    View.OnClickListener backListener = v -> onBackPressed();
}
