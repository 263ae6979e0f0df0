/*
 * Binds each AmortizationData entry of a list to the six text fields of an item_amortization_list
 * row for an AdapterView. The constructor hands the list to ArrayAdapter, which then serves the
 * count and getItem. getView inflates a row only when no view is offered for reuse. It caches the
 * six TextView lookups in an AmortizationViewHolder stored as the view's tag, so a reused row
 * skips findViewById.
 */
package com.draveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draveza.R;
import com.draveza.model.AmortizationData;

import java.util.List;

public class AmortizationAdapter extends ArrayAdapter<AmortizationData> {
    private List<AmortizationData> amortizationDataList;
    Context context;

    public AmortizationAdapter(Context context, List<AmortizationData> data) {
        super(context,R.layout.item_amortization_list, data);
        this.amortizationDataList= data;
        this.context=context;
    }


    /**
     * Holds the looked-up TextViews of one row. It lives in the row view's tag from inflation on,
     * so every later reuse of that view gets the same instance.
     */
    public static class AmortizationViewHolder {
        TextView txt_emino;
        TextView txt_duedate;
        TextView txt_emi;
        TextView txt_principle;
        TextView txt_interest;
        TextView txt_balance;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AmortizationData dueObj=getItem(position);
        AmortizationViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AmortizationViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_amortization_list, parent, false);
            viewHolder.txt_emino = convertView.findViewById(R.id.txt_emino);
            viewHolder.txt_duedate = convertView.findViewById(R.id.txt_duedate);
            viewHolder.txt_emi = convertView.findViewById(R.id.txt_emi);
            viewHolder.txt_principle = convertView.findViewById(R.id.txt_principle);
            viewHolder.txt_interest = convertView.findViewById(R.id.txt_interest);
            viewHolder.txt_balance = convertView.findViewById(R.id.txt_balance);

            convertView.setTag(viewHolder);
        } else {
            // A reused view carries the holder set when it was inflated, because the inflation
            // branch calls setTag before the row is returned.
            viewHolder = (AmortizationViewHolder) convertView.getTag();
        }
        viewHolder.txt_emino.setText(dueObj.getEmiNo());
        viewHolder.txt_duedate.setText(dueObj.getDueDate());
        viewHolder.txt_emi.setText(dueObj.getEmi());
        viewHolder.txt_principle.setText(dueObj.getPrinciple());
        viewHolder.txt_interest.setText(dueObj.getInterest());
        viewHolder.txt_balance.setText(dueObj.getBalance());

        return convertView;
    }
}
