/*
 * Shows the logged-in member's profile, loaded once in onCreate from the member-details service.
 * The request uses the global user code, and the first MemberDetails entry fills the text fields.
 * When offline, when the service reports an error, or when no details come back, a popup whose OK
 * leaves the screen is shown. A parse failure instead shows a message and keeps the screen open.
 */
package com.draveza.activity;

import android.os.Bundle;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends AppCompatActivity {

    ImageView iv_back;
    TextView tv_title, tv_code, tv_name, tv_add, tv_mobile, tv_branch_name, tv_doj, tv_dob, tv_age, tv_relative_name, tv_relative_relation, tv_pan,
            tv_nom_name, tv_nom_age, tv_nom_relation;
    UserData userData;
    CircleImageView civ_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        // initView must run first: getMyProfileDetails reads userData and writes to the views that
        // initView binds.
        initView();
        setListener();
        getMyProfileDetails();
    }


    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Sends a request only when connected. On success it copies fixed keys of the first
     * MemberDetails object into the matching TextViews.
     */
    private void getMyProfileDetails() {
        if (Utility.checkConnectivity(MyProfileActivity.this)) {
            HashMap<String, String> mParams = new HashMap<>();
            // Always uses the global user code. This screen has no search field.
            mParams.put("MemberCode", userData.getGlobalUserCode());

            new VolleyRequest(MyProfileActivity.this, ServiceConnector.LOAD_MEMBER_DETAILS_FOR_ENTRY_FORM, mParams, true, response -> {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    // getInt throws if Error_Code is missing or not numeric. That lands in the
                    // catch, which shows a message instead of a popup.
                    if (mainObj.getInt("Error_Code") == 0) {
                        JSONArray mArr = mainObj.getJSONArray("MemberDetails");
                        // Only the first entry is used. An empty array throws JSONException here,
                        // so the flow lands in the catch.
                        JSONObject mObj = mArr.getJSONObject(0);

                        // getString throws when a key is missing. Fields set before that key keep
                        // their new text, and the later ones stay unchanged.
                        tv_code.setText(mObj.getString("MemberCode"));
                        tv_name.setText(mObj.getString("MemberName"));
                        tv_add.setText(mObj.getString("Address"));
                        tv_mobile.setText(mObj.getString("Mobile"));
                        // The branch field shows the CCode value.
                        tv_branch_name.setText(mObj.getString("CCode"));
                        tv_doj.setText(mObj.getString("RegistrationDate"));
                        tv_dob.setText(mObj.getString("DOB"));
                        tv_age.setText(mObj.getString("Age"));
                        tv_relative_name.setText(mObj.getString("RelativeName"));
                        tv_relative_relation.setText(mObj.getString("RelativeRelation"));
                        tv_pan.setText(mObj.getString("PAN"));
                        tv_nom_name.setText(mObj.getString("Nominee"));
                        tv_nom_age.setText(mObj.getString("NAge"));
                        tv_nom_relation.setText(mObj.getString("NRelation"));
                    } else {
                        // Here OK closes the screen, unlike the matching popup in the summary
                        // screen.
                        PopupClass.showPopUpWithTitleMessageOneButton(MyProfileActivity.this, R.drawable.icon_cry_emoji, "OK", "", "No Details Found", "", "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {
                                MyProfileActivity.this.onBackPressed();
                            }

                            @Override
                            public void onSecondButtonClick() {
                            }
                        });
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse-failure path shows a message but stays on this screen.
                    new ShowMessage(MyProfileActivity.this, "No Details Found");
                }
            }, error -> {
                new ShowMessage(MyProfileActivity.this, error);
                // The error text becomes the popup title, and OK leaves the screen.
                PopupClass.showPopUpWithTitleMessageOneButton(MyProfileActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        MyProfileActivity.this.onBackPressed();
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
                    MyProfileActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }


    private void initView() {
        userData = UserData.getInstance();

        iv_back = findViewById(R.id.iv_back);
        civ_profile = findViewById(R.id.civ_profile);
        tv_title = findViewById(R.id.tv_title);
        tv_code = findViewById(R.id.tv_code);
        tv_name = findViewById(R.id.tv_name);
        tv_add = findViewById(R.id.tv_add);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_branch_name = findViewById(R.id.tv_branch_name);
        tv_doj = findViewById(R.id.tv_doj);
        tv_dob = findViewById(R.id.tv_dob);
        tv_age = findViewById(R.id.tv_age);
        tv_relative_name = findViewById(R.id.tv_relative_name);
        tv_relative_relation = findViewById(R.id.tv_relative_relation);
        tv_pan = findViewById(R.id.tv_pan);
        tv_nom_name = findViewById(R.id.tv_nom_name);
        tv_nom_age = findViewById(R.id.tv_nom_age);
        tv_nom_relation = findViewById(R.id.tv_nom_relation);

        // The title comes from the intent extra and is null if the extra was not set.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
