/*
 * Fills item_synopsis rows from four parallel lists taken at construction, holding an image
 * resource id, a header title, a subtitle and an amount for each row. The row count comes from
 * sImages alone, while onBindViewHolder reads index position from all four lists. The lists
 * therefore have to line up entry by entry, and the title, subtitle and amount lists must each
 * hold at least as many entries as sImages.
 */
package com.draveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draveza.R;

import java.util.ArrayList;

public class MySynopsisAdapter extends RecyclerView.Adapter<MySynopsisAdapter.ViewHolder> {

    private ArrayList<Integer> sImages;
    private ArrayList<String> sTitle;
    private ArrayList<String> sSubTitle;
    private ArrayList<String> sAmount;
    private Context sContext;

    public MySynopsisAdapter(Context sContext, ArrayList<Integer> sImages, ArrayList<String> sTitle, ArrayList<String> sSubTitle, ArrayList<String> sAmount) {
        this.sContext = sContext;
        this.sImages = sImages;
        this.sTitle = sTitle;
        this.sSubTitle = sSubTitle;
        this.sAmount = sAmount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_synopsis, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.tv_header.setText(sTitle.get(position));
        // A list shorter than sImages makes get throw IndexOutOfBoundsException once position
        // passes its end. For example, three images with two amounts fail on the third row, at
        // position 2.
        holder.tv_share_amount.setText(sAmount.get(position));
        holder.tv_share_title.setText(sSubTitle.get(position));
        // The Integer from sImages is used directly as a drawable resource id.
        holder.iv_circle.setImageResource(sImages.get(position));
    }

    @Override
    public int getItemCount() {
        return sImages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_header;
        private ImageView iv_circle;
        private TextView tv_share_amount;
        private TextView tv_share_title;

        public ViewHolder(@NonNull View itemsView) {
            super(itemsView);
            tv_header = itemsView.findViewById(R.id.tv_header);
            iv_circle = itemsView.findViewById(R.id.iv_circle);
            tv_share_amount = itemsView.findViewById(R.id.tv_share_amount);
            tv_share_title = itemsView.findViewById(R.id.tv_share_title);
        }
    }
}
