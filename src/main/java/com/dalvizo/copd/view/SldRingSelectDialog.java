/*
 * Popup with two selectable rows, each with a tick image and a value text, plus cancel and OK
 * buttons, all routed through one click handler keyed on view id. Tapping a row stores its index
 * and copies its value text; OK passes the stored index and value to the listener and dismisses,
 * while cancel only dismisses.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.mywidgetlib.popup.BasePopupView;

/**
 * 设备选择弹窗
 */

@SuppressWarnings("all")
public class SldRingSelectDialog extends BasePopupView implements View.OnClickListener{

    private TextView cancelButton;
    private TextView okButton;

    private TextView value1Text;
    private TextView value2Text;

    private LinearLayout ring1Layout;
    private LinearLayout ring2Layout;

    private ImageView ring1Image;
    private ImageView ring2Image;

    private View rootView;
    /**
     * selectRing changes only the index and ticks, so selectedValue is filled only by a row tap;
     * OK before any tap reports the index with an empty value.
     */
    private int selectedIndex =0;
    private String selectedValue = "";
    private OnRingSelectListener listener;
    private Context context;


    public SldRingSelectDialog(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.sld_ring_select_layout, contentContainer);
        cancelButton = (TextView) rootView.findViewById(R.id.sld_ring_cancel_btn);
        okButton = (TextView) rootView.findViewById(R.id.sld_ring_ok_btn);
        value1Text = (TextView) rootView.findViewById(R.id.sld_ring_value_1);
        value2Text = (TextView) rootView.findViewById(R.id.sld_ring_value_2);
        cancelButton.setTag("cancel_sld");
        okButton.setTag("submit_sld");
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        ring1Layout = (LinearLayout) rootView.findViewById(R.id.sld_select_ring_1_rl);
        ring1Layout.setOnClickListener(this);

        ring2Layout = (LinearLayout) rootView.findViewById(R.id.sld_select_ring_2_rl);
        ring2Layout.setOnClickListener(this);

        ring1Image = (ImageView) rootView.findViewById(R.id.sld_ring_select_1_img);
        ring2Image = (ImageView) rootView.findViewById(R.id.sld_ring_select_2_img);
    }

    public void setListener(OnRingSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Index 0 ticks the first row and 1 the second; any other value is still stored but leaves
     * both ticks unchanged.
     */
    public void selectRing(int index) {
        this.selectedIndex = index;
        if(index == 0){
            ring1Image.setVisibility(View.VISIBLE);
            ring2Image.setVisibility(View.INVISIBLE);
        }
        else if(index == 1){
            ring1Image.setVisibility(View.INVISIBLE);
            ring2Image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Switching on R.id values needs them to be compile-time constants, which holds in an
        // application module but not in a library module.
        switch (v.getId()){
            case R.id.sld_ring_cancel_btn:
                dismiss();
                break;
            case R.id.sld_ring_ok_btn:
                if (this.listener != null) {
                    try {
                        // A NullPointerException thrown by the listener is printed and swallowed,
                        // and the popup still dismisses.
                        this.listener.onSelected(selectedIndex,selectedValue);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                dismiss();
                break;
            case R.id.sld_select_ring_1_rl:
            {
                selectRing(0);
                // The value comes from the row's displayed text at tap time, so it follows
                // whatever that TextView shows.
                selectedValue = value1Text.getText().toString();
            }
            break;
            case R.id.sld_select_ring_2_rl:
            {
                selectRing(1);
                selectedValue = value2Text.getText().toString();
            }
            break;
            default:
                break;
        }
    }

    public interface OnRingSelectListener{

        void onSelected(int selectedIdx, String value);
    }
}
