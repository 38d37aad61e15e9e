/*
 * Callback with one method that receives a selected index as an int.
 */
package com.melbera.college.storymaker.listener;

public interface OnIndexSelectedListener {
    void onIndexSelected(int index);
}
