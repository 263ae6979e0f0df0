/*
 * Checks that the virtual account screen shows, for each savings account chosen in its spinner,
 * the matching IFSC, UPI id and card number. It also checks for a QR image that decodes to a UPI
 * pay link for that account. The QR bitmap is read back with ZXing, and everything shown is joined
 * with '|' into one string, which is matched against the expected text.
 */
package com.draveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.draveza.activity.VirtualAccountActivity;
import com.draveza.services.Constants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.regex.Pattern;

public class VirtualAccountTest extends AppTest {

    /** Checks the chosen account no., IFSC, UPI id, card no. and the text its QR image decodes to. */
    private static void assertShown(VirtualAccountActivity a, String expected) throws Exception {
        Bitmap bmp = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        // getPixels fills the array with packed ARGB ints, row after row with stride w, which is
        // the layout RGBLuminanceSource takes.
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        String qr = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        View v = a.getWindow().getDecorView();
        String shown = ((Spinner) a.findViewById(R.id.spin_savings_acNo)).getSelectedItem() + "|" + text(v, R.id.tv_ifsc_code)
                + "|" + text(v, R.id.tv_upi_id) + "|" + text(v, R.id.tv_card_no) + "|" + qr;
        // The expected text is quoted so it matches literally. After it, tr may be any 10 word
        // characters, so a link ending &pn=Ravi+Kumar&tr=AB12cd34EF&tn=&am=0&cu=INR passes, while
        // tn, am and cu must match exactly.
        assertTrue(shown, shown.matches(Pattern.quote(expected) + "&tr=\\w{10}&tn=&am=0&cu=INR"));
    }

    @Test
    public void showsEachChosenAccountWithItsUpiQr() throws Exception {
        signIn("M001", "pass123");
        VirtualAccountActivity a = open(VirtualAccountActivity.class, Constants.INTENT_MENU_NAME, "Virtual Account").get();
        View v = a.getWindow().getDecorView();
        await(() -> !text(v, R.id.tv_upi_id).isEmpty());
        Spinner spinner = a.findViewById(R.id.spin_savings_acNo);
        assertEquals("2|SB1002", spinner.getCount() + "|" + spinner.getItemAtPosition(1));
        assertShown(a, "SB1001|DRVZ0000001|ravi.sb1001@draveza|5085 1200 0000 1001|upi://pay?pa=ravi.sb1001@draveza&pn=Ravi+Kumar");

        spinner.setSelection(1);
        // Polling for the second account's UPI id lets the new details arrive before the QR is
        // checked.
        await(() -> text(v, R.id.tv_upi_id).equals("ravi.sb1002@draveza"));
        assertShown(a, "SB1002|DRVZ0000001|ravi.sb1002@draveza|5085 1200 0000 1002|upi://pay?pa=ravi.sb1002@draveza&pn=Ravi+Kumar");
    }
}
