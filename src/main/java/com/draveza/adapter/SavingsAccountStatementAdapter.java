/*
 * Displays savings account statement entries in a RecyclerView using
 * item_savings_account_statement rows. For each SavingsAccountStatementData, onBindViewHolder
 * writes account number, date, transaction number, narration, debit, credit and a "Balance:" line.
 * It then picks one headline amount: the debit text in red with "Dr" when the debit parses above
 * zero, otherwise the credit text in green with "Cr". Colours are resolved through ContextCompat
 * with the Context passed to the constructor, and getItemCount reads the same list that binding
 * indexes.
 */
package com.draveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.draveza.R;
import com.draveza.model.SavingsAccountStatementData;

import java.util.ArrayList;

public class SavingsAccountStatementAdapter extends RecyclerView.Adapter<SavingsAccountStatementAdapter.ViewHolder> {

    private Context context;
    private ArrayList<SavingsAccountStatementData> summaryClassArrayList;

    public SavingsAccountStatementAdapter(Context context, ArrayList<SavingsAccountStatementData> summaryClassArrayList) {
        this.context = context;
        this.summaryClassArrayList = summaryClassArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_savings_account_statement, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        SavingsAccountStatementData summaryClass = summaryClassArrayList.get(position);
        holder.item_ac_no.setText(summaryClass.getAccNo());
        holder.item_date.setText(summaryClass.getDate());
        holder.item_trans.setText(summaryClass.getTransactionNo());
        holder.item_narra.setText(summaryClass.getNarration());
        holder.item_debit.setText(summaryClass.getDebit());
        holder.item_credit.setText(summaryClass.getCredit());
        // The balance line is built by plain concatenation, so an amount of "1200.50" shows as
        // "Balance: 1200.50".
        holder.item_payment.setText("Balance: " + summaryClass.getAmount());
        // Debit entries are shown in red as "Dr", all others in green as "Cr"
        if (Double.parseDouble(summaryClass.getDebit()) > 0) {
            // getDebit must parse as a number, or Double.parseDouble throws out of the bind. A
            // debit of "250" gives 250 > 0, so this branch shows "₹ 250" in red with Dr. A debit
            // of "0.00" falls through to the credit branch even when the credit is also zero.
            holder.item_amount.setText("\u20B9 " + summaryClass.getDebit());
            holder.item_amount.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
            holder.item_amount_status.setText("Dr");
            holder.item_amount_status.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        } else {
            // The credit text is shown as it is, so any entry whose debit is not above zero shows
            // its credit amount, whatever it holds, marked Cr.
            holder.item_amount.setText("\u20B9 " + summaryClass.getCredit());
            holder.item_amount.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
            holder.item_amount_status.setText("Cr");
            holder.item_amount_status.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));

        }

    }

    @Override
    public int getItemCount() {
        return summaryClassArrayList.size();
    }

    /**
     * Holds the nine TextViews of one row. They are resolved once when the row is created and
     * reused on every rebind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_amount;
        private TextView item_amount_status;
        private TextView item_ac_no;
        private TextView item_date;
        private TextView item_trans;
        private TextView item_narra;
        private TextView item_debit;
        private TextView item_credit;
        private TextView item_payment;

        public ViewHolder(@NonNull View itemsView) {
            super(itemsView);
            item_amount = itemsView.findViewById(R.id.item_amount);
            item_amount_status = itemsView.findViewById(R.id.item_amount_status);
            item_ac_no = itemsView.findViewById(R.id.item_ac_no);
            item_date = itemsView.findViewById(R.id.item_date);
            item_trans = itemsView.findViewById(R.id.item_trans);
            item_narra = itemsView.findViewById(R.id.item_narra);
            item_debit = itemsView.findViewById(R.id.item_debit);
            item_credit = itemsView.findViewById(R.id.item_credit);
            item_payment = itemsView.findViewById(R.id.item_payment);
        }
    }
}
