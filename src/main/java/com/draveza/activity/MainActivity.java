/*
 * Home screen after login: it shows a grid of menu entries and a list of savings accounts, both
 * fetched from the server for the user code held by UserData.getInstance(). onResume starts both
 * requests each time the screen comes to the front; each handler rebuilds its list and puts a
 * fresh adapter on its view. Item taps in the grid and refresh taps on an account row come back
 * through the two listener interfaces. A refresh fetches every account again but only redraws the
 * tapped row. A side drawer leads to profile, change password and logout, and logout clears the
 * task back to LogActivity.
 */
package com.draveza.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.adapter.DashboardSavingsListAdapter;
import com.draveza.adapter.MainMenuAdapter;
import com.draveza.helper.AdapterItemClickListener;
import com.draveza.model.MenuData;
import com.draveza.model.SavingsDetailsData;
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

/**
 * The adapters get this activity as their listener, so grid taps arrive in onItemClick and account
 * refresh taps in onRefreshClick, each with the row position.
 */
public class MainActivity extends AppCompatActivity implements AdapterItemClickListener, DashboardSavingsListAdapter.SavingsAdapterListener {
    private static final String TAG="MainActivity";
    
    GridView gv_main_list;
    /**
     * Shared by getMainGridList, which refills it, and onItemClick, which indexes it by the tapped
     * grid position; both rely on the grid's adapter being built from this same list.
     */
    List<MenuData> menuDataList=new ArrayList<>();
    
    
    ImageView iv_menu, iv_nav_close;
    TextView tv_user_name;
    LinearLayout ll_dashboard,ll_profile,ll_change_password,ll_logout;
    DrawerLayout drawer_layout;
    MainMenuAdapter mainMenuAdapter;
    UserData userData;

    RecyclerView rv_savings_list;
    DashboardSavingsListAdapter savingsListAdapter;
    /**
     * Filled by getDashboardSBDetails and updated in place by updateSavingsBalance; the adapter's
     * row positions are indexes into this list.
     */
    List<SavingsDetailsData> savingsDetailsDataList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        setListener();
    }

    /**
     * Both requests run on every resume, not just the first, so the grid and balances are reloaded
     * whenever the user comes back from a screen opened here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getMainGridList();
        getDashboardSBDetails();
    }

    private void setListener() {
        iv_menu.setOnClickListener(v -> {
            drawer_layout.openDrawer(Gravity.START);
        });
        iv_nav_close.setOnClickListener(v -> {
            drawer_layout.closeDrawer(Gravity.START);
        });
        // The dashboard entry only closes the drawer, since this activity is already the
        // dashboard.
        ll_dashboard.setOnClickListener(v -> {
            drawer_layout.closeDrawer(Gravity.START);
        });
        ll_profile.setOnClickListener(v -> {
            drawer_layout.closeDrawer(Gravity.START);
            // Each drawer target gets its title through INTENT_MENU_NAME, the same extra the grid
            // entries pass.
            Intent intent=new Intent(this,MyProfileActivity.class);
            intent.putExtra(Constants.INTENT_MENU_NAME,"My Profile");
            ActivityUtil.openActivityWithData(MainActivity.this,intent,true, false);
        });
        ll_change_password.setOnClickListener(v -> {
            drawer_layout.closeDrawer(Gravity.START);
            Intent intent=new Intent(this,ChangePasswordActivity.class);
            intent.putExtra(Constants.INTENT_MENU_NAME,"Change Password");
            ActivityUtil.openActivityWithData(MainActivity.this,intent,true, false);
        });
        ll_logout.setOnClickListener(v -> {
            drawer_layout.closeDrawer(Gravity.START);
            showLogoutDialog();
        });
    }

    /**
     * Builds a title-less dialog from popup_log_out with a transparent window background, so only
     * the inflated layout's own shapes are visible.
     */
    private void showLogoutDialog() {
        Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the back key and outside taps can't close it; only one of the two
        // buttons does.
        customDialog.setCancelable(false);

        LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogview = mInflater.inflate(R.layout.popup_log_out, null);
        customDialog.setContentView(dialogview);

        TextView tv_popup_title = dialogview.findViewById(R.id.tv_popup_title);

        Button btn_1 = dialogview.findViewById(R.id.btn_1);
        Button btn_2 = dialogview.findViewById(R.id.btn_2);

        Typeface typeface = ResourcesCompat.getFont(this, R.font.calibri_normal);
        Typeface typeface_bold = ResourcesCompat.getFont(this, R.font.calibri_bold);

        tv_popup_title.setTypeface(typeface_bold);
        
        btn_1.setTypeface(typeface);
        btn_2.setTypeface(typeface);

        // LogActivity is started before finishAffinity(), which then finishes this activity and
        // those below it in the task, so Back can't return to the dashboard after logout.
        btn_1.setOnClickListener(v -> {
            ActivityUtil.openActivityWithAnim(this,LogActivity.class,true,true);
            finishAffinity();
            customDialog.dismiss();
        });
        // The second button only closes the dialog and leaves the session as it is.
        btn_2.setOnClickListener(v -> {
            customDialog.dismiss();
        });

        customDialog.show();
    }

    /**
     * Fetches every savings account for the logged-in user and rebuilds the account list from
     * scratch.
     */
    private void getDashboardSBDetails() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // The member code sent is the GlobalUserCode saved at login, not GlobalMemberCode.
            params.put("MemberCode", userData.getGlobalUserCode());

            new VolleyRequest(this, ServiceConnector.LOAD_DASHBOARD_SB_DETAILS, params, true, response -> {
                try {
                    JSONObject js = new JSONObject(response);
                    // An Error_Code of 0 means the array below is present; any other value shows
                    // the no-account popup and leaves the current list as it is.
                    if (js.getInt("Error_Code") == 0) {

                        JSONArray ja = js.getJSONArray("MemberDashboardSBAccount");
                        // Cleared before refilling so repeated resumes don't add the same accounts
                        // twice.
                        savingsDetailsDataList.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.getJSONObject(i);
                            SavingsDetailsData savingsDetailsData = new SavingsDetailsData();
                            // getString throws on a missing field; the loop then stops and the
                            // catch only prints the trace, so the new adapter is not set and the
                            // list keeps just the accounts read so far.
                            savingsDetailsData.setAccountNo(jsonObject.getString("AccountNo"));
                            savingsDetailsData.setHolderName(jsonObject.getString("MemberName"));
                            savingsDetailsData.setBalance(jsonObject.getString("SBBal"));
                            savingsDetailsData.setUpi(jsonObject.getString("UPI"));

                            savingsDetailsDataList.add(savingsDetailsData);
                        }
                        // A new adapter is created each time instead of notifying the old one, so
                        // the view is rebound to the whole rebuilt list.
                        savingsListAdapter = new DashboardSavingsListAdapter(this, savingsDetailsDataList, this);
                        rv_savings_list.setAdapter(savingsListAdapter);

                    } else {
                        // The popup's callbacks are empty, so the dashboard stays open with
                        // whatever the list already holds.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "",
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
                    // Parse failures are only logged; the user sees nothing.
                    e.printStackTrace();
                }
            }, error -> {
                new ShowMessage(this, error);
            });
        } else {
            // Unlike the no-account popup, pressing OK here finishes the dashboard.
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
     * Refreshes one row on request. It refetches all accounts and overwrites the existing items by
     * index, but only the clicked position is redrawn; an account the list doesn't hold yet is
     * added as a new row. This relies on the server returning the accounts in the same order as
     * the list.
     */
    private void updateSavingsBalance(int position) {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("MemberCode", userData.getGlobalUserCode());

            new VolleyRequest(this, ServiceConnector.LOAD_DASHBOARD_SB_DETAILS, params, true, response -> {
                try {
                    JSONObject js = new JSONObject(response);
                    if (js.getInt("Error_Code") == 0) {

                        JSONArray ja = js.getJSONArray("MemberDashboardSBAccount");
                        // The size before the loop marks where appended accounts start, so only
                        // new rows are announced as inserted.
                        int shown = savingsDetailsDataList.size();

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.getJSONObject(i);
                            // Existing items are reused by index; an account beyond them gets a new item.
                            if (i == savingsDetailsDataList.size()) savingsDetailsDataList.add(new SavingsDetailsData());
                            SavingsDetailsData savingsDetailsData = savingsDetailsDataList.get(i);
                            savingsDetailsData.setAccountNo(jsonObject.getString("AccountNo"));
                            savingsDetailsData.setHolderName(jsonObject.getString("MemberName"));
                            savingsDetailsData.setBalance(jsonObject.getString("SBBal"));
                            savingsDetailsData.setUpi(jsonObject.getString("UPI"));

                            // The item fetched from the list is written back at the same index, so
                            // the list holds the same objects as before.
                            savingsDetailsDataList.set(i,savingsDetailsData);
                        }
                        savingsListAdapter.setSavingsDetailsDataList(savingsDetailsDataList);
                        // Only the tapped row is redrawn; other rows whose data changed keep
                        // showing their old values until they are rebound.
                        savingsListAdapter.notifyItemChanged(position);
                        // For example, with 2 rows shown and 3 accounts returned, index 2 is
                        // appended and this calls notifyItemRangeInserted(2, 1); with 3 shown and
                        // 2 returned, the count is 0 and the third row stays as it was.
                        savingsListAdapter.notifyItemRangeInserted(shown, savingsDetailsDataList.size() - shown);

                    } else {
                        // Error in a refresh leaves every row as it was and shows the same popup
                        // as the full load.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No Account Found", "", "",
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
                }
            }, error -> {
                new ShowMessage(this, error);
            });
        } else {
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    // A refresh without a connection finishes the dashboard, same as the full
                    // load.
                    finish();
                }

                @Override
                public void onSecondButtonClick() {
                }
            });
        }
    }

    /**
     * Loads the menu entries allowed for this user and type, then rebuilds the grid from them.
     */
    private void getMainGridList() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("UserID", userData.getGlobalUserCode());
            // The key is spelled "USerType" as sent to the service, while LogActivity sends the
            // same resource value under "MemberType".
            params.put("USerType", getResources().getString(R.string.user_type));

            new VolleyRequest(this, ServiceConnector.MAIN_MENU_LIST, params, false, response -> {
                try {
                    JSONObject js = new JSONObject(response);
                    // Anything other than Error_Code 0 is treated as no menu rights, and that
                    // popup's OK closes the dashboard.
                    if (js.getInt("Error_Code") == 0) {

                        JSONArray ja = js.getJSONArray("MainMenuList");
                        menuDataList.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.getJSONObject(i);
                            MenuData menuData = new MenuData();
                            menuData.setmId(jsonObject.getString("mid"));
                            menuData.setMenuName(jsonObject.getString("MenuName"));
                            menuData.setImageName(jsonObject.getString("ImgName"));
                            // isSubmenu is read as an int, and onItemClick treats only the value 1
                            // as opening a sub menu.
                            menuData.setIsSubmenu(jsonObject.getInt("isSubmenu"));
                            menuDataList.add(menuData);
                        }
                        // Called only after the loop finishes, so the grid is never bound to a
                        // half-filled list.
                        initMainMenuAdapter();
                    } else {
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No menu permission", "", "",
                                new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        finish();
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
     * A new adapter is bound on each load, with this activity passed in as the click listener.
     */
    private void initMainMenuAdapter() {
        mainMenuAdapter = new MainMenuAdapter(this, menuDataList,this);
        gv_main_list.setAdapter(mainMenuAdapter);
    }

    /**
     * Reads the shared UserData first because the header name below comes from it.
     */
    private void initView() {
        userData=UserData.getInstance();
        iv_menu = findViewById(R.id.iv_menu);
        iv_nav_close = findViewById(R.id.iv_nav_close);
        tv_user_name = findViewById(R.id.tv_user_name);
        ll_dashboard = findViewById(R.id.ll_dashboard);
        ll_profile = findViewById(R.id.ll_profile);
        ll_change_password = findViewById(R.id.ll_change_password);
        ll_logout = findViewById(R.id.ll_logout);
        drawer_layout = findViewById(R.id.drawer_layout);
        rv_savings_list = findViewById(R.id.rv_savings_list);
        gv_main_list = findViewById(R.id.gv_main_list);
        
        // The name is set once here, so a change to UserData after creation shows only when the
        // activity is recreated.
        tv_user_name.setText(userData.getGlobalUserName());

        // Created here so the field is non-null before the first load; it is not attached to
        // rv_savings_list, and the first successful load replaces it with the adapter that is
        // attached.
        savingsListAdapter=new DashboardSavingsListAdapter(this,savingsDetailsDataList,this);
    }

    /**
     * position indexes menuDataList, so it assumes the grid's adapter still holds the same list
     * the tap came from.
     */
    @Override
    public void onItemClick(int position) {
        // Entries with isSubmenu 1 open SubMenuActivity with their id and name; every other entry
        // opens a screen directly.
        if (menuDataList.get(position).getIsSubmenu() == 1) {
            Intent intent=new Intent(this,SubMenuActivity.class);
            intent.putExtra(Constants.INTENT_MENU_ID,menuDataList.get(position).getmId());
            intent.putExtra(Constants.INTENT_MENU_NAME,menuDataList.get(position).getMenuName());
            ActivityUtil.openActivityWithData(MainActivity.this,intent,true, false);
        } else {
            MenuData menuData=menuDataList.get(position);
            // The target screen is chosen by passing the entry's image name to
            // Utility.getClassName, so the image name also selects the screen to open.
            Intent intent=new Intent(this,Utility.getClassName(menuData.getImageName()).getClass());
            intent.putExtra(Constants.INTENT_MENU_NAME,menuData.getMenuName());
            ActivityUtil.openActivityWithData(MainActivity.this,intent,true, false);
        }
    }

    /**
     * A refresh tap on an account row reloads all accounts but redraws only this position.
     */
    @Override
    public void onRefreshClick(int position) {
        updateSavingsBalance(position);
    }
}
