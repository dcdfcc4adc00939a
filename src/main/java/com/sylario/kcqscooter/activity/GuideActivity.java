/*
 * Runs as a launch screen that first requires the user to accept an agreement, stored under
 * SP_IS_ARGEEMENT. Once accepted, it waits one second and routes either to SearchActivity or to
 * LoginActivity, depending on the user stored in SP_USER. Declining records the refusal and closes
 * the screen.
 */
package com.sylario.kcqscooter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.dialog.ArgeementDialog;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.utils.SPUtils;

public class GuideActivity extends AppCompatActivity {

    private App mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        getSupportActionBar().hide();
        mApp = (App) getApplication();

        // Once the agreement is accepted, later launches skip the dialog and go straight to
        // routing.
        boolean isArgeement = (boolean) SPUtils.get(this, "SP_IS_ARGEEMENT", false);
        if (isArgeement) {
            jump();
        }
        else {
            showDialog();
        }



    }

    private void jump() {
        // The Handler is bound to the main thread's looper, so the redirect runs on the UI thread
        // after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String json = (String) SPUtils.get(getApplicationContext(), "SP_USER", "");
                if (!TextUtils.isEmpty(json)) {
                    UserInfo userInfo = JSON.parseObject(json, UserInfo.class);
                    if (userInfo != null) {
                        boolean login = userInfo.isLogin();
                        if (login) {
                            // The parsed user is placed on the App instance before SearchActivity
                            // starts, so that screen starts with it already set.
                            mApp.userInfo = userInfo;
                            Intent intent = new Intent(GuideActivity.this, SearchActivity.class);
                            startActivity(intent);
                        }
                        else {

                            Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }

                    }
                }
                else {
                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                // The guide screen closes after routing, so Back does not return to it.
                finish();

            }
        }, 1000);
    }

    private void showDialog(){
        // The dialog reports the user's choice through this handler. what 1 means accept, which
        // saves true and routes on. what 2 means decline, which saves false and closes.
        ArgeementDialog dialog =  new ArgeementDialog(this, R.style.MyDialog, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        SPUtils.put(GuideActivity.this, "SP_IS_ARGEEMENT", true);
                        jump();
                        break;
                    case 2:
                        SPUtils.put(GuideActivity.this, "SP_IS_ARGEEMENT", false);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // The dialog cannot be dismissed with Back, so the user must accept or decline.
        dialog.setCancelable(false);
        dialog.show();
    }
}
