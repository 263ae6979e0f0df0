/*
 * Adapts a list of PolicyStatementData to item_renewal_statement_list rows for an AdapterView, one
 * row per installment with policy number, installment number, due date, payment date, amount and
 * balance. The list is handed to ArrayAdapter, which serves the count and getItem. getView
 * inflates only when no view is offered for reuse and keeps the six TextViews in a private
 * ViewHolder set as the view's tag. A reused row is therefore refilled without new lookups.
 */
package com.draveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draveza.R;
import com.draveza.model.PolicyStatementData;

import java.util.List;

public class RenewalStatementDataAdapter extends ArrayAdapter<PolicyStatementData> {
    private List<PolicyStatementData> due_data;
    Context context;

    public RenewalStatementDataAdapter(Context context, List<PolicyStatementData> data) {
        super(context,R.layout.item_renewal_statement_list, data);
        this.due_data= data;
        this.context=context;
    }


    /**
     * Being static and private, the holder carries no reference to the adapter. Its instances
     * exist only as tags of rows this adapter inflated.
     */
    private static class ViewHolder {
        TextView txt_policy_no;
        TextView txt_inst_no;
        TextView txt_due_date;
        TextView txt_date;
        TextView txt_amount;
        TextView txt_balance;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PolicyStatementData dueObj=getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_renewal_statement_list, parent, false);
            viewHolder.txt_policy_no = convertView.findViewById(R.id.txt_policy_no);
            viewHolder.txt_inst_no = convertView.findViewById(R.id.txt_inst_no);
            viewHolder.txt_due_date = convertView.findViewById(R.id.txt_due_date);
            viewHolder.txt_date = convertView.findViewById(R.id.txt_date);
            viewHolder.txt_amount = convertView.findViewById(R.id.txt_amount);
            viewHolder.txt_balance = convertView.findViewById(R.id.txt_balance);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.txt_policy_no.setText(dueObj.getPolicyNo());
        viewHolder.txt_inst_no.setText(dueObj.getInstNo());
        viewHolder.txt_due_date.setText(dueObj.getDueDate());
        // The row's plain date field shows the payment date, next to the due date set above it.
        viewHolder.txt_date.setText(dueObj.getPayDate());
        viewHolder.txt_amount.setText(dueObj.getAmount());
        viewHolder.txt_balance.setText(dueObj.getBalance());

        return convertView;
    }
}
