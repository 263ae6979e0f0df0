/*
 * Signs a member in: the two text fields are checked for blanks, then their values are posted to
 * the login service, and a successful reply opens MainActivity. The click listener set in onCreate
 * is the only path into the request, and the request only goes out after checkInput passes. On
 * success, the fields of the reply are copied into the object returned by UserData.getInstance(),
 * which MainActivity reads back through the same call for the user code and name. Failure is shown
 * in different ways: a popup when the server reports no success, and a message when parsing or the
 * request fails.
 */
package com.draveza.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.model.UserData;
import com.draveza.services.ServiceConnector;
import com.draveza.utility.ActivityUtil;
import com.draveza.utility.ShowMessage;
import com.draveza.utility.Utility;
import com.draveza.utility.VolleyRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogActivity extends AppCompatActivity {
    TextInputEditText edit_code, edit_password;
    LinearLayout li_login;
    /**
     * Filled in initView before any click can happen, so the response handler can write into it
     * without a null check.
     */
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        initView();
        setListener();
    }

    private void setListener() {
        // A click only sends the request once both fields are non-blank; otherwise checkInput has
        // already marked the offending field.
        li_login.setOnClickListener(v -> {
            if (checkInput()) {
                serviceForLogin();
            }
        });
    }

    /**
     * The request is only built when Utility.checkConnectivity reports a connection; otherwise a
     * popup is shown and nothing is sent.
     */
    private void serviceForLogin() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String,String> params=new HashMap<>();
            // The member type comes from a string resource rather than from user input, so every
            // login from this build sends the same value.
            params.put("MemberType",getResources().getString(R.string.user_type));
            params.put("MemberCode",edit_code.getText().toString());
            params.put("Password",edit_password.getText().toString());

            new VolleyRequest(this, ServiceConnector.LOGIN, params, true, response -> {
                try {

                    // Only the first element of UserDetails is read. A missing or empty array
                    // throws JSONException, which is caught below and shown as a message.
                    JSONObject jsonObject=new JSONObject(response).getJSONArray("UserDetails").getJSONObject(0);

                    // getInt throws JSONException when IsSuccess is absent, which lands in the
                    // catch below rather than in the not-registered popup.
                    if (jsonObject.getInt("IsSuccess")==1){

                        // optString yields an empty string for a missing key, so absent profile
                        // fields are stored as "" instead of failing the login.
                        userData.setGlobalBCode(jsonObject.optString("GlobalBCode"));
                        userData.setGlobalBranchName(jsonObject.optString("GlobalBranchName"));
                        userData.setGlobalUserCode(jsonObject.optString("GlobalUserCode"));
                        userData.setGlobalUserName(jsonObject.optString("GlobalUserName"));

                        userData.setUserType(jsonObject.optString("UserType"));
                        // The password stored is the typed text, not a value taken from the reply.
                        userData.setUserPassword(edit_password.getText().toString());
                        userData.setCashLimit(jsonObject.optString("CashLimit"));
                        userData.setChequeLimit(jsonObject.optString("ChequeLimit"));

                        userData.setGlobalMemberCode(jsonObject.optString("GlobalMemberCode"));
                        userData.setGlobalUserPic(jsonObject.optString("GlobalUserPic"));
                        userData.setBankingStatus(jsonObject.optString("BankingStatus"));

                        userData.setGlobalMobileNo(jsonObject.optString("Mobile"));
                        userData.setGlobalEmail(jsonObject.optString("Email"));
                        userData.setGlobalAddress(jsonObject.optString("Address"));

                        // Reached only after every field above is stored, so MainActivity finds
                        // the profile already filled in.
                        ActivityUtil.openActivityWithAnim(this,MainActivity.class,true,true);
                    }else {
                        // Both callbacks are empty, so the user stays on this screen with the
                        // typed values kept for a retry.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji,"OK", "", "User not Registered...", "", "",
                                new PopupCallBackButton() {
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
                    // The text shown here is fixed; the exception detail only goes to the stack
                    // trace.
                    new ShowMessage(this, "Login failed, please try again");
                }
            }, error -> {
                // The error object is handed to ShowMessage as it is, without being turned into
                // text here.
                new ShowMessage(this, error);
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
     * The user id is checked first and the method returns at the first blank field, so at most one
     * field shows an error at a time. Text made only of spaces is not empty by TextUtils.isEmpty
     * and passes.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(edit_code.getText().toString())) {
            edit_code.setError("Enter User Id");
            edit_code.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(edit_password.getText().toString())) {
            edit_password.setError("Enter Password");
            edit_password.requestFocus();
            return false;
        }
        return true;
    }

    private void initView() {
        userData=UserData.getInstance();
        edit_code = findViewById(R.id.edit_code);
        edit_password = findViewById(R.id.edit_password);
        li_login = findViewById(R.id.li_login);
    }
}
