package com.draveza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveza.activity.LogActivity;
import com.draveza.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import localserver.StubServers;

/** Base of the tests that run the app against the server replacements in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServers() {
        StubServers.start();
        StubServers.reset();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive there). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for a popup other than the given one and returns it. */
    public static AlertDialog awaitPopup(AlertDialog previous) {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static AlertDialog awaitPopup() {
        return awaitPopup(null);
    }

    public static String popupText(AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
    }

    /** Lays a list out large enough for every row to bind; the row at position, or null when none. */
    public static View row(RecyclerView list, int position) {
        int big = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        list.measure(big, big);
        list.layout(0, 0, 20000, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills LogActivity's fields and presses Login. */
    public static LogActivity submitLogin(String code, String password) {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        type(log, R.id.edit_code, code);
        type(log, R.id.edit_password, password);
        click(log, R.id.li_login);
        return log;
    }

    /** Signs in through LogActivity and returns the intent it starts. */
    public static Intent signIn(String code, String password) {
        LogActivity log = submitLogin(code, password);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(log).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts a screen with its title in the given extra; sign in first (signIn). */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, String extra, String name) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(extra, name);
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
