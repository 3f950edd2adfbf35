/*
 * Plain support Fragment whose whole view is the page_empty layout, inflated without a parent; it
 * holds no state.
 */
package com.zalvelin.hyhuo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvelin.hyhuo.R;

public class Demo2Fragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.page_empty, null);
    }


}
