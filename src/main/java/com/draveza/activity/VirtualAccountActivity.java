package com.draveza.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.model.AutoCollectTokenGenerateClass;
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

public class VirtualAccountActivity extends AppCompatActivity {

    private static final String TAG = "VirtualAccountActivity";
    //arrayList
    List<String> savingsAccNoList= new ArrayList<>();
    //classes
    private AutoCollectTokenGenerateClass tokenGenerateClass;
    /**
     * Set from the UserData singleton in initView; it supplies the member code for the account
     * lookup and the payee name for the QR link. savingsAccNoList above is filled only by
     * getDashboardSBDetails, and its order matches the spinner positions, which is how
     * onItemSelected turns a position back into an account number.
     */
    UserData userData;
    //String
    String accountNo;
    //TextView
    TextView tv_title,tv_ifsc_code,tv_upi_id,tv_card_no;
    //ImageView
    ImageView iv_back,iv_qr_code;
    //Spinner
    Spinner spin_savings_acNo;
    //QRCode
    private String code,amnt,transrefmsg,payeename,payeeaddr,transrefid,upiUrl;
    /**
     * The order matters: initView must bind the views and fetch userData before
     * getDashboardSBDetails reads the member code. The spinner listener must also be registered
     * before the adapter is set, so that the first selection reaches getBankingDetails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_account);
        initView();
        setListener();
        getDashboardSBDetails();
    }

    /**
     * First step of the token chain. On success it stores the token and calls
     * serviceForVerifyToken, which calls getQrCodeImage, so each step runs only after the previous
     * one succeeds.
     */
    private void serviceForGenerateToken() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> headerMap = new HashMap<>();
            // The client id and secret headers are read from ServiceConnector constants; this
            // request sends no body parameters.
            headerMap.put("X-Client-Id", ServiceConnector.CASHFREE_AUTO_COLLECT_CLIENT_ID);
            headerMap.put("X-Client-Secret", ServiceConnector.CASHFREE_AUTO_COLLECT_CLIENT_SECRET);

            HashMap<String, String> params = new HashMap<>();

            new VolleyRequest(this, ServiceConnector.AUTHENTICATE_AUTO_COLLECT, headerMap, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    // subCode is read as a string and compared case-insensitively with "200". A
                    // missing key throws, which the catch below turns into a log entry only.
                    if (object.getString("subCode").equalsIgnoreCase("200")) {
                        JSONObject jsonObject=object.getJSONObject("data");
                        // The token must be stored in the shared instance before
                        // serviceForVerifyToken runs, because that method and getQrCodeImage read
                        // it back from there instead of receiving it as an argument.
                        tokenGenerateClass.setToken(jsonObject.getString("token"));
                        serviceForVerifyToken();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, "OK", "Error!!!", object.getString("message"), "", new PopupCallBackButton() {
                            @Override
                            public void onFirstButtonClick() {

                            }

                            @Override
                            public void onSecondButtonClick() {

                            }
                        });

                    }
                } catch (Exception e) {
                    // This catch takes any Exception, not just JSON errors. The chain simply stops
                    // after logging, and no popup is shown.
                    Log.d(TAG, "serviceForGenerateToken: "+e.getMessage());
                    e.printStackTrace();
                }
            }, error -> {
                // A network error here only shows a message and leaves the user on the screen.
                new ShowMessage(this,error);
            });
        } else {
            // With no connection, OK calls finish() directly rather than onBackPressed, so
            // ActivityUtil.finishAnim is not run on this path.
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
     * Second step of the chain: it checks the stored token with the verify endpoint before any QR
     * image is requested.
     */
    private void serviceForVerifyToken() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> headerMap = new HashMap<>();
            // The Authorization header is "Bearer " followed by whatever serviceForGenerateToken
            // last stored in the shared instance.
            String token="Bearer "+tokenGenerateClass.getToken();
            headerMap.put("Authorization",token);

            HashMap<String, String> params = new HashMap<>();

            new VolleyRequest(this, ServiceConnector.VERIFY_AUTO_COLLECT_TOKEN, headerMap, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("subCode").equalsIgnoreCase("200")) {

                       getQrCodeImage();
                    } else {
                        // Any subCode other than "200" is reported as an expired session, and OK
                        // leaves the screen.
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
                // On a network error both ShowMessage and a popup are shown, and the popup's OK
                // leaves the screen.
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK","", error, "", "", new PopupCallBackButton() {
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
     * Final step of the chain. It asks the server for a QR image of the UPI id currently shown and
     * places it in the same ImageView that makeUPIId draws into.
     */
    private void getQrCodeImage() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> headerMap = new HashMap<>();
            String token="Bearer "+tokenGenerateClass.getToken();
            headerMap.put("Authorization",token);

            // The UPI id comes from tv_upi_id, so it is empty unless getBankingDetails has already
            // filled that view. This call sends null params, unlike the other requests, which send
            // maps.
            new VolleyRequest(this, ServiceConnector.GET_QR_CODE_IMAGE+"?virtualVPA="+tv_upi_id.getText().toString().trim(), headerMap, null, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("subCode").equalsIgnoreCase("200")) {
                        String img=object.getString("qrCode");
                        // Drops everything up to and including the first comma. For example,
                        // "data:image/png;base64,AAAA" becomes "AAAA". With no comma, indexOf
                        // gives -1 and substring(0) keeps the whole string.
                        img=img.substring(img.indexOf(",")+1);
                        Bitmap bitmap=Utility.LoadPic(img);

                        // Because makeUPIId also writes to iv_qr_code, whichever of the two
                        // finishes last decides which QR code is shown.
                        Utility.loadImage(this,true,bitmap,"",R.drawable.icon,iv_qr_code);
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "Something went wrong...", "", "", new PopupCallBackButton() {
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
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK","", error, "", "", new PopupCallBackButton() {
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
     * Runs once from onCreate. It lists the member's savings accounts, and the spinner selection
     * then drives every later banking-details load.
     */
    private void getDashboardSBDetails() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("MemberCode", userData.getGlobalUserCode());

            new VolleyRequest(this, ServiceConnector.LOAD_DASHBOARD_SB_DETAILS, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray memberDashboardSBAccount = object.getJSONArray("MemberDashboardSBAccount");
                        // Each AccountNo is appended in array order to whatever the list already
                        // holds. An empty array leaves the spinner empty, so no selection fires
                        // and no banking details are requested.
                        for (int i = 0; i < memberDashboardSBAccount.length(); i++) {
                            JSONObject jsonObject = memberDashboardSBAccount.getJSONObject(i);
                            savingsAccNoList.add(jsonObject.getString("AccountNo"));
                        }

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, savingsAccNoList);
                        // Giving the spinner a non-empty adapter makes Android report the initial
                        // selection of position 0 to the listener from setListener, which starts
                        // the first getBankingDetails call without a user tap.
                        spin_savings_acNo.setAdapter(arrayAdapter);
                    } else {
                        // A non-zero Error_Code shows "No Account Found", and OK does nothing, so
                        // the screen stays open with an empty spinner.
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
     * Loads the IFSC code, UPI id and card number for the account picked in the spinner, then
     * rebuilds the local QR code from the new UPI id.
     */
    private void getBankingDetails() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // accountNo is assigned by onItemSelected just before this call; no other code sets
            // it.
            params.put("AccountNo", accountNo);

            new VolleyRequest(this, ServiceConnector.LOAD_REAL_BANKING_DETAILS, params, true, response -> {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Error_Code") == 0) {
                        JSONArray realBankingDetails = object.getJSONArray("RealBankingDetails");
                        // Only the first entry is shown. An empty array makes getJSONObject(0)
                        // throw JSONException; the catch then clears the fields and says so.
                        JSONObject jsonObject = realBankingDetails.getJSONObject(0);
                        tv_ifsc_code.setText(jsonObject.getString("IFSCCode"));
                        tv_upi_id.setText(jsonObject.getString("UPI"));
                        tv_card_no.setText(jsonObject.getString("ATMCardNo"));
                        // makeUPIId must run after tv_upi_id is set, because it reads the payee
                        // address from that view rather than from the JSON.
                        makeUPIId();
                    } else {
                        // A non-zero Error_Code leaves the screen once OK is pressed, unlike the
                        // empty-array case handled in the catch, which keeps the screen open.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Details Found", "", "", new PopupCallBackButton() {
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
                    // A missing key in the first entry also lands here, possibly after some fields
                    // were already set, so all three views and the QR image are cleared to avoid
                    // showing a mix of old and new account data.
                    tv_ifsc_code.setText("");
                    tv_upi_id.setText("");
                    tv_card_no.setText("");
                    iv_qr_code.setImageBitmap(null);
                    new ShowMessage(this, "No Details Found");
                }
            }, error -> {
                new ShowMessage(this, error);
                PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_error, "OK","", error, "", "", new PopupCallBackButton() {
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

    private void makeUPIId() {
        QRCodeWriter writer = new QRCodeWriter();
        payeeaddr = tv_upi_id.getText().toString();
        payeename = userData.getGlobalUserName();
        // A new reference is made on every call, so picking the same account again yields a
        // different link and a different QR image.
        transrefid = Utility.getRandomString(10);
        transrefmsg = "";
        amnt = "0";
        code = "INR";
        upiUrl = getUPIString(payeeaddr, payeename, transrefid, transrefmsg, amnt, code);
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = writer.encode(upiUrl, BarcodeFormat.QR_CODE, 512, 512);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // RGB_565 uses 2 bytes per pixel, so a 512 by 512 image takes 524,288 bytes, which is
        // enough for the two colors written here.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // A set module in the matrix becomes a black pixel and an unset one becomes white;
                // x and y index the matrix and the bitmap alike.
                bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        iv_qr_code.setImageBitmap(bmp);
    }

    private String getUPIString(String payeeAddress, String payeeName, String trxnRefId, String trxnNote, String payeeAmount, String currencyCode) {
        // The payee name is URL-encoded but for its spaces; other values are joined as they are. With
        // name "Sample Payee" and an empty note, the result holds "pn=Sample+Payee&tr=<10 chars>&tn=&am=0&cu=INR".
        String upiString = "upi://pay?pa=" + payeeAddress + "&pn=" + Uri.encode(payeeName, " ") + "&tr=" + trxnRefId + "&tn=" + trxnNote + "&am=" + payeeAmount + "&cu=" + currencyCode;
        // The replace covers the whole link, so spaces in the address, reference or note also
        // become "+", not just spaces in the name.
        upiString = upiString.replace(" ", "+");
        return upiString;
    }

    /**
     * @desc : on Click listener
     */
    private void setListener() {
        // The on-screen back arrow goes through the same onBackPressed override as the system back
        // button, so both play the exit animation.
        iv_back.setOnClickListener(v -> onBackPressed());
        spin_savings_acNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes savingsAccNoList directly; this holds because the adapter
                // was built from that same list.
                accountNo=savingsAccNoList.get(position);
                getBankingDetails();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * @desc :init all views
     */
    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_ifsc_code = findViewById(R.id.tv_ifsc_code);
        tv_upi_id = findViewById(R.id.tv_upi_id);
        tv_card_no = findViewById(R.id.tv_card_no);

        iv_back = findViewById(R.id.iv_back);
        iv_qr_code=findViewById(R.id.iv_qr_code);
        spin_savings_acNo = findViewById(R.id.spin_savings_acNo);

        // The title comes from the launching intent's INTENT_MENU_NAME extra.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));

        userData = UserData.getInstance();
        // Both singletons are shared with other code: userData holds the logged-in member, and
        // tokenGenerateClass carries the auto-collect token between the chained requests.
        tokenGenerateClass=AutoCollectTokenGenerateClass.getInstance();
    }

    @Override
    public void onBackPressed() {
        // The exit animation is applied after the default back handling finishes the activity.
        // Paths that call finish() directly skip it.
        super.onBackPressed();
        ActivityUtil.finishAnim(this);
    }
}
