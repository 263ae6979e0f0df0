/*
 * Supplies main-menu cells to an AdapterView from a list of MenuData. Each cell is an
 * item_main_menu layout showing the menu name and an image resource that Utility.getGridImage
 * picks from the entry's image name. Clicks go back to the host through AdapterItemClickListener
 * with the cell's position, and the list index doubles as the item id.
 */
package com.draveza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveza.R;
import com.draveza.helper.AdapterItemClickListener;
import com.draveza.model.MenuData;
import com.draveza.utility.Utility;

import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

    Context context;
    List<MenuData> menuDataList;
    AdapterItemClickListener adapterItemClickListener;

    public MainMenuAdapter(Context context, List<MenuData> menuDataList, AdapterItemClickListener adapterItemClickListener) {
        this.context = context;
        this.menuDataList = menuDataList;
        this.adapterItemClickListener = adapterItemClickListener;
    }

    @Override
    public int getCount() {
        return menuDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is offered for reuse. The two child lookups below run
        // on every call because no holder is cached.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_main_menu, null);
        }
        ImageView iv_menu = convertView.findViewById(R.id.iv_menu);
        TextView tv_menu = convertView.findViewById(R.id.tv_menu);

        MenuData menuData = menuDataList.get(position);

        tv_menu.setText(menuData.getMenuName());
        iv_menu.setImageResource(Utility.getGridImage(menuData.getImageName()));

        // Setting the listener on each call replaces the one left from the view's previous
        // position.
        convertView.setOnClickListener(v -> {
            adapterItemClickListener.onItemClick(position);
        });

        return convertView;
    }
}
