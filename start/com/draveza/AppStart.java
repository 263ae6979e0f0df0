/*
 * Waits for whichever sign-in outcome comes first: a started activity, a popup, or an error on
 * either field. Only a started activity goes further. Its intent builds MainActivity, and once the
 * menu grid and either the savings list or a popup are ready, the menu labels and each account's
 * UPI id and balance are printed.
 */
package com.draveza;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveza.activity.LogActivity;
import com.draveza.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start command (start.sh): starts the server replacements, launches LogActivity under
 * Robolectric, signs in with the member code and password given (-Dmember, -Dpassword) and
 * prints what the dashboard then shows, or the popup's text when sign-in fails.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        LogActivity log = submitLogin(System.getProperty("member", ""), System.getProperty("password", ""));
        TextView code = log.findViewById(R.id.edit_code), password = log.findViewById(R.id.edit_password);
        // The one-element array lets the await lambda keep the intent, since a lambda cannot
        // assign a local variable. Robolectric's getNextStartedActivity removes the intent it
        // returns, so it has to be caught on that call.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(log).getNextStartedActivity()) != null
                || ShadowAlertDialog.getLatestAlertDialog() != null || code.getError() != null || password.getError() != null);
        if (next[0] == null) {
            AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            // A popup is reported before a field error, and a member code error before a password
            // error.
            System.out.println(popup != null ? "Popup: " + shadowOf(popup).getTitle() + " " + shadowOf(popup).getMessage()
                    : "Field error: " + (code.getError() != null ? code.getError() : password.getError()));
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        GridView grid = main.findViewById(R.id.gv_main_list);
        RecyclerView accounts = main.findViewById(R.id.rv_savings_list);
        // A popup can end the wait in place of the accounts adapter, so a failed account load
        // still lets the run finish.
        await(() -> grid.getAdapter() != null && (accounts.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null));
        System.out.println("Dashboard of " + text(main.getWindow().getDecorView(), R.id.tv_user_name));
        System.out.println("Menu:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row view for each menu item.
            System.out.println("  " + text(grid.getAdapter().getView(i, null, grid), R.id.tv_menu));
        }
        System.out.println("Savings accounts:");
        if (accounts.getAdapter() == null) {
            System.out.println("  Popup: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            return;
        }
        for (int i = 0; i < accounts.getAdapter().getItemCount(); i++) {
            View row = row(accounts, i);
            // The balance text is read right after the click, with no wait between them.
            row.findViewById(R.id.btn_view_sb_balance).performClick();
            System.out.println("  " + text(row, R.id.tv_sb_account) + "  UPI " + text(row, R.id.tv_upi_id) + "  balance " + text(row, R.id.tv_sb_balance));
        }
    }
}
