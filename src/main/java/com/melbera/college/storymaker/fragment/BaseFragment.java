/*
 * Gives subclass fragments an activity field that onAttach fills only when the attaching context
 * is an Activity, and otherwise leaves null.
 */
package com.melbera.college.storymaker.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
     public Activity activity;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            activity=(Activity) context;
        }
    }

}
