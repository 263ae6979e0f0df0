/*
 * Opens the member summary for signed-in M001 and reads back its two RecyclerViews: the horizontal
 * list of count and balance cards, and the section list of report rows. shown lays out each row
 * through row and joins the chosen text views, so each test compares one string per list.
 * Searching for another member ID reloads both lists.
 */
package com.draveza;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draveza.activity.MemberSummaryActivity;
import com.draveza.services.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MemberSummaryTest extends AppTest {

    private MemberSummaryActivity openSummary() {
        signIn("M001", "pass123");
        MemberSummaryActivity a = open(MemberSummaryActivity.class, Constants.INTENT_MENU_NAME, "Member Summary").get();
        // Nine report rows for M001 mark the loaded state; rows gives -1 while no adapter is set,
        // so the wait keeps polling until one is.
        await(() -> rows(a) == 9);
        return a;
    }

    private static int rows(MemberSummaryActivity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.recycler_section)).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** Lays a list out large enough for every row to bind; its rows' texts, '|' between fields, sep between rows. */
    private static String shown(MemberSummaryActivity a, int listId, String sep, int... ids) {
        RecyclerView rv = a.findViewById(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            for (int id : ids) {
                // The first field of each row is preceded by sep, except on row 0, and every other
                // field by '|'; two rows with fields a,b and c,d give "a|b" + sep + "c|d".
                out.append(id != ids[0] ? "|" : i > 0 ? sep : "").append(text(row, id));
            }
        }
        return out.toString();
    }

    private static String cards(MemberSummaryActivity a) {
        return shown(a, R.id.recycler_horizontal, ",", R.id.tv_share_amount);
    }

    private static String reports(MemberSummaryActivity a) {
        return shown(a, R.id.recycler_section, "\n", R.id.tv_head, R.id.tv_field1, R.id.tv_field2, R.id.tv_field3, R.id.tv_field4);
    }

    @Test
    public void summaryShowsMemberCountsAndReportRows() {
        MemberSummaryActivity a = openSummary();
        // Share units, RD, FD, MIS, DD, savings balance, loans, gold loans (the closed loan is not counted)
        assertEquals("50,2,1,1,1,33000.00,1,1", cards(a));
        assertEquals("Share|SH-1001|15/06/2015|5000.00|Active\n"
                + "RD Policy|RD-2001|01/04/2022|1000.00|Running\nRD Policy|RD-2002|01/01/2023|2000.00|Running\n"
                + "FD Policy|FD-3001|10/08/2021|100000.00|Running\nMIS Policy|MIS-4001|05/02/2022|50000.00|Running\n"
                + "Daily Deposit|DD-5001|12/09/2023|100.00|Running\nLoan|LN-6001|20/03/2023|150000.00|Running\n"
                + "Loan|LN-6002|11/07/2019|40000.00|Closed\nGold Loan|GL-7001|18/10/2024|60000.00|Running", reports(a));
    }

    @Test
    public void searchShowsTheTypedMembersSummary() {
        MemberSummaryActivity a = openSummary();
        type(a, R.id.et_loan_search, "M002");
        click(a, R.id.btn_search);
        // M002 has two report rows, a share and one RD policy, so the change in count shows that
        // the search result has replaced M001's nine rows.
        await(() -> rows(a) == 2);
        assertEquals("20,1,0,0,0,12000.00,0,0", cards(a));
        assertEquals("Share|SH-1002|02/11/2018|2000.00|Active\nRD Policy|RD-2003|01/06/2024|500.00|Running", reports(a));
    }

    @Test
    public void emptyFieldIsRefusedAndUnknownMemberFindsNothing() {
        MemberSummaryActivity a = openSummary();
        int dialogs = ShadowDialog.getShownDialogs().size();
        type(a, R.id.et_loan_search, "");
        click(a, R.id.btn_search);
        assertEquals("Enter Member ID", String.valueOf(((TextView) a.findViewById(R.id.et_loan_search)).getError()));
        // Comparing the count of shown dialogs proves that the empty ID was stopped on the screen.
        assertEquals("no loader or popup: no request", dialogs, ShadowDialog.getShownDialogs().size());

        type(a, R.id.et_loan_search, "M999");
        click(a, R.id.btn_search);
        // An unknown member gets a "No Details Found" popup with an empty message.
        assertEquals("No Details Found|", popupText(awaitPopup()));
    }
}
