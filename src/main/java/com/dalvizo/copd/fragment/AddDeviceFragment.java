/*
 * Shows one button that opens BindDevActivity with fixed extras. The layout is inflated once and
 * kept in rootView, so a later onCreateView returns the same view without wiring the listener
 * again.
 */
package com.dalvizo.copd.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvizo.copd.R;
import com.dalvizo.copd.ui.BindDevActivity;

public class AddDeviceFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView lives on the fragment instance, so only the first onCreateView call inflates
        // and wires the view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_device_fragment, null);
            initViews();
            initListeners();
        }
        return rootView;
    }

    private void initListeners() {
        Button button = findView(R.id.add_dev_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only data handed to BindDevActivity are the int extras enterType=0 and
                // devType=10; context is the field set in BaseFragment.onAttach.
                Intent i = new Intent(context, BindDevActivity.class);
                i.putExtra("enterType", 0);
                i.putExtra("devType",10);
                startActivity(i);
            }
        });
    }

    private void initViews() {
    }
}
