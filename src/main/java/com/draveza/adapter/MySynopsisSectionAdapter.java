/*
 * Shows a list of WCSynopsisClass entries in a RecyclerView, each row built from the item_search
 * layout with a header and four generic field texts. onCreateViewHolder inflates the layout, and
 * the ViewHolder resolves its views once. onBindViewHolder copies getHeader and getField1 through
 * getField4 of the entry at the bound position into those views. getItemCount reports the size of
 * the list passed to the constructor.
 */
package com.draveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draveza.R;
import com.draveza.model.WCSynopsisClass;

import java.util.ArrayList;

public class MySynopsisSectionAdapter extends RecyclerView.Adapter<MySynopsisSectionAdapter.ViewHolder> {

    private Context context;
    private ArrayList<WCSynopsisClass> listSynopsis;

    public MySynopsisSectionAdapter(Context context, ArrayList<WCSynopsisClass> listSynopsis) {
        this.context = context;
        this.listSynopsis = listSynopsis;
    }

    @NonNull
    @Override
    public MySynopsisSectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MySynopsisSectionAdapter.ViewHolder holder, int position) {

        // The five texts are written as returned, so a row shows exactly what the entry carries,
        // with no formatting or defaults for missing values.
        holder.tv_head.setText(listSynopsis.get(position).getHeader());
        holder.tv_field1.setText(listSynopsis.get(position).getField1());
        holder.tv_field2.setText(listSynopsis.get(position).getField2());
        holder.tv_field3.setText(listSynopsis.get(position).getField3());
        holder.tv_field4.setText(listSynopsis.get(position).getField4());
    }

    @Override
    public int getItemCount() {
        return listSynopsis.size();
    }

    /**
     * This non-static inner holder keeps its resolved views for every later bind of the same row
     * view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_head;
        private TextView tv_field1;
        private TextView tv_field2;
        private TextView tv_field3;
        private TextView tv_field4;
        private Button btn_view;

        public ViewHolder(@NonNull View itemsView) {
            super(itemsView);
            tv_head = itemsView.findViewById(R.id.tv_head);
            tv_field1 = itemsView.findViewById(R.id.tv_field1);
            tv_field2 = itemsView.findViewById(R.id.tv_field2);
            tv_field3 = itemsView.findViewById(R.id.tv_field3);
            tv_field4 = itemsView.findViewById(R.id.tv_field4);
            btn_view = itemsView.findViewById(R.id.btn_view);
        }
    }
}
