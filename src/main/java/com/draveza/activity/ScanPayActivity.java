/*
 * Runs a scan-and-pay screen: the user picks one of their savings accounts, scans a UPI QR code
 * and pays the entered amount to the scanned UPI id through a payout service. On start it loads
 * the accounts and fetches a payout token; the token is stored in the PayoutTokenGenerateClass
 * instance and read by every later payout call. Pressing Pay starts a chain of Volley callbacks,
 * each starting the next only on success: verify the token, add the payee as a beneficiary, record
 * it on the member server, fetch the bank charge, check the payout balance, debit the ledger, then
 * pay out. A failed payout credits the ledger back with a deposit entry.
 */
package com.draveza.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.itextpdf.text.PageSize;
import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.model.PayoutTokenGenerateClass;
import com.draveza.model.UserData;
import com.draveza.services.Constants;
import com.draveza.utility.ActivityUtil;
import com.draveza.utility.CustomProgressDialog;
import com.draveza.utility.NotificationHelper;
import com.draveza.utility.PDFExportClass;
import com.draveza.utility.ShowMessage;
import com.draveza.utility.Utility;
import com.draveza.utility.VolleyRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.draveza.services.ServiceConnector.*;

/**
 * Views are bound in initView, and the mutable fields below are filled by the request chain. Each
 * step reads what an earlier step wrote, so the chain's order is what keeps them consistent.
 */
public class ScanPayActivity extends AppCompatActivity {
    EditText et_amount;
    Spinner acc_no;
    TextView tv_title, tv_balance, tv_upi_id, tv_popup_title;
    ImageView iv_back, iv_scan;
    Button btn_pay, btn_done;

    SurfaceView surfaceView;
    /**
     * Request code for the runtime camera permission; onRequestPermissionsResult matches it to
     * start the camera once access is granted.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    /**
     * Both objects are created anew on each call to popupQRScan and replace the previous pair, so
     * these fields always refer to the latest scan dialog.
     */
    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;

    /**
     * Request code that onRequestPermissionsResult matches to run generatePDF when the first
     * requested permission is granted.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    private static final String TAG = "ScanPayActivity";

    UserData userData;
    /**
     * Holds the payout bearer token. serviceForGenerateToken writes it, and serviceForVerifyToken,
     * the add-beneficiary request, the balance check and the payout request read it.
     */
    PayoutTokenGenerateClass tokenGenerateClass;

    /**
     * Parallel lists: index i of each list describes the same account, because all three are
     * cleared together and filled in the same loop iteration. The spinner position indexes them
     * directly.
     */
    ArrayList<String> accountNoList = new ArrayList<>();
    ArrayList<String> accountNameList = new ArrayList<>();
    ArrayList<String> accountBalanceList = new ArrayList<>();

    /**
     * Payee id. serviceForImpsCashfreeAddBeneficiary generates it, and the member server's BenID
     * may replace it afterwards. The payout body and the PDF receipt then use it.
     */
    String beneId = "";
    /**
     * Set on each serviceForFundTransfer call, including the deposit reversal. The payout body and
     * the PDF use whichever value was written last.
     */
    String transferId = "";
    /**
     * Filled from a successful payout response, and empty until then. Only the PDF receipt reads
     * these two fields.
     */
    String referenceId = "";
    String utrNo = "";

    /**
     * Charge for the current payment, set by serviceForServiceCharge. It is added to the amount in
     * both the balance check and the ledger entry.
     */
    double bankCharges = 0;

    /**
     * Raw content of the last scanned code: an email address or the code's display value, before
     * the UPI id is extracted from it.
     */
    String intentData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay);
        // initView must run first: the service calls read userData and tokenGenerateClass, and
        // setListener attaches to the views that initView binds.
        initView();
        setListener();

        // The account load and the token fetch are started one after the other without waiting, so
        // their responses may arrive in either order.
        serviceForAccountNoList();
        serviceForGenerateSignature();
    }

    /**
     * Asks the member server for a request signature, sending the payout client id and key id.
     * Only a "success" value of "1" passes the signature on to serviceForGenerateToken; any other
     * value shows the server's message and stops.
     */
    private void serviceForGenerateSignature() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("clientId", CASHFREE_PAYOUT_IMPS_CLIENT_ID);
            requestParams.put("keyId", CASHFREE_IMPS_KEY_ID);

            // A JSONException, for example from a missing "success" key, is only printed, so no
            // token is fetched and no popup is shown.
            new VolleyRequest(this, GET_SIGNATURE, requestParams, false, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                        serviceForGenerateToken(jsonObject.getString("signature"));
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", jsonObject.getString("message"), "", new PopupCallBackButton() {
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
            });
        } else {
            // With no connection the screen cannot get a token, so confirming the popup closes the
            // activity.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Exchanges the signature for a payout token, sending it with the client id and secret under
     * the X-Cf-Signature, X-Client-Id and X-Client-Secret keys with an empty parameter map.
     */
    private void serviceForGenerateToken(String signature) {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> requestHeader = new HashMap<>();
            requestHeader.put("X-Cf-Signature", signature);
            requestHeader.put("X-Client-Id", CASHFREE_PAYOUT_IMPS_CLIENT_ID);
            requestHeader.put("X-Client-Secret", CASHFREE_PAYOUT_IMPS_CLIENT_SECRET);

            HashMap<String, String> requestParams = new HashMap<>();

            new VolleyRequest(this, AUTHENTICATE_PAYOUT, requestHeader, requestParams, false, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // subCode is compared as a string, so a numeric 200 and the text "200" both
                    // match.
                    if (jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Log.d(TAG, "serviceForGenerateToken: token received");
                        // Storing the token is the last step of startup; nothing else is triggered
                        // here, and the Pay flow reads the token later.
                        tokenGenerateClass.setToken(object.getString("token"));
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", jsonObject.getString("message"), "", new PopupCallBackButton() {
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
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Loads the member's savings accounts, keyed by the user code, and fills the account spinner.
     * An Error_Code other than 0 shows "No Account Found" and leaves the lists as they were.
     */
    private void serviceForAccountNoList() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("MemberCode", userData.getGlobalUserCode());

            new VolleyRequest(this, LOAD_DASHBOARD_SB_DETAILS, requestParams, true, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Error_Code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("MemberDashboardSBAccount");

                        // All three lists are cleared before refilling so that a repeated load
                        // cannot append duplicates or shift the indices out of line.
                        accountNoList.clear();
                        accountNameList.clear();
                        accountBalanceList.clear();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            accountNoList.add(object.getString("AccountNo"));
                            accountNameList.add(object.getString("MemberName"));
                            accountBalanceList.add(object.getString("SBBal"));
                        }

                        // The adapter is rebuilt over accountNoList only after every row has been
                        // added, so the spinner never shows a partly filled list.
                        initSbAccountListAdapter();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "", new PopupCallBackButton() {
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    // Here the offline case leaves the screen through onBackPressed, which also
                    // plays the exit animation, rather than through finish().
                    onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Records the payee on the member server with the scanned UPI id and the user's details. Only
     * when both the outer Error_Code and the first row's ErrorCode are 0 does the chain go on to
     * the charge lookup; otherwise it stops with "Error in transaction".
     */
    private void serviceForCashlessBeneInsert() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("BenID", beneId);
            requestParams.put("Name", userData.getGlobalUserName());
            requestParams.put("email", userData.getGlobalEmail());
            requestParams.put("phone", userData.getGlobalMobileNo());
            requestParams.put("Address", userData.getGlobalAddress());
            // The UPI id is read from the text view, which popupQRScan fills, not from intentData.
            requestParams.put("UPIID", tv_upi_id.getText().toString());

            new VolleyRequest(this, MEMBER_CASHLESS_BENEFICIARY_INSERT, requestParams, true, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Error_Code") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ScanPayBeneficiaryInsert");
                        // Only the first row of ScanPayBeneficiaryInsert is read; an empty array
                        // throws a JSONException, which is printed and ends the chain.
                        JSONObject object = jsonArray.getJSONObject(0);
                        if (object.getInt("ErrorCode") == 0) {
                            // The server's BenID replaces the generated id, so the payout request
                            // uses the id returned here.
                            beneId = object.getString("BenID");
                            serviceForServiceCharge();
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error in transaction", "", "", new PopupCallBackButton() {
                                @Override
                                public void onFirstButtonClick() {

                                }

                                @Override
                                public void onSecondButtonClick() {

                                }
                            });
                        }
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error in transaction", "", "", new PopupCallBackButton() {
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * First step after Pay: checks the stored token with the payout service. A subCode of "200"
     * moves on to adding the beneficiary, while any other subCode or a request error shows a popup
     * whose OK leaves the screen.
     */
    private void serviceForVerifyToken() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> requestHeader = new HashMap<>();
            // The header value is "Bearer " followed by the stored token, in the same form used by
            // the add-beneficiary, balance and payout requests.
            String token = "Bearer " + tokenGenerateClass.getToken();
            requestHeader.put("Authorization", token);

            HashMap<String, String> requestParams = new HashMap<>();

            new VolleyRequest(this, VERIFY_PAYOUT_TOKEN, requestHeader, requestParams, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("subCode").equalsIgnoreCase("200")) {
                        // Verification has to pass before the beneficiary is added, because the
                        // following requests send the same token.
                        serviceForImpsCashfreeAddBeneficiary();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Session Expire...", "", "", new PopupCallBackButton() {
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
            }, error -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Registers the scanned UPI id as a payout beneficiary with a fresh id, using a Volley
     * JsonObjectRequest directly so that the JSON body and bearer header can be set. A subCode of
     * "200" continues to serviceForCashlessBeneInsert; anything else shows the service's message.
     * There is no connectivity check here.
     */
    private void serviceForImpsCashfreeAddBeneficiary() {
        // Both the success and the error listener dismiss this loader, so it closes however the
        // request ends.
        CustomProgressDialog dialog = new CustomProgressDialog(this);
        dialog.showLoader();

        // The id is "ben_", then the current epoch milliseconds, then four characters from
        // Utility.getRandomString, so two presses even within the same millisecond are unlikely to
        // produce the same id.
        beneId = "ben_" + System.currentTimeMillis() + Utility.getRandomString(4);

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("beneId", beneId);
            jsonObject.put("name", userData.getGlobalUserName());
            jsonObject.put("email", userData.getGlobalEmail());
            jsonObject.put("phone", userData.getGlobalMobileNo());
            // Bank account, IFSC, city, state and pincode are sent as empty strings; the payee is
            // identified by the vpa field instead.
            jsonObject.put("bankAccount", "");
            jsonObject.put("ifsc", "");
            jsonObject.put("address1", userData.getGlobalAddress());
            jsonObject.put("city", "");
            jsonObject.put("state", "");
            jsonObject.put("pincode", "");
            jsonObject.put("vpa", tv_upi_id.getText().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, ADD_BENEFICIARY, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismissDialog();
                        try {
                            if (response.getString("subCode").equalsIgnoreCase("200")) {
                                serviceForCashlessBeneInsert();
                            } else {
                                PopupClass.showPopUpWithTitleMessageOneButton(ScanPayActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", response.getString("message"), "", new PopupCallBackButton() {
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
                    PopupClass.showPopUpWithTitleMessageOneButton(ScanPayActivity.this, R.drawable.icon_error, "OK", "", "Error!!!", error.getMessage(), "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {

                        }

                        @Override
                        public void onSecondButtonClick() {

                        }
                    });
                }) {

            // The headers are built when Volley sends the request, so they carry the token value
            // current at that moment.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                String token = "Bearer " + tokenGenerateClass.getToken();
                headers.put("Authorization", token);
                return headers;
            }
        };
        // Timeout of 60000 ms, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyRequest.getRequestQueue(ScanPayActivity.this)
                .add(jsonObjectRequest);
    }

    /**
     * Looks up the charge for a UPI transfer of the entered amount under the "IMPS" head. The
     * first Charges row sets bankCharges and starts the balance check; a non-"0" code or a parse
     * failure shows "Bank charges not found" and stops.
     */
    private void serviceForServiceCharge() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("Head", "IMPS");
            requestParams.put("PayMode", "UPI Fund Trf");
            // The amount is sent exactly as typed; checkInput has already rejected empty,
            // non-amount and below-1 values.
            requestParams.put("Amount", et_amount.getText().toString());

            new VolleyRequest(this, GET_BANKING_CHARGES, requestParams, true, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns "" for a missing Error_Code, so a response without it
                    // takes the "not found" branch instead of throwing.
                    if (jsonObject.optString("Error_Code").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Charges");
                        JSONObject object = jsonArray.getJSONObject(0);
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "Error...", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Reads the payout account's available balance with the bearer token and no parameters, and
     * continues to the ledger debit only if the balance covers the amount plus charges.
     */
    private void getCashfreeBalance() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> requestHeader = new HashMap<>();
            String token = "Bearer " + tokenGenerateClass.getToken();
            requestHeader.put("Authorization", token);

            new VolleyRequest(this, GET_CASHFREE_BALANCE, requestHeader, null, true, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("subCode").equalsIgnoreCase("200")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // Example: amount 500 and bankCharges 5 need availableBalance of at least
                        // 505, so "504.00" shows "Insufficient balance...". A non-numeric balance
                        // throws NumberFormatException, which the catch of Exception only prints.
                        if (Double.parseDouble(object.getString("availableBalance")) >= Double.parseDouble(et_amount.getText().toString()) + bankCharges) {
                            // The debit is entered in the ledger before the payout is attempted;
                            // the payout step reverses it if the payout fails.
                            serviceForFundTransfer("withdrawal");
                        } else {
                            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", "Insufficient balance...", "", new PopupCallBackButton() {
                                @Override
                                public void onFirstButtonClick() {

                                }

                                @Override
                                public void onSecondButtonClick() {

                                }
                            });
                        }
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Something went wrong...", "", "", new PopupCallBackButton() {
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
            }, error -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "Error in Fund Transfer...", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Posts a ledger entry for the selected account. transferType "withdrawal" debits before a
     * payout, and "deposit" credits the amount back after a failed one. A successful withdrawal
     * entry starts the payout; a deposit entry ends there.
     */
    private void serviceForFundTransfer(String transferType) {
        if (Utility.checkConnectivity(this)) {
            // Ten characters from Utility.getRandomString, sent as Remarks here and as transferId
            // in the payout body, which ties the two records together.
            transferId = Utility.getRandomString(10);

            HashMap<String, String> requestParams = new HashMap<>();
            // getSelectedItem returns the account number string that initSbAccountListAdapter
            // loaded into the spinner.
            requestParams.put("AccountNo", acc_no.getSelectedItem().toString());
            requestParams.put("AccountHolder", userData.getGlobalUserName());
            // The ledger amount includes the charge: typed "500" with bankCharges 5.0 gives
            // String.valueOf(505.0), that is "505.0". A deposit reversal sends the same total.
            requestParams.put("Amount", String.valueOf(Double.parseDouble(et_amount.getText().toString()) + bankCharges));
            requestParams.put("Type", transferType);
            requestParams.put("Remarks", transferId);
            requestParams.put("UserName", userData.getGlobalUserCode());
            // BenName carries the scanned UPI id, not a person's name.
            requestParams.put("BenName", tv_upi_id.getText().toString());

            new VolleyRequest(this, INSERT_NEFT_OR_IMPS, requestParams, true, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("Error_Code").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("InsertMsg");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object.optString("ErrorCode").equalsIgnoreCase("0")) {
                                // Only a withdrawal moves on to the payout, so a deposit reversal
                                // can never start another payout.
                                if (transferType.equals("withdrawal")) {
                                    serviceForCashfreeFundTransfer();
                                }
                            } else {
                                // A row with a non-"0" ErrorCode shows its Msg text; a withdrawal
                                // that the ledger rejects therefore never reaches the payout.
                                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Sorry!!!", object.getString("Msg"), "", new PopupCallBackButton() {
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
            }, error -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", error, "", "Error in Fund Transfer...", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Sends the actual UPI payout for the beneficiary and transfer id set by the earlier steps. On
     * subCode "200" it keeps the reference and UTR for the receipt and shows success; on any other
     * subCode or a request error it posts the deposit reversal and shows the error.
     */
    private void serviceForCashfreeFundTransfer() {
        if (Utility.checkConnectivity(this)) {
            CustomProgressDialog dialog = new CustomProgressDialog(this);
            dialog.showLoader();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("beneId", beneId);
                // The payout amount is the typed value without bankCharges, whereas the ledger
                // debit included the charge.
                jsonObject.put("amount", et_amount.getText().toString());
                jsonObject.put("transferId", transferId);
                jsonObject.put("transferMode", "upi");
                jsonObject.put("remarks", "IMPS Transfer");

            } catch (Exception e) {
                e.printStackTrace();
            }

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.POST, CASHFREE_FUND_TRANSFER, jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            dialog.dismissDialog();
                            try {
                                if (response.getString("subCode").equalsIgnoreCase("200")) {
                                    JSONObject object = response.getJSONObject("data");
                                    // optString leaves referenceId and utrNo empty when the
                                    // service omits them, so the receipt shows blank fields
                                    // instead of throwing.
                                    referenceId = object.optString("referenceId");
                                    utrNo = object.optString("utr");
                                    // Confirming the success popup leaves the screen.
                                    PopupClass.showSuccessPopUpWithTitle(ScanPayActivity.this, R.drawable.success, "Done", "", "", "Payment of ₹ " + et_amount.getText().toString() + " successful", new PopupCallBackButton() {
                                        @Override
                                        public void onFirstButtonClick() {
                                            onBackPressed();
                                        }

                                        @Override
                                        public void onSecondButtonClick() {

                                        }
                                    });
                                } else {
                                    // Nothing was paid out: credit the debited amount back
                                    serviceForFundTransfer("deposit");
                                    PopupClass.showPopUpWithTitleMessageOneButton(ScanPayActivity.this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", response.getString("message"), "", new PopupCallBackButton() {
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
                        // A network or timeout error is handled like a rejected payout: the loader
                        // is closed and the full amount is credited back.
                        dialog.dismissDialog();
                        serviceForFundTransfer("deposit");
                        PopupClass.showPopUpWithTitleMessageOneButton(this, "OK", "Error!!!", error.getMessage(), "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    }) {

                // Sends the bearer token built from the stored token when the request is
                // dispatched, in the same way as the add-beneficiary request.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    String token = "Bearer " + tokenGenerateClass.getToken();
                    headers.put("Authorization", token);
                    return headers;
                }
            };
            // No retries for the transfer itself
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0.0f));
            VolleyRequest.getRequestQueue(ScanPayActivity.this)
                    .add(jsonObjectRequest);
        }
    }

    /**
     * Builds a receipt from the current payment fields, exports it as an A4 PDF and offers it
     * through a notification and a popup. It reads referenceId and utrNo, so it is meaningful only
     * after a successful payout.
     */
    public void generatePDF() {
        // The throwaway LinearLayout supplies layout parameters for inflation, and attachToRoot
        // false keeps the view detached so it is only rendered into the PDF.
        View tableView = getLayoutInflater().inflate(R.layout.print_imps_transfer, new LinearLayout(this), false);
        TextView tv_date_p = tableView.findViewById(R.id.tv_date_p);
        TextView tv_bene_id_p = tableView.findViewById(R.id.tv_bene_id_p);
        TextView tv_transfer_id_p = tableView.findViewById(R.id.tv_transfer_id_p);
        TextView tv_reference_id_p = tableView.findViewById(R.id.tv_reference_id_p);
        TextView tv_utr_no_p = tableView.findViewById(R.id.tv_utr_no_p);
        TextView tv_amount_p = tableView.findViewById(R.id.tv_amount_p);

        tv_date_p.setText(Utility.setCurrentDate("dd/MM/yyyy"));
        tv_bene_id_p.setText(beneId);
        tv_transfer_id_p.setText(transferId);
        tv_reference_id_p.setText(referenceId);
        tv_utr_no_p.setText(utrNo);
        tv_amount_p.setText(et_amount.getText().toString());

        // Example: beneId "ben_X" on a day formatted as yyyyMMdd "20240101" gives
        // "imps_transfer_ben_X20240101"; a second receipt for the same payee on the same day gets
        // the same name.
        String file_name = "imps_transfer_" + tv_bene_id_p.getText().toString() + Utility.setCurrentDate("yyyyMMdd");

        // The view is laid out at 1200 by 1500 and written on an A4 page, titled with the
        // company_name string resource.
        File file = PDFExportClass.exportToPdfNormalView(tableView, null, 1200, 1500, getString(R.string.company_name), file_name, PageSize.A4);

        // The intent, the notification and the popup touch UI objects, so they are posted to the
        // main thread.
        runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider needs this authority to match a provider declared in the manifest;
            // otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this, "com.draveza.provider", file);
            intent.setDataAndType(uri, "application/pdf");
            // FLAG_GRANT_READ_URI_PERMISSION lets the PDF viewer open the content URI, and
            // NO_HISTORY keeps the viewer out of the back stack once it is left.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            NotificationHelper notification = new NotificationHelper(getApplicationContext());
            // The notification carries the view intent, so tapping it opens the saved receipt.
            notification.createNotification("IMPS Payment Receipt", "File Download successfully", intent);

            PopupClass.showPopUpWithTitleMessageOneButton(ScanPayActivity.this, R.drawable.success, "OK", "", "File generated Successfully!!!", "File saved to: " + file.getPath(), "", new PopupCallBackButton() {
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
     * Rebuilt after each account load over accountNoList, so spinner positions match the indices
     * of the parallel lists.
     */
    private void initSbAccountListAdapter() {
        acc_no.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, accountNoList));
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());

        acc_no.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes accountBalanceList directly; this relies on the lists
                // staying aligned with the spinner's adapter.
                tv_balance.setText(accountBalanceList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        iv_scan.setOnClickListener(v -> popupQRScan());

        // Validation runs before any network call, and the chain then starts at token
        // verification.
        btn_pay.setOnClickListener(v -> {
            if (checkInput()) {
                serviceForVerifyToken();
            }
        });
    }

    /**
     * Opens a camera preview dialog and scans QR codes into tv_upi_id. A fresh detector and camera
     * source are built on each call, the camera starts once the preview surface exists, and the
     * first code containing "pa=" fills the UPI id and closes the dialog.
     */
    private void popupQRScan() {
        Dialog dialog_qr = new Dialog(this);
        dialog_qr.setContentView(R.layout.dialog_qr_scan);
        // The transparent window background lets the dialog layout's own shape show, and the
        // attributes center it at full width with the activity dimmed behind.
        dialog_qr.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        surfaceView = dialog_qr.findViewById(R.id.surfaceView);
        Window window_qr = dialog_qr.getWindow();
        WindowManager.LayoutParams wlp_qr = window_qr.getAttributes();
        wlp_qr.gravity = Gravity.CENTER;
        wlp_qr.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp_qr.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window_qr.setAttributes(wlp_qr);

        dialog_qr.show();

        // ALL_FORMATS lets the detector report any barcode type; the handler below decides what it
        // accepts.
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // 1920x1080 is a requested preview size; CameraSource picks the closest size the camera
        // supports.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The camera can only start once the surface exists, which is why it starts in
                // this callback and not right after building.
                try {
                    if (ActivityCompat.checkSelfPermission(ScanPayActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        // Without permission the camera is not started here;
                        // onRequestPermissionsResult starts it on surfaceView if the user grants
                        // access.
                        ActivityCompat.requestPermissions(ScanPayActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Closing the dialog destroys the surface, so the camera is stopped and released
                // here.
                cameraSource.stop();
                // The next scan builds its own camera source and detector
                cameraSource.release();
                dialog_qr.dismiss();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Called when the detector releases its processor.
                Toast.makeText(getApplicationContext(), "To prevent memory leaks barcode scanner has been stopped", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void receiveDetections(@NonNull Detector.Detections<Barcode> detections) {
                // Detections arrive on the detector's worker thread, so the results are captured
                // and handled on the UI thread through post.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    tv_upi_id.post(new Runnable() {
                        @Override
                        public void run() {
                            // A code that decodes as an email fills tv_upi_id with its address,
                            // and the dialog stays open.
                            if (barcodes.valueAt(0).email != null) {
                                tv_upi_id.removeCallbacks(null);
                                intentData = barcodes.valueAt(0).email.address;
                                tv_upi_id.setText(intentData);
                            } else {
                                intentData = barcodes.valueAt(0).displayValue;
                                // UPI id is the value of the "pa" parameter; a code without it is not a UPI code
                                if (!intentData.contains("pa=")) return;
                                int start = intentData.indexOf("pa=") + 3;
                                int end = intentData.indexOf("&", start);
                                tv_upi_id.setText(intentData.substring(start, end == -1 ? intentData.length() : end));
                                // Dismissing the dialog destroys the surface, which stops and
                                // releases the camera in surfaceDestroyed.
                                dialog_qr.dismiss();
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a centered full-width success dialog with the entered amount; its Done button leaves
     * the screen.
     */
    private void popupQRScanSuccess() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_qr_success_screen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tv_popup_title = dialog.findViewById(R.id.tv_popup_title);
        btn_done = dialog.findViewById(R.id.btn_2);

        Window window_qr = dialog.getWindow();
        WindowManager.LayoutParams wlp_qr = window_qr.getAttributes();
        wlp_qr.gravity = Gravity.CENTER;
        wlp_qr.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp_qr.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window_qr.setAttributes(wlp_qr);

        // The amount is shown as typed in the field.
        tv_popup_title.setText("Payment of ₹" + et_amount.getText().toString() + " successful");

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dialog.show();
    }

    /**
     * Checks the inputs in order and stops at the first failure. A UPI id must be present, the
     * amount must pass Utility.isAmount and be at least 1, and it must not exceed the displayed
     * balance of the selected account. parseDouble is reached only after isAmount has accepted the
     * text.
     */
    private boolean checkInput() {
        // An empty UPI id means no code has been scanned yet.
        if (TextUtils.isEmpty(tv_upi_id.getText().toString())) {
            Toast.makeText(this, "Scan UPI Code", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(et_amount.getText().toString()) || !Utility.isAmount(et_amount.getText().toString()) || Double.parseDouble(et_amount.getText().toString()) < 1) {
            et_amount.setError("Enter Amount");
            et_amount.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(tv_balance.getText().toString()) || Double.parseDouble(et_amount.getText().toString()) > Double.parseDouble(tv_balance.getText().toString())) {
            et_amount.setError("Insufficient balance");
            et_amount.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Binds the views and takes the user and token holders from their getInstance methods; this
     * must run before anything reads these fields.
     */
    private void initView() {
        et_amount = findViewById(R.id.et_amount);
        acc_no = findViewById(R.id.acc_no);
        tv_title = findViewById(R.id.tv_title);
        tv_balance = findViewById(R.id.tv_balance);
        tv_upi_id = findViewById(R.id.tv_upi_id);
        iv_back = findViewById(R.id.iv_back);
        iv_scan = findViewById(R.id.iv_scan);
        btn_pay = findViewById(R.id.btn_pay);

        userData = UserData.getInstance();

        // The screen title comes from the launching intent's INTENT_SUB_MENU_NAME extra.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_SUB_MENU_NAME));

        tokenGenerateClass = PayoutTokenGenerateClass.getInstance();
    }

    /**
     * Only passes the result to the superclass; this screen handles no activity results itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles both request codes used by this activity: the PDF one and the camera one.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // grantResults is indexed without a length check in this branch, unlike the camera
            // branch below.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generatePDF();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource.start(surfaceView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every exit path on this screen (the back icon, popups, offline handling) goes through this
     * method, so they all share the finishAnim transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
