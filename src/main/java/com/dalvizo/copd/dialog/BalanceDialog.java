/*
 * Shows a dialog whose one wired button closes it. The constructor inflates balance_dialog_view,
 * routes that button's clicks to this class's onClick and makes the inflated view the content.
 */
package com.dalvizo.copd.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dalvizo.copd.R;
import com.dalvizo.copd.view.BaseDialog;

public class BalanceDialog extends BaseDialog implements View.OnClickListener {

    private Button balanceBtn;

    public BalanceDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Assigns the context and contentView fields inherited from BaseDialog before findView runs,
     * so the button lookup happens after the layout has been inflated.
     */
    public void init(Context context){
        this.context=context;
        contentView= LayoutInflater.from(context).inflate(R.layout.balance_dialog_view,null);
        balanceBtn=findView(R.id.balance_dialog_btn);
        balanceBtn.setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.balance_dialog_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
