package com.sylario.kcqscooter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bravin.btoast.BToast;
import com.sylario.kcqscooter.R;

/**
 * Asks for the 6-digit connect password. Confirm sends what 1 with the password in obj (the
 * caller decides and dismisses); a password of another length only shows a warning. Cancel
 * sends what 2 and closes.
 */
public class InputDialog extends Dialog implements View.OnClickListener {

    /** Length of a connect password. */
    public static final int PWD_LENGTH = 6;

    private Handler mHandler;
    private EditText mEtPwd;

    public InputDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_input_pwd);
        mEtPwd = findViewById(R.id.et_input_pwd);
        Button confirm = findViewById(R.id.btn_input_confirm);
        Button cancel = findViewById(R.id.btn_input_cancel);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_input_confirm) {
            String pwd = mEtPwd.getText().toString();
            if (pwd.length() != PWD_LENGTH) {
                BToast.warning(getContext()).text(R.string.check_input_pwd_len).show();
                return;
            }
            mHandler.obtainMessage(1, pwd).sendToTarget();
        } else if (v.getId() == R.id.btn_input_cancel) {
            mHandler.sendEmptyMessage(2);
            dismiss();
        }
    }
}
