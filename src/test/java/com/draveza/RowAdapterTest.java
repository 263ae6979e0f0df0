/*
 * Binds three list adapters directly, outside any screen, under a bare FrameLayout parent. Each
 * adapter gets a two-item list, and the tests read the bound rows' text views and, for the
 * statement adapter, their text colours. AmortizationAdapter and RenewalStatementDataAdapter are
 * driven through getView. SavingsAccountStatementAdapter is a RecyclerView adapter, driven by hand
 * through onCreateViewHolder and onBindViewHolder.
 */
package com.draveza;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draveza.adapter.AmortizationAdapter;
import com.draveza.adapter.RenewalStatementDataAdapter;
import com.draveza.adapter.SavingsAccountStatementAdapter;
import com.draveza.model.AmortizationData;
import com.draveza.model.PolicyStatementData;
import com.draveza.model.SavingsAccountStatementData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The row adapters that no screen uses yet: each binds a list of two items. */
@RunWith(RobolectricTestRunner.class)
public class RowAdapterTest {
    /**
     * The application context comes from Robolectric's runtime, so the adapters inflate the app's
     * own layouts and resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A bare FrameLayout stands in for the list as the parent given to getView and
     * onCreateViewHolder.
     */
    private final FrameLayout parent = new FrameLayout(context);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void amortizationRowsShowEachInstalmentAndReuseTheirViews() {
        AmortizationAdapter adapter = new AmortizationAdapter(context, Arrays.asList(
                new AmortizationData("1", "05/01/2026", "1000", "900", "100", "9100"),
                new AmortizationData("2", "05/02/2026", "1000", "910", "90", "8190")));
        // Passing null as the convertView asks the adapter for a freshly inflated row for position
        // 0.
        View row = adapter.getView(0, null, parent);
        assertEquals("05/01/2026|9100", text(row, R.id.txt_duedate) + "|" + text(row, R.id.txt_balance));
        // The first row is passed back as convertView for position 1; it must come back as the
        // same view, now showing the second instalment.
        View reused = adapter.getView(1, row, parent);
        assertEquals(row, reused);
        assertEquals("2|1000|910|90", text(reused, R.id.txt_emino) + "|" + text(reused, R.id.txt_emi) + "|"
                + text(reused, R.id.txt_principle) + "|" + text(reused, R.id.txt_interest));
    }

    @Test
    public void renewalRowsShowPayDateUnderDate() {
        RenewalStatementDataAdapter adapter = new RenewalStatementDataAdapter(context, Arrays.asList(
                new PolicyStatementData("RD1", "1", "10/01/2026", "09/01/2026", "500", "500"),
                new PolicyStatementData("RD1", "2", "10/02/2026", "12/02/2026", "500", "1000")));
        // Position 1 is bound into a fresh view; its pay date 12/02/2026 differs from its due date
        // 10/02/2026, so the two date fields cannot be confused.
        View row = adapter.getView(1, null, parent);
        assertEquals("RD1|2|10/02/2026|12/02/2026|500|1000", text(row, R.id.txt_policy_no) + "|" + text(row, R.id.txt_inst_no) + "|"
                + text(row, R.id.txt_due_date) + "|" + text(row, R.id.txt_date) + "|" + text(row, R.id.txt_amount) + "|"
                + text(row, R.id.txt_balance));
    }

    @Test
    public void statementShowsDebitInRedAsDrAndOtherwiseCreditInGreenAsCr() {
        SavingsAccountStatementAdapter adapter = new SavingsAccountStatementAdapter(context, new ArrayList<>(Arrays.asList(
                new SavingsAccountStatementData("SB1001", "01/12/2026", "T1", "ATM", "250.00", "0", "4750.00"),
                new SavingsAccountStatementData("SB1001", "02/12/2026", "T2", "Salary", "0", "1000.00", "5750.00"))));
        assertEquals(2, adapter.getItemCount());
        int red = ContextCompat.getColor(context, R.color.colorRed);
        int green = ContextCompat.getColor(context, R.color.colorGreen);

        // Each holder is created and bound by hand, in the same steps a RecyclerView would take.
        RecyclerView.ViewHolder debit = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder((SavingsAccountStatementAdapter.ViewHolder) debit, 0);
        TextView amount = debit.itemView.findViewById(R.id.item_amount);
        TextView status = debit.itemView.findViewById(R.id.item_amount_status);
        // Row 0 has 250.00 as debit and 0 as credit, so it shows the debit amount with the rupee
        // sign, "Dr" and the running balance, with both amount texts in red.
        assertEquals("\u20B9 250.00|Dr|Balance: 4750.00", amount.getText() + "|" + status.getText() + "|" + text(debit.itemView, R.id.item_payment));
        assertEquals(red, amount.getCurrentTextColor());
        assertEquals(red, status.getCurrentTextColor());

        RecyclerView.ViewHolder credit = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder((SavingsAccountStatementAdapter.ViewHolder) credit, 1);
        amount = credit.itemView.findViewById(R.id.item_amount);
        status = credit.itemView.findViewById(R.id.item_amount_status);
        // Row 1 has a debit of 0, so it shows the credit side: 1000.00 with "Cr" in green, and the
        // narration field reads "Salary".
        assertEquals("\u20B9 1000.00|Cr|Salary", amount.getText() + "|" + status.getText() + "|" + text(credit.itemView, R.id.item_narra));
        assertEquals(green, amount.getCurrentTextColor());
        assertEquals(green, status.getCurrentTextColor());
    }
}
