package com.draveza.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast as soon as it is constructed.
 */
public class ShowMessage {

    public ShowMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
