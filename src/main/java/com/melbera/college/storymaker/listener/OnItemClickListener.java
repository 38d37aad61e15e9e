/*
 * Callback that receives the clicked View together with its int position.
 */
package com.melbera.college.storymaker.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
