/*
 * Supplies sub-menu cells to an AdapterView from a list of MenuData. Each item_sub_menu cell shows
 * the menu name and an image resource that Utility.getGridImage chooses from the entry's image
 * name. A click passes the position to the AdapterItemClickListener from the constructor. The
 * count and items come straight from the list, and the position serves as the item id.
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

public class SubMenuAdapter extends BaseAdapter {

    Context context;
    List<MenuData> menuDataList;
    AdapterItemClickListener adapterItemClickListener;

    public SubMenuAdapter(Context context, List<MenuData> menuDataList, AdapterItemClickListener adapterItemClickListener) {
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
        // An exception during inflation or binding is printed, and getView still returns
        // convertView in whatever state it reached.
        try {
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.item_sub_menu, null);
            }
            // Child views are looked up on every call because no holder is kept in the view's tag.
            ImageView iv_menu = convertView.findViewById(R.id.iv_menu);
            TextView tv_menu = convertView.findViewById(R.id.tv_menu);

            MenuData menuData = menuDataList.get(position);

            tv_menu.setText(menuData.getMenuName());
            iv_menu.setImageResource(Utility.getGridImage(menuData.getImageName()));

            convertView.setOnClickListener(v -> {
                adapterItemClickListener.onItemClick(position);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
