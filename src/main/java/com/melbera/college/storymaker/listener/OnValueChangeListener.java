/*
 * Callback with two methods: one for a changed int value, one for a selected value.
 */
package com.melbera.college.storymaker.listener;

public interface OnValueChangeListener {
    void onValueChanged(int value);

    void onValueSelected(int value);
}
