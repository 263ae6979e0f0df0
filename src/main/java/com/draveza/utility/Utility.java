package com.draveza.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.draveza.R;
import com.draveza.activity.AddBeneficiaryActivity;
import com.draveza.activity.ImpsTransferActivity;
import com.draveza.activity.IntraTransferActivity;
import com.draveza.activity.MainActivity;
import com.draveza.activity.MemberSummaryActivity;
import com.draveza.activity.NeftTransferActivity;
import com.draveza.activity.ScanPayActivity;
import com.draveza.activity.VirtualAccountActivity;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utility {
    private static final String TAG = "Utility";
    private static final String ALPHA_NUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * True when there is an active, connected network.
     */
    public static boolean checkConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The screen a menu entry opens, picked by the entry's image name. Callers only use the
     * returned instance's class (getClass()) to build an Intent; unknown names fall back to the
     * dashboard.
     */
    public static AppCompatActivity getClassName(String imageName) {
        switch (imageName) {
            case "member_summary":
                return new MemberSummaryActivity();
            case "intra_transfer":
                return new IntraTransferActivity();
            case "virtual_account":
                return new VirtualAccountActivity();
            case "add_beneficiary":
                return new AddBeneficiaryActivity();
            case "imps_transfer":
                return new ImpsTransferActivity();
            case "neft_transfer":
                return new NeftTransferActivity();
            case "scan_pay":
                return new ScanPayActivity();
            default:
                return new MainActivity();
        }
    }

    /**
     * Icon of a menu entry. The app ships a single placeholder image, so every entry uses it.
     */
    public static int getGridImage(String imageName) {
        return R.drawable.icon;
    }

    /**
     * Whether the text is a plain decimal amount, e.g. "500", "500." or ".5"; an amount field that
     * holds anything else must not reach Double.parseDouble.
     */
    public static boolean isAmount(String text) {
        return text.matches("\\d+(\\.\\d*)?|\\.\\d+");
    }

    /**
     * Today's date in the given SimpleDateFormat pattern, e.g. "dd/MM/yyyy".
     */
    public static String setCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * n random letters and digits, e.g. for transfer and beneficiary ids.
     */
    public static String getRandomString(int length) {
        return randomChars(ALPHA_NUMERIC, length);
    }

    /**
     * n random digits, for an OTP.
     */
    public static String getRandomOtp(int length) {
        return randomChars(DIGITS, length);
    }

    private static String randomChars(String chars, int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /**
     * Decodes a base64 image; null when the text is not a decodable image.
     */
    public static Bitmap LoadPic(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "LoadPic: " + e.getMessage());
            return null;
        }
    }

    /**
     * Shows the bitmap when isBitmap and it is not null, else the placeholder. Images are not
     * fetched from a url (there is no image-loading library in the app).
     */
    public static void loadImage(Context context, boolean isBitmap, Bitmap bitmap, String url, int placeholderRes, ImageView imageView) {
        if (isBitmap && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(placeholderRes);
        }
    }

    /**
     * Question with OK and Cancel buttons.
     */
    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener,
                                           DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }
}
