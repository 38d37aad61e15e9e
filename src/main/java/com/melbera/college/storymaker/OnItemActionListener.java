package com.melbera.college.storymaker;

import android.view.View;

/**
 * Click callback of the editor's picker rows.
 */
public interface OnItemActionListener {
    /**
     * position is the row's index in its list; isLongClick is true for a long press rather than a
     * tap.
     */
    void onItemSelected(View v, int position, boolean isLongClick);
}
