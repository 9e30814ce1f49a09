/*
 * Popup that shows a wheel of strings inside BasePopupView's content container and hands the
 * chosen string to a listener when the finish button is tapped. The two buttons share one click
 * handler and are told apart by the string tags set in the constructor. setItems must be called
 * before setCyclic or setStyle, because WheelPickerHelper only finds its WheelView inside
 * setItems.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.mywidgetlib.popup.BasePopupView;

import java.util.ArrayList;

@SuppressWarnings("all")
public class GenderPickerDialog extends BasePopupView implements View.OnClickListener {
    private OnGenderSelectListener listener;
    private TextView cancelButton;
    private TextView finishButton;
    WheelPickerHelper wheelPicker;
    private Context context;
    View rootView;

    public GenderPickerDialog(Context context) {
        super(context);
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.gender_wheel_select_layout, contentContainer);
        finishButton = (TextView) rootView.findViewById(R.id.gender_finish_btn);
        finishButton.setTag("submit_gender");
        cancelButton = (TextView) rootView.findViewById(R.id.gender_cancel_btn);
        cancelButton.setTag("cancel_gender");
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        View view = findViewById(R.id.gender_wheel_picker);
        // The helper only stores this view; the WheelView inside it is looked up later, in
        // setItems.
        wheelPicker = new WheelPickerHelper(view);
        setCancelable(true);
    }

    public void setItems(int itemIndex, ArrayList<String> list) {
        wheelPicker.setItems(itemIndex, list);
    }

    /**
     * All four colours are resource ids, resolved here.
     */
    public void setStyle(int bgRes, int centerTextColor, int outTextColor, int cancelColor, int finishColor) {
        // bgRes is applied to the inflated layout root, not to the popup container.
        rootView.setBackgroundResource(bgRes);
        cancelButton.setTextColor(context.getResources().getColor(cancelColor));
        finishButton.setTextColor(context.getResources().getColor(finishColor));
        wheelPicker.setTextColors(context.getResources().getColor(centerTextColor),context.getResources().getColor(outTextColor));
    }

    public void setCyclic(boolean isCyclic) {
        wheelPicker.setCyclic(isCyclic);
    }



    @Override
    public void onClick(View v) {
        // Only the two buttons are registered here, so any tag other than "cancel_gender" is
        // treated as the finish button.
        if (((String)v.getTag()).equals("cancel_gender")) {
            dismiss();
        } else {
            if (this.listener != null) {
                // A NullPointerException from the lookup or the listener is printed and swallowed,
                // and the popup is dismissed either way.
                try {
                    String gender = wheelPicker.getSelectedItem();
                    this.listener.onSelected(gender);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            dismiss();
        }
    }

    /**
     * Null is accepted; finish then only dismisses.
     */
    public void setListener(OnGenderSelectListener listener) {
        this.listener = listener;
    }

    public interface OnGenderSelectListener{
        void onSelected(String gender);
    }

}
