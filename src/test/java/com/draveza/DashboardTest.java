/*
 * Checks the dashboard and sub-menu screens under Robolectric against the stub servers. Each test
 * signs a member in, builds MainActivity from the intent the login screen started, and waits for
 * the menu grid and savings list to fill. It then clicks rows and grid items and reads the started
 * intents, row views and popups. Two tests change server state mid-test and check that a refresh
 * shows the change.
 */
package com.draveza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveza.activity.*;
import com.draveza.services.Constants;
import com.draveza.services.ServiceConnector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import localserver.StubServers;

/** The dashboard (menu grid, savings list) and the sub-menu screen. */
public class DashboardTest extends AppTest {

    /**
     * The dashboard is built from the same intent login started, so it gets whatever extras login
     * put there.
     */
    private static MainActivity dashboard(String code, String password) {
        return Robolectric.buildActivity(MainActivity.class, signIn(code, password)).setup().get();
    }

    /** Clicks every grid item: "item>screen (less Activity)|extra," for each screen it starts. */
    private static String clickAll(Activity screen, GridView grid, String extra) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh item view for each position instead
            // of reusing one.
            View item = grid.getAdapter().getView(i, null, grid);
            item.performClick();
            // getNextStartedActivity consumes the intent, so each pass reads only what its own
            // click started; a click that starts nothing gives null and throws on getComponent.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // The regex strips the package and a trailing Activity, e.g.
            // com.draveza.activity.ScanPayActivity becomes ScanPay.
            out.append(text(item, R.id.tv_menu)).append('>').append(intent.getComponent().getClassName().replaceAll(".*\\.|Activity$", ""))
                    .append('|').append(intent.getStringExtra(extra)).append(',');
        }
        return out.toString();
    }

    @Test
    public void dashboardListsMenuAndAccountsRevealsAndRefreshesABalance() throws Exception {
        MainActivity main = dashboard("M001", "pass123");
        GridView grid = main.findViewById(R.id.gv_main_list);
        RecyclerView rv = main.findViewById(R.id.rv_savings_list);
        // M001 is expected to have two accounts; waiting for that count keeps row() off a
        // half-filled list.
        await(() -> grid.getAdapter() != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        View second = row(rv, 1);
        assertEquals("SB1002|ravi.sb1002@draveza", text(second, R.id.tv_sb_account) + "|" + text(second, R.id.tv_upi_id));
        View balance = second.findViewById(R.id.ll_sb_balance), button = second.findViewById(R.id.btn_view_sb_balance);
        assertFalse(balance.isShown());
        button.performClick();
        assertTrue(balance.isShown() && !button.isShown());
        assertEquals("8000.00", text(second, R.id.tv_sb_balance));

        // Money leaves SB1002 on the server; the row's refresh shows the new balance.
        HttpURLConnection c = (HttpURLConnection) new URL(ServiceConnector.INSERT_FUND_TRANSFER).openConnection();
        c.setDoOutput(true);
        // This POST goes straight to the stub server, outside the app, so only the refresh icon
        // brings the change in: 8000.00 minus 500 is 7500.00.
        c.getOutputStream().write("UserId=M001&FromSBAc=SB1002&ToSBAc=SB1001&TAmount=500".getBytes());
        assertEquals(200, c.getResponseCode());
        second.findViewById(R.id.iv_refresh_sb_balance).performClick();
        // The row is looked up again on each check instead of reusing second, since the refresh
        // answer arrives later on the main looper.
        await(() -> row(rv, 1) != null && "7500.00".equals(text(row(rv, 1), R.id.tv_sb_balance)));
        assertEquals("SB1002", text(row(rv, 1), R.id.tv_sb_account));

        // The row's view, recycled for the other account, shows that balance hidden
        View again = row(rv, 1);
        again.findViewById(R.id.btn_view_sb_balance).performClick();
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(rv.getChildViewHolder(again), 0);
        assertEquals("SB1001", text(again, R.id.tv_sb_account));
        assertTrue(!again.findViewById(R.id.ll_sb_balance).isShown() && again.findViewById(R.id.btn_view_sb_balance).isShown());
    }

    @Test
    public void refreshShowsAnAccountOpenedSinceTheListLoaded() throws Exception {
        MainActivity main = dashboard("M001", "pass123");
        RecyclerView rv = main.findViewById(R.id.rv_savings_list);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2 && row(rv, 0) != null);
        // The society opens SB1003 for M001
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        data.getJSONArray("accounts").put(new JSONObject().put("AccountNo", "SB1003").put("MemberCode", "M001")
                .put("Balance", "100.00").put("UPI", "ravi.sb1003@draveza"));
        File file = File.createTempFile("data", ".json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("draveza.data", file.getPath());
        try {
            StubServers.reset();
        } finally {
            System.clearProperty("draveza.data");
        }
        // The balance is revealed first, then refreshed; the refreshed answer must carry the new
        // account, which grows the list to three rows.
        row(rv, 0).findViewById(R.id.btn_view_sb_balance).performClick();
        row(rv, 0).findViewById(R.id.iv_refresh_sb_balance).performClick();
        await(() -> rv.getAdapter().getItemCount() == 3 && row(rv, 2) != null);
        assertEquals("SB1003|ravi.sb1003@draveza", text(row(rv, 2), R.id.tv_sb_account) + "|" + text(row(rv, 2), R.id.tv_upi_id));
    }

    @Test
    public void menuItemsOpenTheirScreensDirectlyOrThroughTheSubMenu() {
        MainActivity main = dashboard("M001", "pass123");
        GridView grid = main.findViewById(R.id.gv_main_list);
        // There are four top-level items; the fourth, Fund Transfer, opens SubMenu instead of a
        // screen of its own.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertEquals("Member Summary>MemberSummary|Member Summary,Intra Transfer>IntraTransfer|Intra Transfer,"
                + "Virtual Account>VirtualAccount|Virtual Account,Fund Transfer>SubMenu|Fund Transfer,", clickAll(main, grid, Constants.INTENT_MENU_NAME));

        // The item is clicked again because clickAll already consumed its intent; the sub-menu
        // screen reads the menu id extra, here 4.
        grid.getAdapter().getView(3, null, grid).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("4", intent.getStringExtra(Constants.INTENT_MENU_ID));
        SubMenuActivity sub = Robolectric.buildActivity(SubMenuActivity.class, intent).setup().get();
        GridView subGrid = sub.findViewById(R.id.gv_sub_menu);
        await(() -> subGrid.getAdapter() != null);
        assertEquals("Fund Transfer", text(sub.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Add Beneficiary>AddBeneficiary|Add Beneficiary,IMPS>ImpsTransfer|IMPS,NEFT>NeftTransfer|NEFT,Scan & Pay>ScanPay|Scan & Pay,",
                clickAll(sub, subGrid, Constants.INTENT_SUB_MENU_NAME));
    }

    @Test
    public void memberWithoutAccountsAndMenuWithoutItemsGetTheirPopups() {
        // M004 has no savings accounts, so this popup appears while the grid still loads its four
        // items, and the list has no row 0.
        MainActivity main = dashboard("M004", "pass000");
        AlertDialog noAccount = awaitPopup();
        assertEquals("No Account Found|", popupText(noAccount));
        GridView grid = main.findViewById(R.id.gv_main_list);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        assertNull(row(main.findViewById(R.id.rv_savings_list), 0));

        // A direct item's id has no sub-items: the sub-menu screen says so and OK leaves it.
        Intent intent = new Intent(main, SubMenuActivity.class).putExtra(Constants.INTENT_MENU_ID, "1");
        SubMenuActivity sub = Robolectric.buildActivity(SubMenuActivity.class, intent).setup().get();
        // noAccount is passed so the wait skips the dashboard's popup and catches the sub-menu's
        // own.
        AlertDialog popup = awaitPopup(noAccount);
        assertEquals("No menu permission|", popupText(popup));
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(sub::isFinishing);
    }
}
