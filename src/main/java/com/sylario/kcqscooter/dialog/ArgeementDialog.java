/*
 * Shows the privacy agreement text in a scrolling TextView and hands the user's decision to the
 * caller's Handler, which decides what agreeing or refusing leads to.
 */
package com.sylario.kcqscooter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.activity.AgreeActivity;

/**
 * The privacy agreement asked for on first start. Agree sends what 1, refuse sends what 2; both
 * close the dialog. The link line opens the privacy page.
 */
public class ArgeementDialog extends Dialog implements View.OnClickListener {

    private Handler mHandler;

    public ArgeementDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agre);
        TextView msg = findViewById(R.id.dialog_msg);
        // Lets the long agreement text scroll inside its TextView, without a ScrollView.
        msg.setMovementMethod(new ScrollingMovementMethod());
        findViewById(R.id.agre_msg).setOnClickListener(this);
        findViewById(R.id.dialog_argee).setOnClickListener(this);
        findViewById(R.id.dialog_nonuse).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agre_msg) {
            // Opening the privacy page leaves this dialog open, so the user can come back and
            // still decide.
            getContext().startActivity(new Intent(getContext(), AgreeActivity.class));
        } else if (id == R.id.dialog_argee) {
            // The dialog is dismissed before the message is sent, so it is already closing when
            // the handler acts.
            dismiss();
            mHandler.sendEmptyMessage(1);
        } else if (id == R.id.dialog_nonuse) {
            dismiss();
            mHandler.sendEmptyMessage(2);
        }
    }
}
