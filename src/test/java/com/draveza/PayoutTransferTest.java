/*
 * Runs IMPS and NEFT payouts end to end against the local SocietyServer, PayoutGateway and
 * SmsGateway. openAndChoose signs in, opens the screen, waits for a fresh gateway token and the
 * first balance, taps the first beneficiary and, if asked, switches account. sendOtp then types
 * the amount, presses Send OTP and reads the OTP from the member's latest SMS, and confirm types
 * it in and waits for the outcome popup. The helpers run in that order because Confirm only
 * appears once the OTP has been requested. Assertions compare society balances, which include
 * charges, with the gateway's balance and its transfers per beneficiary.
 */
package com.draveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveza.activity.ImpsTransferActivity;
import com.draveza.activity.NeftTransferActivity;
import com.draveza.model.PayoutTokenGenerateClass;
import com.draveza.services.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.PayoutGateway;
import localserver.SmsGateway;
import localserver.SocietyServer;

/** IMPS and NEFT payouts with OTP by SMS; NEFT's printed receipt. */
public class PayoutTransferTest extends AppTest {

    /** Signs in, opens the screen, waits for its token, beneficiaries and first balance, then picks row 0 and account. */
    private static <T extends Activity> T openAndChoose(Class<T> screen, String code, String password, int account) {
        signIn(code, password);
        // The token held before the screen opens is kept so the wait below can tell when the
        // screen has fetched a new one.
        String oldToken = PayoutTokenGenerateClass.getInstance().getToken();
        T a = open(screen, Constants.INTENT_SUB_MENU_NAME, screen.getSimpleName()).get();
        Spinner accounts = a.findViewById(R.id.spin_savings_acNo);
        await(() -> !text(a.getWindow().getDecorView(), R.id.tv_balance).isEmpty()
                && !Objects.equals(oldToken, PayoutTokenGenerateClass.getInstance().getToken()));
        RecyclerView rv = a.findViewById(R.id.rv_bene);
        // Clicking row 0 of the beneficiary list selects that beneficiary for the payment.
        row(rv, 0).performClick();
        if (account != 0) {
            ((TextView) a.findViewById(R.id.tv_balance)).setText("");
            accounts.setSelection(account);
            await(() -> !text(a.getWindow().getDecorView(), R.id.tv_balance).isEmpty());
        }
        return a;
    }

    /** Types the amount, presses Send OTP and returns the 6-digit OTP received at the mobile. */
    private static String sendOtp(Activity a, String amount, String mobile) {
        type(a, R.id.et_amount, amount);
        click(a, R.id.btn_send_otp);
        await(() -> a.findViewById(R.id.ll_otp_details).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        List<String> sms = SmsGateway.messagesTo(mobile);
        // The six-digit number in the newest SMS to the mobile is taken as the OTP; the \b anchors
        // keep longer digit runs, such as a ten-digit mobile number, from matching.
        Matcher m = Pattern.compile("\\b(\\d{6})\\b").matcher(sms.get(sms.size() - 1));
        assertTrue(sms.toString(), m.find());
        return m.group(1);
    }

    private static AlertDialog confirm(Activity a, String otp, AlertDialog previous) {
        type(a, R.id.et_otp, otp);
        click(a, R.id.btn_confirm);
        return awaitPopup(previous);
    }

    @Test
    public void impsTransferWithSmsOtpDebitsAmountPlusChargesAndPaysOut() {
        ImpsTransferActivity a = openAndChoose(ImpsTransferActivity.class, "M001", "pass123", 0);
        assertEquals("BEN0001", text(a.getWindow().getDecorView(), R.id.tv_beneId));
        assertEquals("25000.00", text(a.getWindow().getDecorView(), R.id.tv_balance));
        String otp = sendOtp(a, "1000", "9876543210");
        AlertDialog done = confirm(a, otp, null);
        assertEquals("Bene. Name Anita Sharma|Payment of ₹ 1000 successful", popupText(done));
        // 25000.00 minus 23997.50 is 1002.50, the 1000 paid plus 2.50 in charges, while the
        // gateway's balance falls by exactly 1000.
        assertEquals(new BigDecimal("23997.50"), SocietyServer.balance("SB1001"));
        assertEquals(new BigDecimal("99000.00"), PayoutGateway.balance());
        assertEquals(List.of("1000.00"), PayoutGateway.transfersTo("BEN0001"));
    }

    @Test
    public void neftTransferPaysOutAndPrintsPdfReceiptWithNotification() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Write permission is granted before the print step below saves the PDF.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NeftTransferActivity a = openAndChoose(NeftTransferActivity.class, "M003", "pass789", 0);
        assertEquals("BEN0002", text(a.getWindow().getDecorView(), R.id.tv_beneId));
        String otp = sendOtp(a, "2000", "9988776655");
        AlertDialog done = confirm(a, otp, null);
        assertTrue(popupText(done), popupText(done).startsWith("Success!!!|Do you want to print?"));
        assertEquals(new BigDecimal("12995.00"), SocietyServer.balance("SB3001"));
        // The gateway's balance falls by exactly the 2000 paid, from the 100000.00 it holds when
        // untouched.
        assertEquals(new BigDecimal("98000.00"), PayoutGateway.balance());

        // Answering yes to "Do you want to print?" leads to the popup that names the saved file.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog saved = awaitPopup(done);
        String message = String.valueOf(shadowOf(saved).getMessage());
        assertTrue(message, message.startsWith("File saved to: "));
        File pdf = new File(message.substring("File saved to: ".length()));
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched as text for
        // its header and an image object.
        String bytes = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.startsWith("%PDF"));
        assertTrue("receipt image in the PDF", bytes.contains("/Subtype/Image"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("NEFT Payment Receipt", shadowOf(posted.get(0)).getContentTitle());
        // The notification opens the PDF through the app's content provider URI, under the same
        // file name, rather than through the file path.
        assertEquals("content://com.draveza.provider/external_files/Download/" + pdf.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void impsUpiPaysABeneficiaryThatHasOnlyAUpiId() {
        ImpsTransferActivity a = openAndChoose(ImpsTransferActivity.class, "M001", "pass123", 0);
        ((Spinner) a.findViewById(R.id.spin_transfer_mode)).setSelection(1);
        row(a.findViewById(R.id.rv_bene), 1).performClick();
        AlertDialog done = confirm(a, sendOtp(a, "100", "9876543210"), null);
        assertEquals("Bene. Name Corner Shop|Payment of ₹ 100 successful", popupText(done));
        assertEquals(List.of("100.00"), PayoutGateway.transfersTo("BEN0003"));
    }

    @Test
    public void payoutRefusedAfterTheDebitCreditsTheAccountBack() {
        NeftTransferActivity a = openAndChoose(NeftTransferActivity.class, "M003", "pass789", 0);
        String otp = sendOtp(a, "1000", "9988776655");
        AlertDialog done = confirm(a, otp, null);
        assertEquals(new BigDecimal("13997.50"), SocietyServer.balance("SB3001"));
        // Printing declined: the screen stays, and a second payment reuses the transfer id, which the gateway refuses
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog storage = awaitPopup(done);
        // The negative button declines the storage popup and leaves the screen open for a second
        // payment.
        storage.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        type(a, R.id.et_amount, "500");
        // The OTP from the first payment is used again for the 500 payment.
        AlertDialog refused = confirm(a, otp, storage);
        assertEquals("Error!!!|Transfer Id already exists", popupText(refused));
        // This is awaited because the credit back follows the refusal: a return to 13997.50 means
        // the 500 debit was reversed, and the gateway at 99000.00 shows that only the first 1000
        // was paid.
        await(() -> new BigDecimal("13997.50").equals(SocietyServer.balance("SB3001")));
        assertEquals(new BigDecimal("99000.00"), PayoutGateway.balance());
    }

    @Test
    public void amountOverBalanceWrongOtpAndChargesOverdraftAreRefused() {
        // Account index 1 is SB1002, which holds 8000.00.
        ImpsTransferActivity a = openAndChoose(ImpsTransferActivity.class, "M001", "pass123", 1);
        assertEquals("8000.00", text(a.getWindow().getDecorView(), R.id.tv_balance));
        // An amount that is no number is asked for again
        type(a, R.id.et_amount, ".");
        click(a, R.id.btn_send_otp);
        assertEquals("Enter Amount", String.valueOf(((EditText) a.findViewById(R.id.et_amount)).getError()));
        // Amount over the balance: refused before any SMS is sent
        type(a, R.id.et_amount, "8000.01");
        click(a, R.id.btn_send_otp);
        AlertDialog refused = awaitPopup();
        assertEquals("Sorry!!!|You haven't sufficient balance to pay...", popupText(refused));
        assertTrue(SmsGateway.messagesTo("9876543210").isEmpty());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Wrong OTP: field error, nothing sent
        String otp = sendOtp(a, "8000", "9876543210");
        // The first digit is raised by one, with 9 wrapping to 0, so the code always differs:
        // 482913 becomes 582913 and 912345 becomes 012345.
        String wrong = (otp.charAt(0) == '9' ? "0" : String.valueOf(otp.charAt(0) - '0' + 1)) + otp.substring(1);
        type(a, R.id.et_otp, wrong);
        click(a, R.id.btn_confirm);
        assertEquals("Enter Valid OTP", ((EditText) a.findViewById(R.id.et_otp)).getError().toString());
        // The latest alert is still the earlier refusal, so the wrong OTP opened no popup.
        assertSame(refused, ShadowAlertDialog.getLatestAlertDialog());

        // Right OTP, but 8000 + 5.00 charges overdraws the account: the society refuses, no payout
        AlertDialog overdraft = confirm(a, otp, refused);
        assertEquals("Sorry!!!|Insufficient balance", popupText(overdraft));
        // SB1002 and the gateway both keep their starting amounts, so no debit and no payout took
        // place.
        assertEquals(new BigDecimal("8000.00"), SocietyServer.balance("SB1002"));
        assertEquals(new BigDecimal("100000.00"), PayoutGateway.balance());
    }
}
