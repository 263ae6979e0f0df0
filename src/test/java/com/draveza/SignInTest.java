/*
 * Drives the sign-in screen through three outcomes. A blank member code must stop at a field
 * error, with no popup and no next activity. A good code and password must start MainActivity,
 * which shows the member's name, and the typed password must be kept in the UserData singleton. A
 * wrong password must raise the not-registered popup.
 */
package com.draveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.draveza.activity.LogActivity;
import com.draveza.activity.MainActivity;
import com.draveza.model.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTest {

    @Test
    public void emptyMemberCodeShowsFieldErrorAndSendsNothing() {
        LogActivity log = submitLogin("", "pass123");
        // getError returns a CharSequence, so it is turned into a String before comparing; if no
        // error were set, this line would throw rather than fail the assertion.
        assertEquals("Enter User Id", ((TextView) log.findViewById(R.id.edit_code)).getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(log).getNextStartedActivity());
    }

    @Test
    public void signInOpensDashboardWithMemberName() {
        Intent intent = signIn("M001", "pass123");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Ravi Kumar", text(main.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals("pass123", UserData.getInstance().getUserPassword());
    }

    @Test
    public void wrongPasswordShowsNotRegisteredPopup() {
        submitLogin("M001", "wrong");
        assertEquals("User not Registered...|", popupText(awaitPopup()));
    }
}
