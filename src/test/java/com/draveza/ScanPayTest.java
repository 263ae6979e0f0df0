/*
 * Tests the scan-and-pay screen for M001 without a real camera. screen waits for the SB1001
 * balance and a fresh payout token. scan opens the scanner dialog and feeds a synthetic QR
 * detection to the processor registered on the screen's barcode detector. Once the dialog closes,
 * the scanned UPI ID is shown, and Pay registers a beneficiary with both SocietyServer and
 * PayoutGateway and then pays out. A separate test plays the surface callbacks and the camera
 * permission flow to check that the camera source starts.
 */
package com.draveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.draveza.activity.ScanPayActivity;
import com.draveza.model.PayoutTokenGenerateClass;
import com.draveza.services.Constants;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;

import localserver.PayoutGateway;
import localserver.SocietyServer;

public class ScanPayTest extends AppTest {

    /** Signs in as M001 and opens the screen; waits for the accounts (SB1001 first) and the gateway token. */
    private static ScanPayActivity screen() {
        signIn("M001", "pass123");
        // The shared token is cleared so the wait below passes only once this screen has fetched a
        // new one.
        PayoutTokenGenerateClass.getInstance().setToken(null);
        ScanPayActivity a = open(ScanPayActivity.class, Constants.INTENT_SUB_MENU_NAME, "Scan & Pay").get();
        await(() -> "25000.00".equals(text(a.getWindow().getDecorView(), R.id.tv_balance))
                && PayoutTokenGenerateClass.getInstance().getToken() != null);
        return a;
    }

    /** Taps iv_scan, then hands the detector's processor a QR detection, as the detector does with a camera frame. */
    @SuppressWarnings("unchecked")
    private static Dialog scan(ScanPayActivity a, String qr) throws Exception {
        click(a, R.id.iv_scan);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.surfaceView));
        // barcodeDetector is a field of the screen, read by reflection.
        Detector<Barcode> detector = ReflectionHelpers.getField(a, "barcodeDetector");
        Detector.Processor<Barcode> processor = null;
        // Detector keeps its processor in a private field; scanning the declared fields for the
        // one of type Processor finds it without naming it.
        for (Field f : Detector.class.getDeclaredFields()) {
            if (f.getType() == Detector.Processor.class) {
                f.setAccessible(true);
                processor = (Detector.Processor<Barcode>) f.get(detector);
            }
        }
        // The barcode is built as a QR code with a TEXT value whose raw and display values are
        // both the UPI link.
        Barcode code = new Barcode();
        code.format = Barcode.QR_CODE;
        code.valueFormat = Barcode.TEXT;
        code.rawValue = qr;
        code.displayValue = qr;
        SparseArray<Barcode> items = new SparseArray<>();
        items.append(0, code);
        // The single detection sits at key 0, with the detector's own isOperational value passed
        // along.
        processor.receiveDetections(new Detector.Detections<>(items, new Frame.Metadata(), detector.isOperational()));
        // The dialog closing marks that the scan has been taken.
        await(() -> !dialog.isShowing());
        return dialog;
    }

    @Test
    public void scannedUpiQrIsPaidThroughTheGateway() throws Exception {
        ScanPayActivity a = screen();
        scan(a, "upi://pay?pa=shop@upi&pn=Shop&am=0");
        assertEquals("shop@upi", text(a.getWindow().getDecorView(), R.id.tv_upi_id));
        type(a, R.id.et_amount, "500");
        click(a, R.id.btn_pay);
        AlertDialog done = awaitPopup();
        // The part before '|' is empty, so this popup has no title; only the message names the
        // amount.
        assertEquals("|Payment of ₹ 500 successful", popupText(done));
        // beneId is the id the screen created for the scanned UPI ID, and it must exist both at
        // the gateway and at the society.
        String beneId = ReflectionHelpers.getField(a, "beneId");
        assertTrue(PayoutGateway.hasBeneficiary(beneId));
        assertTrue(SocietyServer.hasBeneficiary(beneId));
        // 25000.00 minus 24497.50 is 502.50, the 500 paid plus 2.50 in charges, while the gateway
        // pays out exactly 500.
        assertEquals(new BigDecimal("24497.50"), SocietyServer.balance("SB1001"));
        assertEquals(List.of("500.00"), PayoutGateway.transfersTo(beneId));
        assertEquals(new BigDecimal("99500.00"), PayoutGateway.balance());
    }

    @Test
    public void grantingTheCameraStartsTheScanner() {
        ScanPayActivity a = screen();
        // Camera 0 is registered with the camera shadow so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        click(a, R.id.iv_scan);
        SurfaceView view = ShadowDialog.getLatestDialog().findViewById(R.id.surfaceView);
        // The dialog's surface appears; without the camera permission the scan asks for it
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the application first, then the result is delivered with
        // the recorded request's code and permissions, as the system would answer it.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A non-null preview size shows that the camera source has started.
        assertNotNull(ReflectionHelpers.<CameraSource>getField(a, "cameraSource").getPreviewSize());
    }

    @Test
    public void payIsRefusedWithoutScanOrWithBadAmount() throws Exception {
        ScanPayActivity a = screen();
        EditText amount = a.findViewById(R.id.et_amount);
        Dialog last = ShadowDialog.getLatestDialog();
        type(a, R.id.et_amount, "500");
        click(a, R.id.btn_pay);
        // Paying before any scan only shows a toast, and the unchanged latest dialog shows that no
        // request started.
        assertEquals("Scan UPI Code", ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowDialog.getLatestDialog());

        last = scan(a, "upi://pay?pa=shop@upi&pn=Shop");
        assertEquals("shop@upi", text(a.getWindow().getDecorView(), R.id.tv_upi_id));
        // 0.5 is refused as an amount and 25000.01 exceeds the 25000.00 balance; each leaves its
        // error on the amount field and opens no dialog.
        for (String[] c : new String[][]{{"0.5", "Enter Amount"}, {"25000.01", "Insufficient balance"}}) {
            type(a, R.id.et_amount, c[0]);
            click(a, R.id.btn_pay);
            assertEquals(c[1], String.valueOf(amount.getError()));
            assertSame(last, ShadowDialog.getLatestDialog());
        }
    }
}
