/*
 * Dialog with cancel and save buttons that calls an optional listener and then dismisses in both
 * cases. initView runs from the constructor and sets the inflated layout as content; BaseDialog's
 * contentView is not assigned.
 */
package com.dalvizo.copd.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvizo.copd.R;

public class UpdateVersionDialog extends BaseDialog {
    private TextView cancelButton;
    private TextView saveButton;
    private OnUpdateActionListener listener;

    public UpdateVersionDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public void setListener(OnUpdateActionListener listener) {
        this.listener = listener;
    }


    /**
     * Called from the constructor, so an override in a subclass would run before that subclass's
     * own field initialisers.
     */
    protected void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.update_version_layout, null);
        view.setFocusableInTouchMode(false);
        this.cancelButton = (TextView) view.findViewById(R.id.update_cancel_btn);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setListener after construction still
                // takes effect; with none set the tap only dismisses.
                if (listener!=null) listener.onCancel();
                dismiss();
            }
        });

        this.saveButton = (TextView) view.findViewById(R.id.update_save_btn);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) listener.onSave();
                dismiss();
            }
        });

        setContentView(view);
    }

    public interface OnUpdateActionListener {
        void onCancel();//点击取消按钮
        void onSave();//点击保存按钮
    }

}
