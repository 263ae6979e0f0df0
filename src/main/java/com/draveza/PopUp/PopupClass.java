package com.draveza.PopUp;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * Message popups shared by every screen. Each one is a non-cancelable android.app.AlertDialog, so
 * only its buttons close it, and the pressed button is reported to the PopupCallBackButton.
 */
public class PopupClass {
    /**
     * Popup with an icon. The detail, when not empty, goes on its own line under the message. A
     * second button is added only when btn2 is not empty; an empty title shows no title.
     */
    public static void showPopUpWithTitleMessageOneButton(Context context, int iconRes, String btn1, String btn2, String title,
                                                          String message, String detail, PopupCallBackButton callBack) {
        showDialog(context, iconRes, btn1, btn2, title, joinText(message, detail), callBack);
    }

    /**
     * Same popup without an icon and with a single button.
     */
    public static void showPopUpWithTitleMessageOneButton(Context context, String btn1, String title, String message,
                                                          String detail, PopupCallBackButton callBack) {
        showDialog(context, 0, btn1, "", title, joinText(message, detail), callBack);
    }

    /**
     * Popup shown after a completed payment: icon, title and message.
     */
    public static void showSuccessPopUpWithTitle(Context context, int iconRes, String btn1, String btn2, String title,
                                                 String message, PopupCallBackButton callBack) {
        showDialog(context, iconRes, btn1, btn2, title, message, callBack);
    }

    private static String joinText(String message, String detail) {
        if (TextUtils.isEmpty(detail)) {
            return message;
        }
        if (TextUtils.isEmpty(message)) {
            return detail;
        }
        return message + "\n" + detail;
    }

    /**
     * Builds and shows the dialog.
     */
    private static void showDialog(Context context, int iconRes, String btn1, String btn2, String title, String message,
                                   PopupCallBackButton callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(btn1, (dialog, which) -> {
            dialog.dismiss();
            if (callBack != null) {
                callBack.onFirstButtonClick();
            }
        });
        if (!TextUtils.isEmpty(btn2)) {
            builder.setNegativeButton(btn2, (dialog, which) -> {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.onSecondButtonClick();
                }
            });
        }
        builder.show();
    }
}
