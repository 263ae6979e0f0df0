/*
 * Shows savings accounts in a RecyclerView, one item_dashboard_savings_list row per
 * SavingsDetailsData entry, with account number, UPI id and balance. onCreateViewHolder inflates
 * the row, and DashboardSavingsViewHolder looks up its views once. onBindViewHolder fills them and
 * wires two clicks. The view button reveals the balance inside that row only, while the refresh
 * icon reports the bound position to the SavingsAdapterListener supplied by the host. The list in
 * savingsDetailsDataList drives both getItemCount and binding.
 */
package com.draveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.draveza.R;
import com.draveza.model.SavingsDetailsData;

import java.util.List;

public class DashboardSavingsListAdapter extends RecyclerView.Adapter<DashboardSavingsListAdapter.DashboardSavingsViewHolder> {

    Context context;
    List<SavingsDetailsData> savingsDetailsDataList;

    SavingsAdapterListener savingsAdapterListener;

    public DashboardSavingsListAdapter(Context context, List<SavingsDetailsData> savingsDetailsDataList, SavingsAdapterListener savingsAdapterListener) {
        this.context = context;
        this.savingsDetailsDataList = savingsDetailsDataList;
        this.savingsAdapterListener = savingsAdapterListener;
    }

    /**
     * Swaps the list read by getItemCount and onBindViewHolder. No change notification is sent
     * here, so rows already on screen keep their old content until the RecyclerView is made to
     * rebind them.
     */
    public void setSavingsDetailsDataList(List<SavingsDetailsData> savingsDetailsDataList){
        this.savingsDetailsDataList = savingsDetailsDataList;
    }
    @NonNull
    @Override
    public DashboardSavingsListAdapter.DashboardSavingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_savings_list, parent, false);
        return new DashboardSavingsListAdapter.DashboardSavingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DashboardSavingsListAdapter.DashboardSavingsViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, which leaves the row with whatever
        // was set before the failure.
        try {
            SavingsDetailsData savingsDetailsData = savingsDetailsDataList.get(position);

            holder.tv_sb_account.setText(savingsDetailsData.getAccountNo());
            holder.tv_upi_id.setText(savingsDetailsData.getUpi());
            holder.tv_sb_balance.setText(savingsDetailsData.getBalance());
            // Each bound row starts with its balance hidden, also in a recycled view
            holder.ll_sb_balance.setVisibility(View.GONE);
            holder.btn_view_sb_balance.setVisibility(View.VISIBLE);

            // Revealing the balance only changes this holder's views. If the row is scrolled off
            // and back, it is rebound and the balance is hidden again.
            holder.btn_view_sb_balance.setOnClickListener(v -> {
                holder.ll_sb_balance.setVisibility(View.VISIBLE);
                holder.btn_view_sb_balance.setVisibility(View.GONE);
            });
            // The listener receives the position this holder was bound with. The adapter fetches
            // nothing itself and leaves the refresh work to the host.
            holder.iv_refresh_sb_balance.setOnClickListener(v -> {
                savingsAdapterListener.onRefreshClick(position);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return savingsDetailsDataList.size();
    }


    public class DashboardSavingsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_sb_balance;
        TextView tv_sb_account, tv_upi_id, tv_sb_balance;
        ImageView iv_refresh_sb_balance;
        AppCompatButton btn_view_sb_balance;

        public DashboardSavingsViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_sb_account = itemView.findViewById(R.id.tv_sb_account);
            tv_upi_id = itemView.findViewById(R.id.tv_upi_id);
            tv_sb_balance = itemView.findViewById(R.id.tv_sb_balance);
            iv_refresh_sb_balance = itemView.findViewById(R.id.iv_refresh_sb_balance);
            btn_view_sb_balance = itemView.findViewById(R.id.btn_view_sb_balance);
            ll_sb_balance = itemView.findViewById(R.id.ll_sb_balance);
        }
    }

    public interface SavingsAdapterListener {
        void onRefreshClick(int position);
    }
}
