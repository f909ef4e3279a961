/*
 * Callback for a tapped list row, given the row's position in the list.
 */
package com.fx5531.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
