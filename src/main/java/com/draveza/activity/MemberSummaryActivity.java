/*
 * Shows a member's summary: a horizontal strip of eight count cards and a vertical list of report
 * rows, both loaded from one member-summary request. onCreate seeds the cards with zeros, then
 * requests data for the member code in the search field, which starts as the global user code.
 * Each successful response clears and refills the shared lists and rebuilds both adapters. The
 * search button repeats the request for whatever code the user types. No connection, or an empty
 * search field, stops the request before it is sent.
 */
package com.draveza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.adapter.MySynopsisAdapter;
import com.draveza.adapter.MySynopsisSectionAdapter;
import com.draveza.model.UserData;
import com.draveza.model.WCSynopsisClass;
import com.draveza.services.Constants;
import com.draveza.services.ServiceConnector;
import com.draveza.utility.ActivityUtil;
import com.draveza.utility.ShowMessage;
import com.draveza.utility.Utility;
import com.draveza.utility.VolleyRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberSummaryActivity extends AppCompatActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_loan_search;
    private Button btn_search;
    private UserData userData;
    private RecyclerView recycler_horizontal, recycler_section;
    private MySynopsisAdapter mySynopsisAdapter;
    private MySynopsisSectionAdapter mySynopsisSectionAdapter;
    private LinearLayoutManager manager;
    /**
     * These four lists are parallel: index i in each describes the same header card. The eight
     * entries from addItems and the eight values from setAmount must stay in the same order.
     */
    private ArrayList<Integer> sImages = new ArrayList<>();
    private ArrayList<String> sTitle = new ArrayList<>();
    private ArrayList<String> sSubTitle = new ArrayList<>();
    private ArrayList<String> sAmount = new ArrayList<>();

    /**
     * Rows for the lower list, rebuilt from each successful response.
     */
    private ArrayList<WCSynopsisClass> listSynopsis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_summary);
        // initView must run before serviceForMemberSynopsis, because the request reads its member
        // code from et_loan_search.
        initView();
        addItems();
        setListener();
        if (Utility.checkConnectivity(this)) {
            serviceForMemberSynopsis();
        } else {
            // With no connection the request is never sent, and OK leaves the screen through
            // onBackPressed.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    MemberSummaryActivity.this.onBackPressed();
                }

                @Override
                public void onSecondButtonClick() {

                }
            });
        }
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        et_loan_search = findViewById(R.id.et_loan_search);
        btn_search = findViewById(R.id.btn_search);

        userData = UserData.getInstance();
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
        et_loan_search.setText(userData.getGlobalUserCode());
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
        btn_search.setOnClickListener(searchAction);
    }

    /**
     * Checks connectivity first, then the field, so an offline tap shows the popup even when the
     * field is empty.
     */
    View.OnClickListener searchAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utility.checkConnectivity(MemberSummaryActivity.this)) {
                if (!et_loan_search.getText().toString().isEmpty()) {
                    serviceForMemberSynopsis();
                } else {
                    // Nothing is sent for an empty code, and the previous results stay on screen.
                    et_loan_search.setError("Enter Member ID");
                    et_loan_search.requestFocus();
                }
            } else {
                PopupClass.showPopUpWithTitleMessageOneButton(MemberSummaryActivity.this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        MemberSummaryActivity.this.onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            }
        }
    };

    /**
     * Posts MemberCode to the member-summary service and fills both lists from the response. An
     * Error_Code other than "0" shows a popup and leaves the current data as it was.
     */
    private void serviceForMemberSynopsis() {
        HashMap<String, String> params = new HashMap<>();
        // The member code is taken from the search field, which starts with the logged-in member's.
        params.put("MemberCode", et_loan_search.getText().toString());

        new VolleyRequest(this, ServiceConnector.LOAD_MEMBER_SUMMARY, params, true, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("Error_Code").equals("0")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("MemberSummaryReport");
                    // Clearing both lists before the loop keeps a repeated search from adding rows
                    // to the previous results.
                    listSynopsis.clear();
                    sAmount.clear();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Only the first row supplies the header counts. For example, a three-row
                        // reply calls setAmount once and adds three WCSynopsisClass entries.
                        if (i == 0) {
                            setAmount(object);
                        }
                        listSynopsis.add(new WCSynopsisClass(object.optString("RHead"), object.optString("FieldVaule1"), object.optString("FieldVaule2"), object.optString("FieldVaule3"), object.optString("FieldVaule4")));
                    }
                    // The section adapter is built once, after every row is added.
                    setUpSectionAdapter();

                } else {
                    // This popup's OK does nothing, so the screen stays open and the user can edit
                    // the code and search again.
                    PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Details Found", "", "", new PopupCallBackButton() {
                        @Override
                        public void onFirstButtonClick() {
                        }

                        @Override
                        public void onSecondButtonClick() {
                        }
                    });
                }
            } catch (JSONException e) {
                // A parse failure is only logged, and the user sees no message.
                e.printStackTrace();
            }
        }, error -> {
            // The error goes to ShowMessage, and a generic popup is shown as well. Neither one
            // closes the screen.
            new ShowMessage(MemberSummaryActivity.this, error);
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK", "", "Error in loading", "", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                }

                @Override
                public void onSecondButtonClick() {
                }
            });
        });
    }

    /**
     * Appends the eight count fields in the same order as the cards built by addItems. sAmount was
     * cleared just before this call, so it ends with eight values. SBBalance fills the sixth slot,
     * which is an amount rather than a count.
     */
    private void setAmount(JSONObject object) {
        sAmount.add(object.optString("ShareCnt"));
        sAmount.add(object.optString("RDCnt"));
        sAmount.add(object.optString("FDCnt"));
        sAmount.add(object.optString("MISCnt"));
        sAmount.add(object.optString("DDCnt"));
        sAmount.add(object.optString("SBBalance"));
        sAmount.add(object.optString("LoanCnt"));
        sAmount.add(object.optString("GoldLoanCnt"));
        // The header adapter is rebuilt rather than notified, so the new values show up.
        setUpHeaderAdapter();
    }

    /**
     * Seeds eight cards with "0" so the header strip is drawn before any response arrives.
     */
    private void addItems() {
        sImages.add(R.drawable.icon);
        sAmount.add("0");
        sTitle.add("Share");
        sSubTitle.add("Total No. of nominal share");

        sImages.add(R.drawable.icon);
        sAmount.add("0");
        sTitle.add("RD Policy");
        sSubTitle.add("No. of Recurring Deposits");

        sImages.add(R.drawable.icon);
        sAmount.add("0");
        sTitle.add("FD Policy");
        sSubTitle.add("No. of long term deposits");

        sImages.add(R.drawable.icon);
        sAmount.add("0");
        sTitle.add("MIS Policy");
        sSubTitle.add("No. of monthly income scheme");

        sImages.add(R.drawable.icon);
        sAmount.add("0");
        sTitle.add("Daily Deposits");
        sSubTitle.add("No. of daily recurring deposits");

        sImages.add(R.drawable.icon);
        sAmount.add("0");
        sTitle.add("Savings A/C");
        sSubTitle.add("Available Balance of Saving A/C");

        sImages.add(R.drawable.icon);
        sAmount.add("0");
        sTitle.add("Loan");
        sSubTitle.add("Total No. of running Loans");

        sImages.add(R.drawable.icon);
        sAmount.add("0");
        sTitle.add("Gold Loan");
        sSubTitle.add("Total No. of running gold Loans");
        setUpHeaderAdapter();
    }


    /**
     * Looks up the view and creates a new adapter over the shared lists on every call. It is
     * called from both addItems and setAmount.
     */
    private void setUpHeaderAdapter() {
        recycler_horizontal = findViewById(R.id.recycler_horizontal);
        recycler_horizontal.setHasFixedSize(true);
        mySynopsisAdapter = new MySynopsisAdapter(this, sImages, sTitle, sSubTitle, sAmount);
        manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recycler_horizontal.setLayoutManager(manager);
        recycler_horizontal.setAdapter(mySynopsisAdapter);
    }

    private void setUpSectionAdapter() {
        recycler_section = findViewById(R.id.recycler_section);
        mySynopsisSectionAdapter = new MySynopsisSectionAdapter(this, listSynopsis);
        // The manager field is reassigned here, so it holds whichever layout manager was created
        // last.
        manager = new LinearLayoutManager(this);
        recycler_section.setLayoutManager(manager);
        recycler_section.setAdapter(mySynopsisSectionAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAnim runs after super.onBackPressed, which has already started finishing the
        // activity.
        ActivityUtil.finishAnim(this);
    }


}
