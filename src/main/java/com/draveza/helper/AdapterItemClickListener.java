package com.draveza.helper;

/**
 * Implemented by screens that host a list or grid adapter, to receive the clicked row.
 */
public interface AdapterItemClickListener {

    /**
     * @param position index of the clicked row in the adapter's list
     */
    void onItemClick(int position);
}
