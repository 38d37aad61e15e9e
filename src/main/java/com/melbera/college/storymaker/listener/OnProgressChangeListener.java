/*
 * Callback with one method that receives a changed progress value as an int.
 */
package com.melbera.college.storymaker.listener;

public interface OnProgressChangeListener {
    void onProgressChanged(int progress);
}
