/*
 * Lists beneficiaries in a RecyclerView, where each WCBeneficiaryClass in beneficiaryList fills
 * one item_beneficiary_details_list row with id, name, email, phone, bank account and UPI id. The
 * nested ViewHolder resolves the six TextViews once at creation. onBindViewHolder writes the
 * fields of the entry at the bound position, and a tap on the whole row passes that position to
 * the AdapterItemClickListener given to the constructor. getItemCount reads the same list, so its
 * size bounds every position that gets bound.
 */
package com.draveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draveza.R;
import com.draveza.helper.AdapterItemClickListener;
import com.draveza.model.WCBeneficiaryClass;

import java.util.List;

public class MyBeneficiaryDetailsAdapter extends RecyclerView.Adapter<MyBeneficiaryDetailsAdapter.ViewHolder> {
    private Context context;
    private List<WCBeneficiaryClass> beneficiaryList;

    AdapterItemClickListener adapterItemClickListener;

    public MyBeneficiaryDetailsAdapter(Context context, List<WCBeneficiaryClass> beneficiaryList, AdapterItemClickListener adapterItemClickListener) {
        this.context = context;
        this.beneficiaryList = beneficiaryList;
        this.adapterItemClickListener = adapterItemClickListener;
    }

    @NonNull
    @Override
    public MyBeneficiaryDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_beneficiary_details_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyBeneficiaryDetailsAdapter.ViewHolder holder, int position) {
        // Field values go into the views exactly as the getters return them, with no formatting or
        // fallback text.
        holder.item_tv_beneId.setText(beneficiaryList.get(position).getBenId());
        holder.item_tv_name.setText(beneficiaryList.get(position).getName());
        holder.item_tv_email.setText(beneficiaryList.get(position).getEmail());
        holder.item_tv_phone.setText(beneficiaryList.get(position).getPhone());
        holder.item_tv_acNo.setText(beneficiaryList.get(position).getBankAccount());
        holder.item_tv_upi.setText( beneficiaryList.get(position).getUpiId());

        // The listener may be null, and a tap on the row then does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (adapterItemClickListener != null) {
                adapterItemClickListener.onItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return beneficiaryList.size();
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter. The six fields
     * are set once here and reused across every bind of this row view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_tv_beneId, item_tv_name, item_tv_email, item_tv_phone, item_tv_acNo, item_tv_upi;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            item_tv_beneId = itemView.findViewById(R.id.item_tv_beneId);
            item_tv_name = itemView.findViewById(R.id.item_tv_name);
            item_tv_email = itemView.findViewById(R.id.item_tv_email);
            item_tv_phone = itemView.findViewById(R.id.item_tv_phone);
            item_tv_acNo = itemView.findViewById(R.id.item_tv_acNo);
            item_tv_upi = itemView.findViewById(R.id.item_tv_upi);
        }
    }
}
