/*
 * Shows the account saved under SP_USER and offers password change and logout. Clicks skip rapid
 * repeats. Password change reuses ForgetPwdActivity in modify mode. Logout rewrites the saved
 * record instead of deleting it, clears mApp.userInfo and closes every open activity through
 * MyActivityManager, leaving a fresh login page.
 */
package com.sylario.kcqscooter.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.sylario.kcqscooter.R;
import com.sylario.kcqscooter.constant.BundleConstant;
import com.sylario.kcqscooter.entry.UserInfo;
import com.sylario.kcqscooter.utils.MyActivityManager;
import com.sylario.kcqscooter.utils.SPUtils;
import com.sylario.kcqscooter.utils.Utils;
import com.sylario.kcqscooter.view.SettingItemView;
import com.wm.bluetooth.library.utils.KissLog;

/**
 * 个人信息: the logged-in account, modify password, log out.
 */
public class PersonalActivity extends BaseActivity {

    private final String TAG = "PersonalActivity";
    private SettingItemView mItemAccountView;
    private SettingItemView mItemModifyPwdView;
    private Button mBtnLogout;

    @Override
    int getContentViewId() {
        return R.layout.activity_personal;
    }

    @Override
    void initView() {
        mItemAccountView = findViewById(R.id.personal_account_view);
        mItemModifyPwdView = findViewById(R.id.personal_modify_pwd_view);
        mBtnLogout = findViewById(R.id.personal_logout_btn);

        // With nothing saved, the account row keeps its layout text.
        UserInfo userInfo = readUser();
        if (userInfo != null) {
            mItemAccountView.setMessage(userInfo.getUserName());
        }
    }

    @Override
    void setListener() {
        mItemModifyPwdView.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);
    }

    /**
     * Needs no scooter, unlike BaseActivity.onClick.
     */
    @Override
    public void onClick(View v) {
        if (!Utils.isFastClick()) {
            KissLog.e(TAG, "重复点击了");
            return;
        }
        if (v.getId() == R.id.personal_modify_pwd_view) {
            Bundle bundle = new Bundle();
            bundle.putInt(BundleConstant.BUNDLE_PWD_TITLE, BundleConstant.BUNDLE_PWD_MODIFY);
            startActivity(ForgetPwdActivity.class, bundle);
        } else if (v.getId() == R.id.personal_logout_btn) {
            logout();
        }
    }

    /**
     * Keeps the account under SP_USER with isLogin false (the start page then opens the login
     * page), forgets it in App and goes back to the login page with every other page closed.
     */
    private void logout() {
        UserInfo userInfo = readUser();
        if (userInfo != null) {
            userInfo.setLogin(false);
            // The record is written back with its account, password and nation code intact; only
            // the login flag changes.
            SPUtils.put(getApplicationContext(), "SP_USER", JSON.toJSONString(userInfo));
        }
        mApp.userInfo = null;
        // startActivity only queues the new page; its onCreate runs after appExit has cleared the
        // stack, so the login page is not among the activities finished.
        startActivity(LoginActivity.class);
        MyActivityManager.getActivityManager().appExit(this);
    }

    private UserInfo readUser() {
        // The "" default makes a missing key read as empty, which gives null instead of a parse
        // attempt.
        String json = (String) SPUtils.get(getApplicationContext(), "SP_USER", "");
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserInfo.class);
    }
}
