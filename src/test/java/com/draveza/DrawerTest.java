/*
 * Drives the dashboard drawer through Robolectric. Each test signs in as member M001, builds
 * MainActivity, clicks a drawer entry and checks the screen or dialog it leads to against the
 * local SocietyServer. openFromDrawer checks the started intent's target class and menu title
 * before it builds that screen. change fills the three password fields in order and then presses
 * Change. The password tests read the stored password straight from the server: a refused change
 * must leave "pass123" in place, and an accepted one must make "newPass1" the only password that
 * signs in.
 */
package com.draveza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draveza.activity.*;
import com.draveza.services.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import localserver.SocietyServer;

/** The dashboard's drawer (My Profile, Change Password, Logout). */
public class DrawerTest extends AppTest {

    /**
     * Builds a fully set-up dashboard from the intent that signIn returns for M001, so each caller
     * starts from a signed-in session.
     */
    private static MainActivity dashboard() {
        return Robolectric.buildActivity(MainActivity.class, signIn("M001", "pass123")).setup().get();
    }

    /** Clicks a drawer entry and builds the screen it starts. */
    private static <T extends Activity> T openFromDrawer(int id, Class<T> screen, String title) {
        MainActivity main = dashboard();
        click(main, id);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Class name and title are joined with '|' so a single assertion reports both when either
        // is wrong; the title travels as the INTENT_MENU_NAME extra.
        assertEquals(screen.getName() + "|" + title, intent.getComponent().getClassName() + "|" + intent.getStringExtra(Constants.INTENT_MENU_NAME));
        // The screen is built from the very intent that was started, so it receives the menu-name
        // extra just as it would from the drawer.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void change(ChangePasswordActivity screen, String current, String fresh, String confirm) {
        type(screen, R.id.edit_current_password, current);
        type(screen, R.id.edit_new_password, fresh);
        type(screen, R.id.edit_confirm_password, confirm);
        click(screen, R.id.btn_change);
    }

    @Test
    public void myProfileShowsTheMembersDetails() {
        View root = openFromDrawer(R.id.ll_profile, MyProfileActivity.class, "My Profile").getWindow().getDecorView();
        // The member code showing "M001" is awaited as the sign that the profile fields have been
        // filled in.
        await(() -> text(root, R.id.tv_code).equals("M001"));
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.tv_name, R.id.tv_mobile, R.id.tv_add, R.id.tv_branch_name, R.id.tv_doj, R.id.tv_dob,
                R.id.tv_relative_name, R.id.tv_relative_relation, R.id.tv_pan, R.id.tv_nom_name, R.id.tv_nom_age, R.id.tv_nom_relation}) {
            shown.append(text(root, id)).append('|');
        }
        assertEquals("Ravi Kumar|9876543210|12 MG Road, Shivaji Nagar, Pune 411005|Pune Main Branch|15/06/2015|10/03/1985|"
                + "Suresh Kumar|Father|ABCPK1234F|Meena Kumar|36|Wife|", shown.toString());
        // Age is only checked to be two digits rather than compared with an exact value.
        assertTrue(text(root, R.id.tv_age).matches("\\d\\d"));
    }

    @Test
    public void changePasswordRefusesWrongCurrentOrMismatchOnTheScreen() {
        ChangePasswordActivity screen = openFromDrawer(R.id.ll_change_password, ChangePasswordActivity.class, "Change Password");
        // The latest dialog before any press is kept so the end of the test can show that no
        // loader or popup was opened.
        Dialog before = ShadowDialog.getLatestDialog();
        change(screen, "wrong", "newPass1", "newPass1");
        assertEquals("Current Password not matched", ((TextView) screen.findViewById(R.id.edit_current_password)).getError().toString());
        // With the right current password and differing new and confirm values, the check moves on
        // to the mismatch, reported on the confirm field.
        change(screen, "pass123", "newPass1", "newPass2");
        assertEquals("Password not matched", ((TextView) screen.findViewById(R.id.edit_confirm_password)).getError().toString());
        // Nothing was sent: no loader or popup, and the server keeps the old password.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("pass123", SocietyServer.password("M001"));
    }

    @Test
    public void changePasswordStoresTheNewOneForTheNextSignIn() {
        ChangePasswordActivity screen = openFromDrawer(R.id.ll_change_password, ChangePasswordActivity.class, "Change Password");
        change(screen, "pass123", "newPass1", "newPass1");
        AlertDialog popup = awaitPopup();
        assertEquals("Success!!!|Password changed successfully", popupText(popup));
        assertEquals("newPass1", SocietyServer.password("M001"));
        // Pressing OK on the success popup should close the screen, and the test waits for that
        // rather than asserting it at once.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(screen::isFinishing);

        submitLogin("M001", "pass123");
        // After the change, the old password gets the "User not Registered..." popup with an empty
        // message, while the new one leads to MainActivity.
        assertEquals("User not Registered...|", popupText(awaitPopup(popup)));
        assertEquals(MainActivity.class.getName(), signIn("M001", "newPass1").getComponent().getClassName());
    }

    @Test
    public void logoutNoKeepsTheDashboardAndYesReturnsToSignIn() {
        MainActivity main = dashboard();
        click(main, R.id.ll_logout);
        Dialog no = ShadowDialog.getLatestDialog();
        // btn_2 is the No answer: the dialog closes, the dashboard stays and nothing is started.
        no.findViewById(R.id.btn_2).performClick();
        assertFalse(no.isShowing() || main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.ll_logout);
        Dialog yes = ShadowDialog.getLatestDialog();
        // A second click must open a new, showing dialog rather than reuse the dismissed one.
        assertTrue(yes != no && yes.isShowing());
        yes.findViewById(R.id.btn_1).performClick();
        assertEquals(LogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
