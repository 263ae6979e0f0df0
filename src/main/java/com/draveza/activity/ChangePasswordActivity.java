/*
 * Lets the signed-in member change the password. The change button runs checkInput, and only if
 * every field passes does serviceForChangePassword post the member code, member type, old password
 * and new password to the change-password address. The response's Error_Code picks the popup: on
 * success the screen closes after OK; on failure the error popup keeps the form open for another
 * try. Transport errors and missing connectivity also end in popups. initView must run before any
 * click, because it fetches the UserData singleton, which supplies both the member code and the
 * stored password that the current-password field is checked against.
 */
package com.draveza.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the member's password. The current password is checked against the one typed at login
 * (kept in UserData) before anything is sent; on success UserData keeps the new one.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    ImageView iv_back;
    TextView tv_title;
    EditText edit_current_password, edit_new_password, edit_confirm_password;
    Button btn_change;
    /**
     * Set in initView from getInstance, so it is the same object every screen gets, and a password
     * stored here outlives this screen.
     */
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // initView goes first because setListener and checkInput use the views and userData it
        // assigns.
        initView();
        setListener();
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
        btn_change.setOnClickListener(v -> {
            // No request is sent unless every check passes.
            if (checkInput()) {
                serviceForChangePassword();
            }
        });
    }

    private void serviceForChangePassword() {
        if (Utility.checkConnectivity(this)) {
            // Read once before the request, so the value stored in UserData on success is the one
            // that was sent, even if the field is edited while the request runs.
            final String newPassword = edit_new_password.getText().toString();
            HashMap<String, String> params = new HashMap<>();
            params.put("MemberCode", userData.getGlobalUserCode());
            // Member type comes from a string resource, not from UserData.
            params.put("MemberType", getResources().getString(R.string.user_type));
            params.put("OldPassword", edit_current_password.getText().toString());
            params.put("NewPassword", newPassword);

            // The response lambda parses the body as JSON; a body that is not JSON, or has no
            // Error_Code, goes to the catch below and no popup is shown.
            new VolleyRequest(this, ServiceConnector.CHANGE_PASSWORD, params, true, response -> {
                try {
                    JSONObject js = new JSONObject(response);
                    // Error_Code 0 means success; any other value shows the server's Msg as the
                    // error text.
                    if (js.getInt("Error_Code") == 0) {
                        // The next change on this login is checked against the new password.
                        userData.setUserPassword(newPassword);
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.success, "OK", "", "Success!!!", js.optString("Msg"), "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                // Goes through this class's onBackPressed, so the same exit path
                                // as the back arrow runs.
                                ChangePasswordActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });
                    } else {
                        // OK only dismisses the popup, so the typed passwords stay in place for a
                        // correction.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Error!!!", js.optString("Msg"), "", new PopupCallBackButton() {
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
                new ShowMessage(ChangePasswordActivity.this, error);
                // The error string is used as the popup title and there is no message text.
                PopupClass.showPopUpWithTitleMessageOneButton(ChangePasswordActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {

                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            // The title is empty, so PopupClass shows only the icon, the message and one button.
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
     * Fields are checked top to bottom; the first failing one gets the error and the focus.
     */
    private boolean checkInput() {
        String currentPassword = edit_current_password.getText().toString();
        String newPassword = edit_new_password.getText().toString();
        String confirmPassword = edit_confirm_password.getText().toString();

        // The empty checks come before the match checks, so an empty confirm field is reported as
        // missing rather than as a mismatch.
        if (TextUtils.isEmpty(currentPassword)) {
            edit_current_password.setError("Enter Current Password");
            edit_current_password.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(newPassword)) {
            edit_new_password.setError("Enter New Password");
            edit_new_password.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            edit_confirm_password.setError("Enter Confirm Password");
            edit_confirm_password.requestFocus();
            return false;
        }
        // Checked against the password held since login, so a wrong current password is caught
        // without a request. Example: with "abc" stored, typing "abd" marks this field even when
        // the new and confirm fields agree.
        if (!currentPassword.equals(userData.getUserPassword())) {
            edit_current_password.setError("Current Password not matched");
            edit_current_password.requestFocus();
            return false;
        }
        // The comparison is exact and counts case. Example: new "Pass1" and confirm "pass1" fail
        // here, and the error goes on the confirm field.
        if (!newPassword.equals(confirmPassword)) {
            edit_confirm_password.setError("Password not matched");
            edit_confirm_password.requestFocus();
            return false;
        }
        return true;
    }

    private void initView() {
        userData = UserData.getInstance();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        edit_current_password = findViewById(R.id.edit_current_password);
        edit_new_password = findViewById(R.id.edit_new_password);
        edit_confirm_password = findViewById(R.id.edit_confirm_password);
        btn_change = findViewById(R.id.btn_change);

        // The title comes from the launching intent; without that extra, setText receives null and
        // the title shows blank.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back arrow, the success popup's OK and the system back key all arrive here, so this
        // call follows the default back handling on every exit.
        ActivityUtil.finishAnim(this);
    }
}
