package com.draveza.utility;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens and closes screens with the app's fade transition.
 */
public class ActivityUtil {

    /**
     * Starts the given screen without extras.
     *
     * @param anim   fade into the new screen
     * @param finish close the calling screen
     */
    public static void openActivityWithAnim(Activity activity, Class<?> cls, boolean anim, boolean finish) {
        openActivityWithData(activity, new Intent(activity, cls), anim, finish);
    }

    /**
     * Starts the screen the intent names, with its extras.
     *
     * @param anim   fade into the new screen
     * @param finish close the calling screen
     */
    public static void openActivityWithData(Activity activity, Intent intent, boolean anim, boolean finish) {
        activity.startActivity(intent);
        if (anim) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Closing transition; called right after the screen finishes (onBackPressed).
     */
    public static void finishAnim(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
