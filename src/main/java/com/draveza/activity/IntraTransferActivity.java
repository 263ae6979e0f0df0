/*
 * Lets a member move money from one of their own savings accounts to another savings account, then
 * texts both parties. On creation it fetches the member's savings accounts into four parallel
 * lists that back the source spinner. Selecting an entry shows that account's holder name and
 * balance. The user types a destination account and presses View to look it up, which stores the
 * creditor's name, mobile and balance. Confirm then validates the inputs and posts the transfer;
 * on server success, debit and credit SMS requests are sent and a popup returns the user to the
 * previous screen.
 */
package com.draveza.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import androidx.appcompat.app.AppCompatActivity;

import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.model.UserData;
import com.draveza.services.Constants;
import com.draveza.services.ServiceConnector;
import com.draveza.utility.ActivityUtil;
import com.draveza.utility.ShowMessage;
import com.draveza.utility.Utility;
import com.draveza.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntraTransferActivity extends AppCompatActivity {
    ImageView iv_back;
    TextView tv_title, tv_debit_name, tv_balance, tv_credit_name;
    EditText et_savings_ac_no, et_amount;
    Spinner spin_savings_acNo;
    LinearLayout ll_account_details;
    Button btn_view, btn_confirm;
    /**
     * Parallel lists filled in the same loop from the dashboard response, so index i in each
     * describes the same account, and the spinner position indexes all of them.
     */
    List<String> savingsAccNoList = new ArrayList<>();
    List<String> savingsNameList = new ArrayList<>();
    List<String> savingsBalanceList = new ArrayList<>();
    List<String> savingsUpiList = new ArrayList<>();
    UserData userData;
    /**
     * Set only by a successful View lookup and read when composing the credit SMS; checkInput's
     * demand for a non-empty creditor name means they belong to the lookup whose name is shown.
     */
    String creditorMobile, creditorBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intra_transfer);
        // initView must run first: it binds the views and loads userData, and both setListener and
        // getSavingsDetails dereference them.
        initView();
        setListener();
        getSavingsDetails();
    }

    /**
     * Loads the member's savings accounts by MemberCode and binds their numbers to the source
     * spinner. Without connectivity, the popup's OK finishes the activity rather than leaving a
     * screen with no source account.
     */
    private void getSavingsDetails() {
        if (Utility.checkConnectivity(IntraTransferActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("MemberCode", userData.getGlobalUserCode());
            new VolleyRequest(IntraTransferActivity.this,ServiceConnector.LOAD_DASHBOARD_SB_DETAILS,params,true,response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    // A non-zero Error_Code leaves all four lists empty, which later makes
                    // checkInput stop with the No Savings Account toast.
                    if (object.getInt("Error_Code")==0){

                        JSONArray array=object.getJSONArray("MemberDashboardSBAccount");
                        for (int i=0;i<array.length();i++){
                            JSONObject jsonObject=array.getJSONObject(i);

                            savingsAccNoList.add(jsonObject.getString("AccountNo"));
                            savingsNameList.add(jsonObject.getString("MemberName"));
                            savingsBalanceList.add(jsonObject.getString("SBBal"));
                            savingsUpiList.add(jsonObject.getString("UPI"));
                        }

                        // The adapter is built only after the loop, so spinner positions line up
                        // with indexes in all four lists.
                        spin_savings_acNo.setAdapter(new ArrayAdapter(this,R.layout.spinner_item,savingsAccNoList));
                    }else {
                       PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_cry_emoji,"OK","","No Account Found","","", new PopupCallBackButton() {
                           @Override
                           public void onFirstButtonClick() {

                           }

                           @Override
                           public void onSecondButtonClick() {

                           }
                       });
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the adapter is never set, so the
                    // spinner stays empty and checkInput or getSelectedItem sees no account.
                    e.printStackTrace();
                }
            },error -> new ShowMessage(IntraTransferActivity.this,error));
        }else{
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
     * Looks up the typed destination account. On Error_Code 0 it reveals the details panel, shows
     * the holder name from the first AccountDetails entry, and keeps that entry's mobile and
     * balance for the credit SMS.
     */
    private void serviceForCreditorDetails() {
        if (Utility.checkConnectivity(IntraTransferActivity.this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("AccountNo", et_savings_ac_no.getText().toString());
            new VolleyRequest(IntraTransferActivity.this,ServiceConnector.GET_INTRA_TRF_CREDITOR_DETAILS,params,true,response -> {
                try {
                    JSONObject object=new JSONObject(response);
                    if (object.getInt("Error_Code")==0){

                        JSONArray array=object.getJSONArray("AccountDetails");
                        JSONObject jsonObject=array.getJSONObject(0);

                        ll_account_details.setVisibility(View.VISIBLE);
                        tv_credit_name.setText(jsonObject.getString("MemberName"));
                        creditorMobile=jsonObject.getString("Mobile");
                        creditorBalance=jsonObject.getString("SBBal");

                    }else {
                        // Hiding the panel does not clear tv_credit_name; the account field's text
                        // watcher is what empties it whenever the typed number changes.
                        ll_account_details.setVisibility(View.GONE);
                        PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_cry_emoji,"OK","","No Account Found","","", new PopupCallBackButton() {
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
            },error -> new ShowMessage(IntraTransferActivity.this,error));
        }else{
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Validates in a fixed order and stops at the first failure, marking the offending field. The
     * later checks can parse the amount as a double because the isAmount check runs before them.
     */
    private boolean checkInput() {

        if (savingsAccNoList.size() == 0) {
            Toast.makeText(this, "No Savings Account...", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(et_savings_ac_no.getText().toString())) {
            et_savings_ac_no.setError("Enter Account No.");
            et_savings_ac_no.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(tv_credit_name.getText().toString())) {
            et_savings_ac_no.setError("Enter Proper Account No.");
            et_savings_ac_no.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(et_amount.getText().toString()) || !Utility.isAmount(et_amount.getText().toString())) {
            et_amount.setError("Enter Amount");
            et_amount.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(tv_balance.getText().toString()) || Double.parseDouble(et_amount.getText().toString()) > Double.parseDouble(tv_balance.getText().toString())) {
            et_amount.setError("Enter Valid Amount");
            et_amount.requestFocus();
            return false;
        } else if ((Double.parseDouble(tv_balance.getText().toString())) - (Double.parseDouble(et_amount.getText().toString())) < 100) {
            // The debited account must keep a balance of at least 100
            et_amount.setError("Enter Valid Amount");
            // For example, balance 500 with amount 450 leaves 50 and is rejected, while amount 400
            // leaves exactly 100 and passes.
            et_amount.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Posts the transfer with the selected spinner account as source and the typed account as
     * destination. The result is read from the first InsertMsg entry, whose key is ErrorCode
     * rather than the Error_Code used by the lookups.
     */
    private void insertFundTransfer() {
        if (Utility.checkConnectivity(IntraTransferActivity.this)) {

            HashMap<String, String> params = new HashMap<>();
            // getSelectedItem has a value here because checkInput already required a non-empty
            // account list, which only exists once the adapter was set.
            params.put("FromSBAc", spin_savings_acNo.getSelectedItem().toString());
            params.put("ToSBAc", et_savings_ac_no.getText().toString());
            params.put("TAmount", et_amount.getText().toString());
            params.put("UserId", userData.getGlobalUserCode());

            new VolleyRequest(IntraTransferActivity.this,ServiceConnector.INSERT_FUND_TRANSFER,params,true,response -> {
                try {
                    JSONObject jsonObject=new JSONObject(response);

                    JSONArray array=jsonObject.getJSONArray("InsertMsg");
                    JSONObject object=array.getJSONObject(0);

                    if (object.getInt("ErrorCode")==0){
                        // Both SMS requests start before the popup and are not awaited; they read
                        // tv_balance, et_amount and creditorBalance as they stand at this moment.
                        serviceForSendDebitMessage();
                        serviceForSendCreditMessage();

                        PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.success,"OK","","Success!!!",object.getString("ErrorMsg"),"", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                // Leaves the screen through the same onBackPressed path as the
                                // back icon, so the exit animation runs.
                                onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });

                    }else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_cry_emoji,"OK","","Error!!!",object.getString("ErrorMsg"),"", new PopupCallBackButton() {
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
            },error -> new ShowMessage(IntraTransferActivity.this,error));
        }else{
            // Unlike the initial account load, dismissing this popup keeps the screen open so the
            // user can retry.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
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
     * Texts the logged-in member's mobile about the debit. The quoted balance is computed locally
     * from the displayed pre-transfer balance, not returned by the server.
     */
    private void serviceForSendDebitMessage() {
        if (Utility.checkConnectivity(IntraTransferActivity.this)) {

             // Example: shown balance 500 and amount 400 give "100.0", since String.valueOf on a
             // double keeps the decimal part.
             String availBalance = String.valueOf((Double.parseDouble(tv_balance.getText().toString())
                     - (Double.parseDouble(et_amount.getText().toString()))));

            String message = "Dear Member, Your A/c No " + spin_savings_acNo.getSelectedItem().toString() + " has been debited by Rs. " + et_amount.getText().toString() +
                    " on " + Utility.setCurrentDate("dd/MM/yyyy") + ". Account balance available Rs. " + availBalance + ". SAMPLE CREDIT SOCIETY";

            String url = ServiceConnector.SMS_URL + "user=smsuser&key=YOUR_SMS_KEY&mobile=" + Uri.encode(String.valueOf(userData.getGlobalMobileNo())) + "&message=" + Uri.encode(message) + "&senderid=YOUR_SENDER_ID&accusage=1";
            // Uri.encode already percent-encodes the mobile and message, so this replacement can
            // only change spaces in SMS_URL itself.
            url = url.replaceAll(" ", "%20");
            new VolleyRequest(IntraTransferActivity.this,url,null,true,response -> {
                try {
                    // Success is judged only by the body containing the word success; any other
                    // body shows the failure toast.
                    if (response.contains("success")){
                        Toast.makeText(this, "SMS Send successfully!!!", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this, "Failed to Send SMS!!!", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                // A request error is shown in a popup whose button does nothing beyond dismissing
                // it.
                PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_error,"OK","",error,"","", new PopupCallBackButton() {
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

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Texts the creditor's mobile kept by the last lookup. The quoted balance is creditorBalance
     * plus the amount, e.g. 250 plus 400 gives "650.0".
     */
    private void serviceForSendCreditMessage() {
        if (Utility.checkConnectivity(IntraTransferActivity.this)) {
            String availBalance = String.valueOf((Double.parseDouble(creditorBalance)
                    + (Double.parseDouble(et_amount.getText().toString()))));

            String message = "Dear Member, Your A/c No " + et_savings_ac_no.getText().toString() + " has been credited by Rs. " + et_amount.getText().toString() +
                    " on " + Utility.setCurrentDate("dd/MM/yyyy") + ". Account available balance Rs." + availBalance + ". SAMPLE CREDIT SOCIETY";

            String url = ServiceConnector.SMS_URL + "user=smsuser&key=YOUR_SMS_KEY&mobile=" + Uri.encode(String.valueOf(creditorMobile)) + "&message=" + Uri.encode(message) + "&senderid=YOUR_SENDER_ID&accusage=1";
            url = url.replaceAll(" ", "%20");

            // The response body is ignored; only a request error is reported, both through
            // ShowMessage and a popup.
            new VolleyRequest(IntraTransferActivity.this,url,null,true,response -> {}, error -> {
                new ShowMessage(IntraTransferActivity.this,error);
                PopupClass.showPopUpWithTitleMessageOneButton(this,R.drawable.icon_error,"OK","",error,"","", new PopupCallBackButton() {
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

                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    /**
     * Wires all user interaction; it needs the views from initView and relies on the lists filled
     * by getSavingsDetails.
     */
    private void setListener() {
        iv_back.setOnClickListener(view -> onBackPressed());

        spin_savings_acNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // position indexes the parallel lists, which line up with the adapter built from
                // savingsAccNoList, so name and balance follow the chosen account.
                tv_debit_name.setText(savingsNameList.get(position));
                tv_balance.setText(savingsBalanceList.get(position));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        et_savings_ac_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit invalidates the previous lookup: the panel hides and the name empties,
                // which checkInput treats as an unverified account.
                ll_account_details.setVisibility(View.GONE);
                tv_credit_name.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_view.setOnClickListener(view -> {
            // View queries only when the field has text; the lookup itself sends whatever was
            // typed.
            if (!TextUtils.isEmpty(et_savings_ac_no.getText().toString())) {
                serviceForCreditorDetails();
            } else {
                et_savings_ac_no.setError("Enter Account No.");
                et_savings_ac_no.requestFocus();
            }
        });

        btn_confirm.setOnClickListener(view -> {

            // The transfer is posted only when every checkInput rule passes.
            if (checkInput()) {
                insertFundTransfer();
            }
        });
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_debit_name = findViewById(R.id.tv_debit_name);
        tv_balance = findViewById(R.id.tv_balance);
        tv_credit_name = findViewById(R.id.tv_credit_name);
        et_savings_ac_no = findViewById(R.id.et_savings_ac_no);
        et_amount = findViewById(R.id.et_amount);
        spin_savings_acNo = findViewById(R.id.spin_savings_acNo);
        ll_account_details = findViewById(R.id.ll_account_details);
        btn_view = findViewById(R.id.btn_view);
        btn_confirm = findViewById(R.id.btn_confirm);

        // The screen title comes from the launching intent's menu-name extra.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
        // userData comes from the UserData singleton and supplies the member code, user id and
        // mobile used by the requests.
        userData = UserData.getInstance();
    }

    @Override
    public void onBackPressed() {
        // Runs ActivityUtil.finishAnim after the default back handling; the back icon and the
        // success popup both come through here.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }

}
