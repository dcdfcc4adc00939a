package com.sylario.kcqscooter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravin.btoast.BToast;
import com.sylario.kcqscooter.R;

/**
 * The alert dialogs (view_alert_dialog): an edit dialog and a confirm dialog that report what 100
 * to their handler, and a notice dialog with one button.
 */
public class DialogUtils {

    /** what of the message sent when the user confirms. */
    public static final int WHAT_CONFIRM = 100;

    private static DialogUtils sInstance;

    private DialogUtils() {
    }

    public static synchronized DialogUtils getInstance() {
        if (sInstance == null) {
            sInstance = new DialogUtils();
        }
        return sInstance;
    }

    /** Title and an edit box (text, hint); confirm sends what 100 with the text, unless it is empty. */
    public void showEditDialog(final Context context, String title, String text, String hint, final Handler handler) {
        final Dialog dialog = create(context, title, null);
        final EditText edit = dialog.findViewById(R.id.txt_edit);
        edit.setVisibility(View.VISIBLE);
        edit.setText(text);
        edit.setHint(hint);
        dialog.findViewById(R.id.btn_pos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = edit.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    BToast.warning(context).text(R.string.dialog_ble_name_empty).show();
                    return;
                }
                dialog.dismiss();
                handler.obtainMessage(WHAT_CONFIRM, value).sendToTarget();
            }
        });
        dialog.show();
    }

    /** Title and message; confirm sends what 100, cancel only closes. */
    public void showSystemDialog(Context context, String title, String msg, final Handler handler) {
        final Dialog dialog = create(context, title, msg);
        dialog.findViewById(R.id.btn_pos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(WHAT_CONFIRM);
            }
        });
        dialog.show();
    }

    /** Title and message with one OK button. */
    public void showSureDialog(Context context, String title, String msg) {
        final Dialog dialog = create(context, title, msg);
        dialog.findViewById(R.id.btn_neg).setVisibility(View.GONE);
        dialog.findViewById(R.id.img_line).setVisibility(View.GONE);
        Button pos = dialog.findViewById(R.id.btn_pos);
        pos.setBackgroundResource(R.drawable.alert_dialog_selector);
        pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A dialog on view_alert_dialog, 85% of the screen wide, with the title and (if any) the
     * message; its cancel button closes it.
     */
    private Dialog create(Context context, String title, String msg) {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(R.layout.view_alert_dialog);
        dialog.findViewById(R.id.btn_neg).setOnClickListener(v -> dialog.dismiss());
        LinearLayout bg = dialog.findViewById(R.id.lLayout_bg);
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        bg.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
        TextView tvTitle = dialog.findViewById(R.id.txt_title);
        TextView tvMsg = dialog.findViewById(R.id.txt_msg);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
        }
        return dialog;
    }
}
