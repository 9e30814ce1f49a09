/*
 * Builds the app's shared dialogs on BaseDialog. The tip dialogs all come from one layout through
 * tipDialog, which fills the upper line and shows or hides the lower one. The calling method then
 * wires the OK button, plus the cancel button for the video prompt, and shows the dialog. The
 * loading dialogs are returned to the caller, which must dismiss them. openCompletedRecord maps a
 * task's content type to the screen that holds its finished record.
 */
package com.dalvizo.copd.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvizo.copd.R;
import com.dalvizo.copd.ui.CATHistoryActivity;
import com.dalvizo.copd.ui.ConsultVideoActivity;
import com.dalvizo.copd.ui.MyVideoListActivity;
import com.dalvizo.copd.view.BaseDialog;
import com.dalvizo.copd.view.LoadingDialog;

/**
 * The dialogs several screens share: the loading spinner, the mobile-data video prompt, a plain
 * tip, and opening a finished "send video" (7) or "send test" (8) task.
 */
public class DialogUtils {

    /** Shows the loading dialog; the caller dismisses it. */
    public static BaseDialog showLoadingDialog(Context context) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.fullScreenTranslucentDialogStyle);
        dialog.showLoading();
        return dialog;
    }

    /** Shows the loading dialog with a message under the spinner. */
    public static BaseDialog showLoadingDialog(Context context, int msgRes) {
        LoadingDialog dialog = new LoadingDialog(context, R.style.fullScreenTranslucentDialogStyle);
        ((TextView) dialog.findViewById(R.id.load_text)).setText(msgRes);
        dialog.showLoading();
        return dialog;
    }

    /** Off Wi-Fi: asks before playing a video over mobile data; OK opens the player. */
    public static void showPlayVideoDialog(final Context context, final String videoUrl, final String coverUrl) {
        // A lower text of 0 hides the second line, so this prompt has one line.
        final BaseDialog dialog = tipDialog(context, R.string.play_video_mobile_data_text, 0);
        TextView ok = (TextView) dialog.findViewById(R.id.tip_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the prompt does not outlive the tap that starts the player.
                dialog.dismiss();
                ConsultVideoActivity.start(context, videoUrl, coverUrl);
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.tip_dialog_cancel);
        // Only this dialog makes the cancel button visible; showTipDialog leaves it as the layout
        // sets it.
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** A two-line tip with one button that closes it. */
    public static void showTipDialog(Context context, int aboveRes, int belowRes) {
        final BaseDialog dialog = tipDialog(context, aboveRes, belowRes);
        dialog.findViewById(R.id.tip_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only fills in the texts; the caller wires the buttons and calls show.
     */
    private static BaseDialog tipDialog(Context context, int aboveRes, int belowRes) {
        BaseDialog dialog = new BaseDialog(context, R.style.fullLoadingStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.tip_dialog, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tip_dialog_above)).setText(aboveRes);
        TextView below = (TextView) view.findViewById(R.id.tip_dialog_below);
        // Android resource ids are never 0, so 0 can safely mean "no second line".
        if (belowRes != 0) {
            below.setText(belowRes);
        } else {
            below.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * A finished task asked for by the doctor: the uploaded videos for a video task (7), the
     * assessment history for a test task (8).
     */
    public static void openCompletedRecord(Context context, String postId, int contentType) {
        // Any other content type opens nothing.
        if (contentType == 7) {
            context.startActivity(new Intent(context, MyVideoListActivity.class));
        } else if (contentType == 8) {
            context.startActivity(new Intent(context, CATHistoryActivity.class));
        }
    }
}
