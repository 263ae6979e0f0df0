/*
 * Checks the intra-society transfer screen for M001. openScreen waits until the debit account's
 * balance shows, and viewCreditor looks up a creditor account by number until its holder's name
 * appears; Confirm then moves money between SocietyServer accounts. refusal presses Confirm, uses
 * the count of shown dialogs to prove that no request started, and returns the field's error text.
 * Balances and SMS texts are read back from the local SocietyServer and SmsGateway.
 */
package com.draveza;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.draveza.activity.IntraTransferActivity;
import com.draveza.services.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import localserver.SmsGateway;
import localserver.SocietyServer;

public class IntraTransferTest extends AppTest {

    private IntraTransferActivity openScreen() {
        signIn("M001", "pass123");
        IntraTransferActivity a = open(IntraTransferActivity.class, Constants.INTENT_MENU_NAME, "Intra Transfer").get();
        await(() -> !text(a.getWindow().getDecorView(), R.id.tv_balance).isEmpty());
        return a;
    }

    private static void viewCreditor(IntraTransferActivity a, String accountNo, String name) {
        type(a, R.id.et_savings_ac_no, accountNo);
        click(a, R.id.btn_view);
        await(() -> text(a.getWindow().getDecorView(), R.id.tv_credit_name).equals(name));
    }

    /** Presses Confirm and returns the field error shown; fails if a request (its loader) started. */
    private static String refusal(IntraTransferActivity a, int field) {
        TextView f = a.findViewById(field);
        // The error is cleared first so an older message is not mistaken for the result of this
        // press; String.valueOf below yields "null" if nothing was set.
        f.setError(null);
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(a, R.id.btn_confirm);
        // A request shows its loader dialog, so an unchanged count means the check stopped the
        // transfer on the screen.
        assertEquals("a request was sent", dialogs, ShadowDialog.getShownDialogs().size());
        return String.valueOf(f.getError());
    }

    private static String balances() {
        return SocietyServer.balance("SB1001") + "|" + SocietyServer.balance("SB2001");
    }

    @Test
    public void transferMovesMoneyShowsSuccessAndTextsBothMembers() {
        IntraTransferActivity a = openScreen();
        Spinner spinner = a.findViewById(R.id.spin_savings_acNo);
        // M001 owns two savings accounts, and the spinner lists them with SB1001 first; SB1001 is
        // the debit account shown below.
        assertEquals("2|SB1001|SB1002", spinner.getCount() + "|" + spinner.getItemAtPosition(0) + "|" + spinner.getItemAtPosition(1));
        View v = a.getWindow().getDecorView();
        assertEquals("Ravi Kumar|25000.00", text(v, R.id.tv_debit_name) + "|" + text(v, R.id.tv_balance));
        viewCreditor(a, "SB2001", "Sunita Patil");
        type(a, R.id.et_amount, "5000");
        click(a, R.id.btn_confirm);
        AlertDialog popup = awaitPopup();
        assertEquals("Success!!!|Rs. 5000.00 transferred from A/c SB1001 to A/c SB2001", popupText(popup));
        // SB1001 drops from 25000.00 to 20000.00 and SB2001 rises from 12000.00 to 17000.00, both
        // by the same 5000.
        assertEquals("20000.00|17000.00", balances());
        // The texts are awaited because they can arrive after the popup; each member must get
        // exactly one.
        await(() -> SmsGateway.messagesTo("9876543210").size() == 1 && SmsGateway.messagesTo("9123456780").size() == 1);
        String on = " by Rs. 5000 on " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + ". Account ";
        assertEquals(List.of("Dear Member, Your A/c No SB1001 has been debited" + on + "balance available Rs. 20000.0. "
                + "SAMPLE CREDIT SOCIETY"), SmsGateway.messagesTo("9876543210"));
        assertEquals(List.of("Dear Member, Your A/c No SB2001 has been credited" + on + "available balance Rs.17000.0. "
                + "SAMPLE CREDIT SOCIETY"), SmsGateway.messagesTo("9123456780"));
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(a::isFinishing);
    }

    @Test
    public void checksRefuseMissingAccountOverdrawAndBalanceUnder100() {
        IntraTransferActivity a = openScreen();
        assertEquals("Enter Account No.", refusal(a, R.id.et_savings_ac_no));

        type(a, R.id.et_savings_ac_no, "SB9999");
        click(a, R.id.btn_view);
        AlertDialog noAccount = awaitPopup();
        assertEquals("No Account Found|", popupText(noAccount));

        viewCreditor(a, "SB2001", "Sunita Patil");
        type(a, R.id.et_amount, "25000.01");
        // 25000.01 is more than the whole 25000.00 balance.
        assertEquals("Enter Valid Amount", refusal(a, R.id.et_amount));
        type(a, R.id.et_amount, "24900.01");
        // 24900.01 would leave 99.99, which is under the 100 that must remain.
        assertEquals("Enter Valid Amount", refusal(a, R.id.et_amount));
        assertEquals("25000.00|12000.00", balances());

        // leaving exactly 100 is allowed
        type(a, R.id.et_amount, "24900");
        click(a, R.id.btn_confirm);
        assertEquals("Success!!!", popupText(awaitPopup(noAccount)).split("\\|")[0]);
        // 25000.00 minus 24900 leaves exactly 100.00, and SB2001 goes from 12000.00 to 36900.00.
        assertEquals("100.00|36900.00", balances());
    }
}
