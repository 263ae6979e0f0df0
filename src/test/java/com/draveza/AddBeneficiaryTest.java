/*
 * Drives the add-beneficiary screen under Robolectric against the stub servers. Each test signs a
 * member in, opens the screen, waits for its startup requests, and then verifies an account
 * number. That answer decides whether the form saves a new beneficiary or links a known one.
 * Results are checked on the popup text and on the stub payout gateway and society server.
 */
package com.draveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.draveza.activity.AddBeneficiaryActivity;
import com.draveza.services.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.PayoutGateway;
import localserver.SocietyServer;

public class AddBeneficiaryTest extends AppTest {

    /** Signs in, opens the screen and waits until its signature/token chain is done (no loader left). */
    private static AddBeneficiaryActivity screen(String code, String password) {
        signIn(code, password);
        AddBeneficiaryActivity a = open(AddBeneficiaryActivity.class, Constants.INTENT_SUB_MENU_NAME, "Add Beneficiary").get();
        // The latest dialog here is taken to be the screen's own loader; clicking before it hides
        // would race the screen's requests.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static void verify(AddBeneficiaryActivity a, String accountNo) {
        type(a, R.id.edit_verify_ac_no, accountNo);
        click(a, R.id.btn_verify);
        // The details block turns visible only once the verification answer has been handled, so
        // this wait ties the test to that request.
        await(() -> a.findViewById(R.id.ll_account_details).getVisibility() == View.VISIBLE);
    }

    private static void fill(AddBeneficiaryActivity a, String name, String confirmAcNo) {
        type(a, R.id.edit_name, name);
        type(a, R.id.edit_bene_email, "kiran.joshi@example.com");
        type(a, R.id.edit_bene_phone, "9898989898");
        type(a, R.id.edit_bene_acNo, "112233445566");
        // confirmAcNo is a parameter so a test can make it differ from the account number above
        // and trigger the mismatch check.
        type(a, R.id.edit_confirm_acNo, confirmAcNo);
        type(a, R.id.edit_ifsc, "SBIN0001234");
        type(a, R.id.edit_address, "5 FC Road, Pune 411004");
    }

    /** Unknown account no. -> form -> Save: the gateway and the society server hold the new beneficiary. */
    private static void savesNewBeneficiary(String code, String password) {
        AddBeneficiaryActivity a = screen(code, password);
        assertEquals("Add Beneficiary", text(a.getWindow().getDecorView(), R.id.tv_title));
        verify(a, "112233445566");
        // An account number the servers don't know shows Save and hides Link.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_link).getVisibility());
        fill(a, "Kiran Joshi", "112233445566");
        click(a, R.id.btn_save);
        String shown = popupText(awaitPopup());
        // Popup text is title|message; the captured id is a C followed by six capitals or digits,
        // and both servers are then asked for that same id.
        Matcher id = Pattern.compile("Success!!!\\|Beneficiary Added Successfully!!!\nBeneficiary Id:\n(C[A-Z0-9]{6})").matcher(shown);
        assertTrue(shown, id.matches());
        assertTrue(PayoutGateway.hasBeneficiary(id.group(1)));
        assertTrue(SocietyServer.beneficiariesOf(code).contains(id.group(1)));
    }

    @Test
    public void impsMemberSavesNewBeneficiary() {
        savesNewBeneficiary("M002", "pass456");
    }

    @Test
    public void neftMemberSavesNewBeneficiary() {
        savesNewBeneficiary("M003", "pass789");
    }

    @Test
    public void impsAndNeftMemberSavesNewBeneficiary() {
        savesNewBeneficiary("M001", "pass123");
    }

    @Test
    public void knownAccountFillsFormAndLinksIt() {
        AddBeneficiaryActivity a = screen("M002", "pass456");
        // A known account number fills the name and IFSC from the server's record and swaps Save
        // for Link.
        verify(a, "918020045678901");
        View root = a.getWindow().getDecorView();
        assertEquals("Vikram Singh", text(root, R.id.edit_name));
        assertEquals("UTIB0000456", text(root, R.id.edit_ifsc));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_link).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_save).getVisibility());
        click(a, R.id.btn_link);
        assertEquals("Beneficiary linked successfully|", popupText(awaitPopup()));
        // Linking puts the existing beneficiary id on the society server; it is then the member's
        // only entry.
        assertEquals(List.of("BEN0002"), SocietyServer.beneficiariesOf("M002"));
    }

    @Test
    public void formRefusesEmptyNameAndMismatchedConfirmationWithoutSending() {
        AddBeneficiaryActivity a = screen("M001", "pass123");
        verify(a, "112233445566");
        // Kept so the test can later show that neither refused Save opened a new dialog, which
        // means no request went out.
        Dialog before = ShadowDialog.getLatestDialog();
        fill(a, "", "112233445566");
        click(a, R.id.btn_save);
        assertEquals("Enter Name", ((TextView) a.findViewById(R.id.edit_name)).getError().toString());
        fill(a, "Kiran Joshi", "112233445599");
        click(a, R.id.btn_save);
        assertEquals("A/c No. not matched", ((TextView) a.findViewById(R.id.edit_confirm_acNo)).getError().toString());
        assertSame(before, ShadowDialog.getLatestDialog());
        // The member still has only its two seeded entries, so nothing reached the society server.
        assertEquals(List.of("BEN0001", "BEN0003"), SocietyServer.beneficiariesOf("M001"));
    }
}
