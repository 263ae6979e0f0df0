/*
 * Wraps one Dialog that holds an indeterminate spinner; the user cannot cancel it, so whoever
 * calls showLoader must also call dismissDialog once the work ends.
 */
package com.draveza.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Non-cancelable spinner shown while a request runs. Built in code, no layout file.
 */
public class CustomProgressDialog {
    private final Dialog dialog;

    public CustomProgressDialog(Context context) {
        dialog = new Dialog(context);
        // requestWindowFeature has to run before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        dialog.setContentView(progressBar);
        // A transparent window background leaves only the spinner visible, with no dialog frame
        // around it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showLoader() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
