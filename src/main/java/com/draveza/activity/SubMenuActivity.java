/*
 * Shows one menu's sub-items in a grid. onCreate reads the menu title and id from the launching
 * intent, then posts the member code, member type and menu id to the sub-menu address. From a
 * response with Error_Code 0 it builds MenuData rows out of the SubMenuList array and gives them
 * to a SubMenuAdapter. A nonzero code, a transport error or no connectivity each show a popup
 * whose OK leaves the screen, because the grid would stay empty. A tapped cell is looked up by
 * position in the same list the adapter was built from, and that row's image name picks the next
 * screen.
 */
package com.draveza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draveza.PopUp.PopupCallBackButton;
import com.draveza.PopUp.PopupClass;
import com.draveza.R;
import com.draveza.adapter.SubMenuAdapter;
import com.draveza.helper.AdapterItemClickListener;
import com.draveza.model.MenuData;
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
 * Grid of one menu's sub-items, loaded from the server for the menu id the dashboard passes. An
 * item opens the screen Utility.getClassName picks by its image name.
 */
public class SubMenuActivity extends AppCompatActivity implements AdapterItemClickListener {

    ImageView iv_back;
    TextView tv_title;
    GridView gv_sub_menu;
    SubMenuAdapter subMenuAdapter;
    /**
     * Created with the activity and refilled in place, so the adapter and onItemClick always index
     * the same list object.
     */
    List<MenuData> menuDataList = new ArrayList<>();
    UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);
        initView();
        setListener();
        // Called last because the request needs userData, and the grid needs gv_sub_menu, both
        // assigned in initView.
        getSubMenuList();
    }

    private void setListener() {
        iv_back.setOnClickListener(v -> onBackPressed());
    }

    private void getSubMenuList() {
        if (Utility.checkConnectivity(this)) {
            HashMap<String, String> params = new HashMap<>();
            // Same names as the main menu request, plus the id of the chosen menu.
            params.put("UserID", userData.getGlobalUserCode());
            params.put("USerType", getResources().getString(R.string.user_type));
            // When the intent carries no menu id, this puts a null value into the map.
            params.put("MenuId", getIntent().getStringExtra(Constants.INTENT_MENU_ID));

            new VolleyRequest(this, ServiceConnector.SUB_MENU_LIST, params, true, response -> {
                try {
                    JSONObject js = new JSONObject(response);
                    if (js.getInt("Error_Code") == 0) {
                        JSONArray ja = js.getJSONArray("SubMenuList");
                        // Cleared before filling so that a repeated load does not append duplicate
                        // rows.
                        menuDataList.clear();
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jsonObject = ja.getJSONObject(i);
                            MenuData menuData = new MenuData();
                            // getString throws when a key is missing, so one incomplete item sends
                            // the whole load to the catch, and no adapter is set.
                            menuData.setmId(jsonObject.getString("mid"));
                            menuData.setMenuName(jsonObject.getString("MenuName"));
                            menuData.setImageName(jsonObject.getString("ImgName"));
                            menuDataList.add(menuData);
                        }
                        // A new adapter is made for each successful load, with this activity as
                        // its click listener, so taps end in onItemClick.
                        subMenuAdapter = new SubMenuAdapter(this, menuDataList, this);
                        gv_sub_menu.setAdapter(subMenuAdapter);
                    } else {
                        // Without permission for this menu the screen has nothing to show, so OK
                        // goes back to the dashboard.
                        PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.icon_cry_emoji, "OK", "", "No menu permission", "", "",
                                new PopupCallBackButton() {
                                    @Override
                                    public void onFirstButtonClick() {
                                        SubMenuActivity.this.onBackPressed();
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
                new ShowMessage(SubMenuActivity.this, error);
                // The error string is the popup title, and OK leaves the screen as in the other
                // failure cases.
                PopupClass.showPopUpWithTitleMessageOneButton(SubMenuActivity.this, R.drawable.icon_error, "OK", "", error, "", "", new PopupCallBackButton() {
                    @Override
                    public void onFirstButtonClick() {
                        SubMenuActivity.this.onBackPressed();
                    }

                    @Override
                    public void onSecondButtonClick() {

                    }
                });
            });
        } else {
            // With no connection no request is sent, and OK leaves the screen.
            PopupClass.showPopUpWithTitleMessageOneButton(this, R.drawable.no_internet, "Ok", "", "", "Sorry, No Internet connection found, Please check your network connection", "", new PopupCallBackButton() {
                @Override
                public void onFirstButtonClick() {
                    SubMenuActivity.this.onBackPressed();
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
        tv_title = findViewById(R.id.tv_title);
        gv_sub_menu = findViewById(R.id.gv_sub_menu);

        // Title taken from the launching intent; it shows blank when the extra is absent.
        tv_title.setText(getIntent().getStringExtra(Constants.INTENT_MENU_NAME));
    }

    @Override
    public void onItemClick(int position) {
        // position is an index into menuDataList; for example, the third cell gives index 2.
        MenuData menuData = menuDataList.get(position);
        // The target class is the class of the object Utility.getClassName returns for the row's
        // image name.
        Intent intent = new Intent(this, Utility.getClassName(menuData.getImageName()).getClass());
        // The row's name is sent under the sub-menu key, not INTENT_MENU_NAME, so the next screen
        // reads its title from there.
        intent.putExtra(Constants.INTENT_SUB_MENU_NAME, menuData.getMenuName());
        ActivityUtil.openActivityWithData(SubMenuActivity.this, intent, true, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back arrow and every popup's OK reach this through onBackPressed, so this call
        // follows the default back handling on each exit.
        ActivityUtil.finishAnim(this);
    }
}
